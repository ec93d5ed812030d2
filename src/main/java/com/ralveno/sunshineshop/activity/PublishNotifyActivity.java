/*
 * Composes an announcement or a customer push message with a title, body text, target shops and up
 * to nine pictures, then publishes it. launch passes the message type, shop ids and shop name, and
 * handleCreate applies them: type 1 or 2 picks the labels, and a given shop id locks the audience
 * row. Pictures come from AppUploadService through onPickBack and can be removed in
 * PreviewImageActivity, whose result onActivityResult reconciles. localPathList drives the grid
 * built by resData, while finalSelectedModels supplies the uploaded URLs that the publish click
 * sends in a PublishNotifyRequest. The response reaches inflateContentViews, which clears the
 * in-flight flag and closes the screen on code 0.
 */
package com.ralveno.sunshineshop.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralveno.sunshineshop.DDApplication;
import com.ralveno.sunshineshop.R;
import com.ralveno.sunshineshop.adapter.FormHistoryListAdapter;
import com.ralveno.sunshineshop.adapter.PublishNotifyAdapter;
import com.ralveno.sunshineshop.model.PicItemModel;
import com.ralveno.sunshineshop.request.PublishNotifyRequest;
import com.ralveno.sunshineshop.response.PublishNotifyResponse;
import com.soldaren.commons.data.DataServer;
import com.soldaren.commons.utils.CheckUtils;
import com.soldaren.commons.utils.ToastUtil;
import com.soldaren.commons.utils.listener.OnRecyclerItemClickListener;
import com.soldaren.view.imageselector.AppUploadService;
import com.soldaren.view.imageselector.PickPictureListener;
import com.soldaren.view.imageselector.model.ImageUploadModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 公告和客户推送布局
 */
public class PublishNotifyActivity extends BaseActivity implements PickPictureListener<ImageUploadModel> {

    private static final int MAX_TITLE_LEN = 100;
    private static final int MAX_CONTENT_LEN = 1000;
    private static final int IMAGE_MAX_COUNT = 9;
    /**
     * Request code for the preview screen; the audience screen uses request code 1 but its result
     * is matched by result code instead.
     */
    private static final int REQUEST_PREVIEW = 300;

    TextView tvMessageType;
    RelativeLayout rlWhoCanSee;
    TextView tvNames;
    EditText etTitle;
    EditText etContent;
    LinearLayout llPickPic;
    RecyclerView rvRecyclerView;
    ImageView ivArrow;
    TextView tvTitle;
    private PublishNotifyAdapter simpleAdapter;
    FormHistoryListAdapter adapter;
    /**
     * Local paths in grid order, so a grid position below its size maps straight to a picture.
     */
    private ArrayList<String> localPathList = new ArrayList<>();
    /**
     * Rows for the grid, rebuilt from scratch by resData each time.
     */
    private ArrayList<PicItemModel> adapterModels = new ArrayList<>();
    /**
     * Models returned by the uploader; their getUrl values become the attachment list, and
     * onActivityResult keeps them in step with localPathList.
     */
    private ArrayList<ImageUploadModel> finalSelectedModels = new ArrayList<>();

    private AppUploadService appUploadService = new AppUploadService("");
    private boolean submiting = false;

    private InputMethodManager imm;

    static final String MESSAGE_TYPE = "message_type";
    static final String SHOP_ID = "shop_id";
    static final String SHOP_NAME = "shop_name";
    private int messageType;
    private String shopIds;
    private String shopName;

