/*
 * Shows a form's questions for signing, loads them from the server by form id, and submits the
 * answers. onCreate binds the views. initData then reads the intent extras, builds the list
 * adapter and requests the questions. Both the question list and the submit result come back
 * through basicHandler into inflateContentViews. The adapter listener opens DrawSignActivity with
 * request code 100 and keeps the question, holder and picture adapter in fields, so
 * onActivityResult can hand the returned images to the adapter. Submitting checks every question
 * in getCanDrawSign, asks for confirmation, then posts the answers as JSON under methodName.
 */
package com.ralveno.sunshineshop.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralveno.sunshineshop.DDApplication;
import com.ralveno.sunshineshop.R;
import com.ralveno.sunshineshop.adapter.FormSignAdapter;
import com.ralveno.sunshineshop.adapter.FormsignItemPicAdapter;
import com.ralveno.sunshineshop.event.FormSubmitSuccessEvent;
import com.ralveno.sunshineshop.model.FormItemQueModel;
import com.ralveno.sunshineshop.model.WriteNewFormModel;
import com.ralveno.sunshineshop.request.FormPreviewRequest;
import com.ralveno.sunshineshop.request.FormSignRequest;
import com.ralveno.sunshineshop.response.FormPreviewResponse;
import com.ralveno.sunshineshop.response.FormSignResponse;
import com.soldaren.commons.data.DataServer;
import com.soldaren.commons.utils.ToastUtil;
import com.soldaren.view.AlertDialogBuilder;
import com.soldaren.view.imageselector.model.ImageUploadModel;

import java.io.File;
import java.io.Serializable;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
* 签字页面
*/
public class FormSignActivity extends BaseActivity {

    RecyclerView rvRecyclerView;
    TextView tvSubmit;
    ImageView ivBack;
    TextView tvNoMoreData;
    TextView tvTitle;
    private int formId;
    private String methodName;
    FormSignAdapter adapter;
    List<FormItemQueModel> models;
    /**
     * The next four fields are filled by toDrawSign and read back in onActivityResult; they hold
     * only the most recent sign request, so a second request overwrites the first.
     */
    FormItemQueModel queModel;
    FormSignAdapter.SignHolder holder;
    FormsignItemPicAdapter tweetAdapter;
    private int signPosition;
    /**
     * Set by submit() before the confirm dialog is built. askIfSubmit is only reached when this is
     * true, so the status sent on that path is 1.
     */
    boolean allFinished = false;
    WriteNewFormModel model;

    /**
     * Intent extra keys written by launch() and read in initData().
     */
    final static String FORM_ID = "form_id";
    final static String METHOD_NAME = "method_name";

    private FormSignAdapter.OnAdapterListener listener = new FormSignAdapter.OnAdapterListener() {

        @Override
        public void toDrawSign(int type, FormItemQueModel formItemQueModel, FormSignAdapter.SignHolder signHolder, FormsignItemPicAdapter adapter) {
            Intent intent = new Intent(FormSignActivity.this, DrawSignActivity.class);
            intent.putExtra("formid", formId);
            if (formItemQueModel.isLongSign == 1) {
                intent.putExtra("longsign", true);
            }
            signPosition = type;
            queModel = formItemQueModel;
            holder = signHolder;
            tweetAdapter = adapter;
            // Request code 100 is the value onActivityResult matches to route the result back to
            // the adapter.
            startActivityForResult(intent, 100);
        }

        @Override
        public void scrollToLatest(int type) {
            // Jumps to the last visible item and rebinds the whole list.
            rvRecyclerView.scrollToPosition(adapter.getItemCount() - 1);
            adapter.notifyDataSetChanged();
        }

        @Override
        public void addNextQuestion(int currPosition) {
            // Posting defers the adapter change until the current callback returns, so the list is
            // not modified while it is still binding or laying out.
            rvRecyclerView.post(new Runnable() {
                @Override
                public void run() {
                    // Reveals the question after the one just answered; for example, finishing
                    // item 2 asks the adapter to add index 3 from the full models list.
                    adapter.addNextQue(models, currPosition + 1);

                }
            });
        }

        @Override
        public void previewImage(List<String> images, int itemPosition, int imgPosition) {
            Intent intent = new Intent(FormSignActivity.this, PreviewImageActivity.class);
            Bundle bundle = new Bundle();
            // With a null or empty list the preview still starts, but with no extras.
            if (images != null && images.size() > 0) {
                bundle.putSerializable(PreviewImageActivity.MULTI_URL, (Serializable) images);
                bundle.putBoolean(PreviewImageActivity.NEED_SCALE_TYPE, false);
                bundle.putBoolean(PreviewImageActivity.CAN_DELETE, false);
                bundle.putInt(PreviewImageActivity.MULTI_URL_POSITION, itemPosition);
                intent.putExtras(bundle);
            }
            startActivity(intent);
            overridePendingTransition(R.anim.show_image_in, 0);
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_form_sign_layout);

        rvRecyclerView = (RecyclerView) findViewById(R.id.rv_recyclerview);
        tvSubmit = (TextView) findViewById(R.id.tv_submit);
        ivBack = (ImageView) findViewById(R.id.iv_back);
        tvNoMoreData = (TextView) findViewById(R.id.tv_no_more_data);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        setupEvent();
        initData();

    }