    @Override
    public void handleCreate() {
        super.handleCreate();
        // A missing type reads as 0, which matches neither branch below and leaves both labels as
        // the layout has them.
        messageType = getIntent().getIntExtra(MESSAGE_TYPE, 0);
        shopIds = getIntent().getStringExtra(SHOP_ID);
        shopName = getIntent().getStringExtra(SHOP_NAME);

        etContent.setText(null);
        // The length filter stops typing past MAX_CONTENT_LEN.
        etContent.setFilters(new InputFilter[]{new InputFilter.LengthFilter(MAX_CONTENT_LEN)});

        if (messageType == 1) {
            tvMessageType.setText(getResources().getString(R.string.public_notice));
            tvTitle.setText(getResources().getString(R.string.publish_public_notice));
        } else if (messageType == 2) {
            tvMessageType.setText(getResources().getString(R.string.notification));
            tvTitle.setText(getResources().getString(R.string.publish_notification));
        }

        // A preset shop id fixes the audience: the arrow is hidden and the row stops taking
        // clicks, and the name is shown only when one was passed.
        if (!TextUtils.isEmpty(shopIds)) {
            if (!TextUtils.isEmpty(shopName)) {
                tvNames.setText(shopName);
            }
            ivArrow.setVisibility(View.GONE);
            rlWhoCanSee.setClickable(false);
        } else {
            ivArrow.setVisibility(View.VISIBLE);
            rlWhoCanSee.setClickable(true);
        }
    }

    @Override
    public View initContentView() {
        // Every clickable view is routed to this activity, whose customOnClick dispatches by view
        // id.
        View view = getLayoutInflater().inflate(R.layout.activity_publish_notify_layout, null);
        view.findViewById(R.id.iv_back).setOnClickListener(this);
        view.findViewById(R.id.rl_who_can_see).setOnClickListener(this);
        view.findViewById(R.id.ll_pick_pic).setOnClickListener(this);
        view.findViewById(R.id.tv_publish).setOnClickListener(this);
        tvMessageType = (TextView) view.findViewById(R.id.tv_message_type);
        rlWhoCanSee = (RelativeLayout) view.findViewById(R.id.rl_who_can_see);
        tvNames = (TextView) view.findViewById(R.id.tv_names);
        etTitle = (EditText) view.findViewById(R.id.et_title);
        etContent = (EditText) view.findViewById(R.id.et_content);
        llPickPic = (LinearLayout) view.findViewById(R.id.ll_pick_pic);
        rvRecyclerView = (RecyclerView) view.findViewById(R.id.rv_recyclerview);
        tvTitle = (TextView) view.findViewById(R.id.tv_title);
        ivArrow = (ImageView) view.findViewById(R.id.iv_arrow);
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        simpleAdapter = new PublishNotifyAdapter(adapterModels);
        rvRecyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        rvRecyclerView.setAdapter(simpleAdapter);
        rvRecyclerView.addOnItemTouchListener(new OnRecyclerItemClickListener(rvRecyclerView) {
            @Override
            public void onItemClick(RecyclerView.ViewHolder vh, int position, int viewType) {
                // With 2 pictures, positions 0 and 1 are pictures and position 2 is the add cell
                // that resData appends, so tapping it opens the picker. With 9 pictures there is
                // no add cell, so every position opens the preview.
                int collectedImageSize = localPathList.size();
                if (collectedImageSize < IMAGE_MAX_COUNT && position == collectedImageSize) {
                    insertImage();
                } else {
                    toPreviewImageActy(position);
                }
            }

            @Override
            public void onItemLongClick(RecyclerView.ViewHolder vh, int position, int viewType) {
            }
        });

        return view;
    }

    @Override
    protected void customOnClick(View view) {
        super.customOnClick(view);

        if (view.getId() == R.id.iv_back) {
            finish();

        } else if (view.getId() == R.id.rl_who_can_see) {
            // The audience screen replies with RESULT_CODE_WHO_CAN_SEE, which onActivityResult
            // checks.
            startActivityForResult(new Intent(this, WhoCanSeeActivity.class), 1);

        } else if (view.getId() == R.id.ll_pick_pic) {
            if (localPathList.size() == IMAGE_MAX_COUNT) {
                ToastUtil.show(DDApplication.mContext, getString(R.string.max_pic_size_nine));
                return;
            }
            // Asks only for the slots left; for example, 3 pictures already chosen allows 6 more.
            appUploadService.selectUploadImageFromGallery(this, IMAGE_MAX_COUNT - localPathList.size(), this);

        } else if (view.getId() == R.id.tv_publish) {
            if (submiting) {
                ToastUtil.show(DDApplication.mContext, getString(R.string.submitting));
                return;
            }
            if (!validateTitleAndContent()) {
                return;
            }
            submiting = true;
            // Uses uploaded URLs from finalSelectedModels, not local paths.
            final ArrayList<String> picList = new ArrayList<>();
            if (finalSelectedModels != null && finalSelectedModels.size() > 0) {
                for (int i = 0; i < finalSelectedModels.size(); i++) {
                    picList.add(finalSelectedModels.get(i).getUrl());
                }
            }
            showProgressDlg();
            publish(picList);
        }
    }

    @Override
    protected void inflateContentViews(Object response) {
        super.inflateContentViews(response);
        // Cleared and the progress dialog closed for any response, so a failed publish can be
        // retried.
        submiting = false;
        dismissDlg();
        if (response instanceof PublishNotifyResponse) {
            PublishNotifyResponse publishResponse = (PublishNotifyResponse) response;
            if (publishResponse.code == 0) {
                ToastUtil.show(DDApplication.mContext, getResources().getString(R.string.publish_success));
                finish();
            } else if (!TextUtils.isEmpty(publishResponse.msg)) {
                ToastUtil.show(DDApplication.mContext, publishResponse.msg);
            }
        }
        // Runs for every response, including a successful one that has just called finish.
        hideSoftKeyboard();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The preview screen returns the paths still kept after any deletions.
        if (data != null && requestCode == REQUEST_PREVIEW && resultCode == RESULT_OK) {
            ArrayList<String> selectList = data.getStringArrayListExtra("select_result");
            // An empty or absent list means every picture was removed.
            if (selectList == null || selectList.size() == 0) {
                finalSelectedModels.clear();
            } else {
                // Keeps each model whose local path is still in the returned list; remove(i--)
                // steps back so the element shifted into slot i is checked next. For example,
                // models [a,b,c] with result [a,c] remove b at i=1, then c moves to index 1 and is
                // checked.
                for (int i = 0; i < finalSelectedModels.size(); i++) {
                    boolean contains = false;
                    for (int j = 0; j < selectList.size(); j++) {
                        if (finalSelectedModels.get(i).getLocalPath().equals(selectList.get(j))) {
                            contains = true;
                            break;
                        }
                    }
                    if (!contains) {
                        finalSelectedModels.remove(i--);
                    }
                }
            }
            // localPathList is replaced with the returned order, so grid positions follow the
            // preview result.
            localPathList.clear();
            if (selectList != null) {
                localPathList.addAll(selectList);
            }
            resData(localPathList);

        } else if (resultCode == WhoCanSeeActivity.RESULT_CODE_WHO_CAN_SEE) {
            shopIds = data.getStringExtra("shop_ids");
            String newShopNames = data.getStringExtra("shop_names");
            tvNames.setText(TextUtils.isEmpty(newShopNames) ? getString(R.string.all_shops) : newShopNames);
        }
    }

    public void publish(ArrayList<String> picList) {
        PublishNotifyRequest publishRequest = new PublishNotifyRequest();
        // The type is sent as text, for example "1" or "2".
        publishRequest.ntype = "" + messageType;
        publishRequest.title = etTitle.getText().toString();
        publishRequest.content = etContent.getText().toString();
        publishRequest.pharIds = shopIds;
        // Attachments are sent as ArrayList.toString text, for example "[u1, u2]", and an empty
        // list gives "[]".
        publishRequest.attach = picList.toString();
        DataServer.asyncGetData(publishRequest, PublishNotifyResponse.class, basicHandler);
    }

    /** 选择图片 **/
    private void insertImage() {
        appUploadService.selectUploadImageFromGallery(this, IMAGE_MAX_COUNT - localPathList.size(), this);
    }

    @Override
    public void onPickBack(ArrayList<ImageUploadModel> listUpload) {
        // A null result leaves both lists unchanged and skips the grid refresh.
        if (listUpload == null) {
            return;
        }
        // New picks are appended to both lists in the same order, keeping paths and models
        // aligned.
        finalSelectedModels.addAll(listUpload);
        for (int i = 0; i < listUpload.size(); ++i) {
            localPathList.add(listUpload.get(i).getLocalPath());
        }
        resData(localPathList);
    }

    @Override
    public void onFail(String msg) {
        // Redraws the grid from the paths collected so far, even when the upload fails.
        resData(localPathList);  //显示调图失败的图片
        if (!TextUtils.isEmpty(msg)) {
            ToastUtil.show(DDApplication.mContext, msg);
        }
    }