    public void setupEvent() {

        ivBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                finish();
            }
        });

        tvSubmit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                submit();
            }
        });

    }

    public void initData() {
        // Defaults to 0 when the caller gave no id.
        formId = getIntent().getIntExtra(FORM_ID, 0);
        methodName = getIntent().getStringExtra(METHOD_NAME);

        rvRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        adapter = new FormSignAdapter(this);
        rvRecyclerView.setAdapter(adapter);
        adapter.setAdapterListener(listener);

        requestData();
    }

    public void requestData() {
        FormSignRequest request = new FormSignRequest();
        request.id = formId + "";
        DataServer.asyncGetData(request, FormSignResponse.class, basicHandler);

    }

    @Override
    protected void inflateContentViews(Object result) {
        super.inflateContentViews(result);
        dismissDlg();
        if (result instanceof FormSignResponse) {
            FormSignResponse response = (FormSignResponse) result;
            // A code of 0 is success; any other code only shows the server message, if there is
            // one.
            if (response.code == 0) {
                models = response.result;
                if (models == null) {
                    // A null result leaves the list empty and shows nothing.
                    return;
                }
                // Sentinel last item. It is marked passable and finished so it never blocks
                // getCanDrawSign, and its type is skipped when the submit parameters are built.
                FormItemQueModel endModel = new FormItemQueModel();
                endModel.type = FormItemQueModel.QUE_TYPE_NO_MORE_DATA;
                endModel.passed = FormItemQueModel.CAN_PASS;
                endModel.finished = true;
                endModel.setQuestion(getResources().getString(R.string.form_is_the_last_que));
                models.add(endModel);

                // The adapter receives the full list first, then only index 0 is revealed; later
                // items appear one by one through addNextQuestion.
                adapter.addModels(models);
                adapter.addNextQue(models, 0);
            } else {
                if (!TextUtils.isEmpty(response.msg)) {
                    ToastUtil.show(DDApplication.mContext, response.msg);
                }
            }
        } else if (result instanceof FormPreviewResponse) {
            FormPreviewResponse response = (FormPreviewResponse) result;
            if (response.code == 0) {
                ToastUtil.show(DDApplication.mContext, getResources().getString(R.string.form_submit_success));
                // Other screens can subscribe to this event to refresh after a successful submit.
                EventBus.getDefault().post(new FormSubmitSuccessEvent());
                finish();
            } else {
                if (!TextUtils.isEmpty(response.msg)) {
                    ToastUtil.show(DDApplication.mContext, response.msg);
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results carrying data for request 100 are handled here. A non-OK result shows the
        // "desc" text as a toast; everything else goes to the superclass.
        if (data != null && requestCode == 100) {
            if (resultCode == RESULT_OK) {
                List<ImageUploadModel> urls = (List<ImageUploadModel>) data.getSerializableExtra("url");
                adapter.setSignUrl(urls, queModel, holder, tweetAdapter, signPosition);
            } else {
                String desc = data.getStringExtra("desc");
                if (!TextUtils.isEmpty(desc)) {
                    ToastUtil.show(this, desc);
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Returns true only when the adapter has revealed at least as many items as were loaded, and
     * each revealed item is finished and, if it cannot be passed, has a value. Example: 4
     * questions plus the end item make 5 models; with 3 revealed it returns false.
     */
    public boolean getCanDrawSign() {
        List<FormItemQueModel> currentModels = adapter.getCurrentModels();
        if (models == null || models.size() == 0 || currentModels == null || currentModels.size() == 0) {
            return false;
        }
        if (currentModels.size() < models.size()) {
            return false;
        }

        for (int i = 0; i < currentModels.size(); i++) {
            FormItemQueModel model = currentModels.get(i);
            if (model.passed == FormItemQueModel.NOT_CAN_PASS && TextUtils.isEmpty(model.value)) {
                return false;
            }
            if (!model.finished) {
                return false;
            }
        }

        return true;
    }

    public void submit() {
        allFinished = getCanDrawSign();

        if (!allFinished) {
            ToastUtil.show(this, getResources().getString(R.string.form_please_answer_all_que));
            return;
        }

        askIfSubmit();
    }

    private void askIfSubmit() {
        final AlertDialogBuilder dialog = new AlertDialogBuilder(this);
        dialog.setContentView(getResources().getString(R.string.form_will_submit));
        // The positive button is labelled cancel and only closes the dialog; the negative button
        // confirms and sends.
        dialog.setPositiveBtnText(getResources().getString(R.string.cancel));
        dialog.setPositiveListener(new View.OnClickListener() {
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.setNegativeBtnText(getResources().getString(R.string.confirm));
        dialog.setNegativeListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Builds {"id", "status", field: value...}. Calculated items (cacl == 1) and the
                // end sentinel are left out, and empty answers are sent as a single space. An
                // exception from put is swallowed, so whatever was added before it is still sent.
                JSONObject param = new JSONObject();
                try {
                    List<FormItemQueModel> currentModels = adapter.getCurrentModels();
                    param.put("id", formId);
                    param.put("status", allFinished ? 1 : 0);
                    for (int i = 0; i < currentModels.size(); i++) {
                        if (currentModels.get(i).cacl == 1 || currentModels.get(i).type == FormItemQueModel.QUE_TYPE_NO_MORE_DATA) continue;
                        if (TextUtils.isEmpty(currentModels.get(i).value)) {
                            param.put(currentModels.get(i).field, " ");
                        } else {
                            param.put(currentModels.get(i).field, currentModels.get(i).value);
                        }
                    }

                } catch (Exception e) {
                }

                FormPreviewRequest request = new FormPreviewRequest();
                request.method = methodName;
                // The server method comes from the caller's METHOD_NAME extra; the JSON travels as
                // a string.
                request.param = param.toString();
                DataServer.asyncGetData(request, FormPreviewResponse.class, basicHandler);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is needed when the context is not an Activity, such as an application
     * context.
     */
    public static void launch(Context context, int formId, String method) {
        Intent intent = new Intent(context, FormSignActivity.class);
        intent.putExtra(FORM_ID, formId);
        intent.putExtra(METHOD_NAME, method);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * The layout is set directly in onCreate, so this hook returns no view.
     */
    @Override
    public View initContentView() {

        return null;
    }

    @Override
    public void handleCreate() {

    }

    @Override
    protected void customOnClick(View v) {
    }

    /**
     * After the default back handling, deletes the signature image files the adapter recorded.
     * Only the back key runs this; the back icon calls finish() directly.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (adapter == null) return;

        List<String> signPaths = adapter.getSignPathList();

        if (signPaths == null || signPaths.size() == 0) return;
        for (String path : adapter.getSignPathList()) {
            File file = new File(path);
            if (file.exists()) {
                file.delete();
            }
        }
    }
}