    private void resData(List<String> pathList) {
        adapterModels.clear();
        for (int i = 0; i < pathList.size(); i++) {
            PicItemModel temp = new PicItemModel();
            // Mark 0 means a picture cell, and the local path also fills the server URL field.
            temp.setMark(0); //设为图片
            temp.setPath(pathList.get(i));
            temp.setServerUrl(pathList.get(i));
            adapterModels.add(temp);
        }
        // The add cell is appended only below nine pictures, which is why onItemClick treats
        // position == size as the add button.
        if (localPathList.size() < IMAGE_MAX_COUNT) {
            PicItemModel temp = new PicItemModel();
            temp.setMark(1); //添加图片按钮
            temp.setPath("");
            adapterModels.add(temp);
        }
        // Hides the separate pick row once any picture exists; resData never shows it again.
        if (pathList.size() > 0) {
            llPickPic.setVisibility(View.GONE);
        }
        simpleAdapter.setData(adapterModels);
    }

    private void hideSoftKeyboard() {
        if (imm != null) {
            imm.hideSoftInputFromWindow(etContent.getWindowToken(), 0);
        }
    }

    private boolean validateTitleAndContent() {
        if (!validateTitle()) {
            return false;
        }
        if (!validateContent()) {
            return false;
        }
        return true;
    }

    private boolean validateTitle() {
        String title = etTitle.getText().toString();
        if (TextUtils.isEmpty(title)) {
            ToastUtil.show(DDApplication.mContext, getString(R.string.publish_notify_title_null_tip));
            return false;
        } else {
            // A title that is empty after CheckUtils.expandTrim gets its own message, and the
            // length limit is checked on that trimmed title.
            title = CheckUtils.expandTrim(title);
            if (TextUtils.isEmpty(title)) {
                ToastUtil.show(DDApplication.mContext, getString(R.string.publish_notify_title_nullstring_tip));
                return false;
            }
            if (isTooLarge(title, MAX_TITLE_LEN)) {
                ToastUtil.show(DDApplication.mContext, String.format(getString(R.string.publish_notify_max_input_warn), MAX_TITLE_LEN));
                return false;
            }
        }
        return true;
    }

    private boolean validateContent() {
        String content = etContent.getText().toString();
        // Content is not trimmed, so only truly empty text is rejected here.
        if (TextUtils.isEmpty(content)) {
            ToastUtil.show(DDApplication.mContext, getString(R.string.send_content_null_tip));
            return false;
        }
        if (isTooLarge(content, MAX_CONTENT_LEN)) {
            ToastUtil.show(DDApplication.mContext, String.format(getString(R.string.publish_notify_max_input_warn), MAX_CONTENT_LEN));
            return false;
        }
        return true;
    }

    private boolean isTooLarge(String str, int maxCount) {
        return str.length() > maxCount;
    }

    /** 图片的预览 **/
    private void toPreviewImageActy(int position) {
        Intent intent = new Intent(this, PreviewImageActivity.class);
        Bundle bundle = new Bundle();
        // With no paths the preview starts without extras; grid taps reach here only for picture
        // cells, so the list is non-empty on that path.
        if (localPathList != null && localPathList.size() > 0) {
            bundle.putSerializable(PreviewImageActivity.MULTI_URL, localPathList);
            bundle.putBoolean(PreviewImageActivity.NEED_SCALE_TYPE, false);
            bundle.putBoolean(PreviewImageActivity.CAN_DELETE, true);
            bundle.putInt(PreviewImageActivity.MULTI_URL_POSITION, position);
            intent.putExtras(bundle);
        }
        startActivityForResult(intent, REQUEST_PREVIEW);
        overridePendingTransition(R.anim.show_image_in, 0);
    }

    public static void launch(Context context, int messageType, String shopId, String shopName) {
        Intent intent = new Intent(context, PublishNotifyActivity.class);
        intent.putExtra(MESSAGE_TYPE, messageType);
        intent.putExtra(SHOP_ID, shopId);
        intent.putExtra(SHOP_NAME, shopName);
        // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
