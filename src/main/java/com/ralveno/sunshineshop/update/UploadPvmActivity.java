/*
 * Lets a user photograph or pick one picture of a pharmacy document, uploads it as Base64 for
 * recognition, and opens UploadCardActivity with the result. A button click first records the
 * document type in the type field and shows a camera-or-album dialog. The chosen image comes back
 * through onActivityResult and goes to uploadBitmap. The server reply then arrives in
 * inflateContentViews, which reads the same type and pharmacyId fields. Each time the screen
 * resumes, it also asks the server whether earlier records exist and, if they do, shows a link to
 * their list.
 */
package com.ralveno.sunshineshop.update;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.ralveno.sunshineshop.DDApplication;
import com.ralveno.sunshineshop.R;
import com.ralveno.sunshineshop.activity.BaseActivity;
import com.ralveno.sunshineshop.model.OcrModel;
import com.ralveno.sunshineshop.request.OcrHasRequest;
import com.ralveno.sunshineshop.request.OcrRequest;
import com.ralveno.sunshineshop.response.OcrHasResponse;
import com.ralveno.sunshineshop.response.OcrResponse;
import com.soldaren.commons.data.DataServer;
import com.soldaren.commons.utils.BitmapUtils;
import com.soldaren.commons.utils.ToastUtil;
import com.soldaren.view.dialog.SSLoadDialog;
import com.soldaren.view.imageselector.ImageSelectorActivity;

import java.util.ArrayList;
import java.util.List;

public class UploadPvmActivity extends BaseActivity {
    /**
     * Intent extra key written by launch and read back in handleCreate.
     */
    private static final String PHARMACY_ID = "pharmacy_id";

    private String pharmacyId;
    /**
     * Document type chosen by the last button click. It is sent with the upload and passed on when
     * the result screen opens, so it must be set before an image result returns.
     */
    private String type;
    private TextView hasHis;

    public static void launch(Context context, String pharmacyId) {
        Intent intent = new Intent(context, UploadPvmActivity.class);
        intent.putExtra(PHARMACY_ID, pharmacyId);
        // Starting an activity from a non-Activity context, such as the application, needs
        // FLAG_ACTIVITY_NEW_TASK, otherwise startActivity throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public void handleCreate() {
        super.handleCreate();
        pharmacyId = getIntent().getStringExtra(PHARMACY_ID);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Queried on every resume rather than once, so returning from other screens refreshes the
        // history link.
        hasHis();
    }

    private void hasHis() {
        OcrHasRequest ocrRequest = new OcrHasRequest();
        ocrRequest.pharmacyId = pharmacyId;
        DataServer.asyncGetData(ocrRequest, OcrHasResponse.class, basicHandler);
    }

    @Override
    public View initContentView() {
        View view = getLayoutInflater().inflate(R.layout.activity_upload_pvm, null);
        view.findViewById(R.id.iv_back).setOnClickListener(this);
        view.findViewById(R.id.rb_zhizhao).setOnClickListener(this);
        view.findViewById(R.id.rb_xukezheng).setOnClickListener(this);
        view.findViewById(R.id.rb_yaopinxukezheng).setOnClickListener(this);

        hasHis = view.findViewById(R.id.has_his);
        return view;
    }

    @Override
    protected void customOnClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.rb_zhizhao:
                // The dialog only appears here and the user picks later, so setting type after
                // this call still happens before any image result arrives.
                onSelectPhoto();
                type = UploadCardActivity.TYPE_ZHIZHAO;
                break;
            case R.id.rb_yaopinxukezheng:
                onSelectPhoto();
                type = UploadCardActivity.TYPE_YAOPIN;

                break;
            case R.id.rb_xukezheng:
                onSelectPhoto();
                type = UploadCardActivity.TYPE_YILIAO;
                break;
        }
    }

    @Override
    protected void inflateContentViews(Object object) {
        super.inflateContentViews(object);
        // Runs for every reply, including the history query, before the reply type is checked.
        dismissDlg();
        if (object instanceof OcrResponse) {
            OcrResponse ocrResponse = (OcrResponse) object;
            if (ocrResponse.code == 0) {
                OcrModel model = ocrResponse.result;
                // A successful code with no result ends silently, with no screen opened and no
                // message.
                if (model == null) {
                    return;
                }
                UploadCardActivity.launch(this, pharmacyId, type, model);
            } else {
                if (!TextUtils.isEmpty(ocrResponse.msg)) {
                    showToast(ocrResponse.msg);
                }
            }
        } else if (object instanceof OcrHasResponse) {
            OcrHasResponse hasResponse = (OcrHasResponse) object;
            if (hasResponse.code == 0) {
                // Any positive count shows the link. The view is never hidden here, so once shown
                // it stays visible.
                if (hasResponse.result > 0) {
                    hasHis.setVisibility(View.VISIBLE);
                    hasHis.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            OcrHisListActivity.launch(UploadPvmActivity.this,pharmacyId);
                        }
                    });
                }
            } else {
                if (!TextUtils.isEmpty(hasResponse.msg)) {
                    ToastUtil.show(DDApplication.mContext, hasResponse.msg);
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only request code 3 is handled here. A non-OK result, such as a cancelled picker, does
        // nothing, and other codes go to the superclass.
        if (requestCode == 3) {
            if (resultCode == RESULT_OK) {
                ArrayList<String> pathList = (ArrayList<String>) data.getSerializableExtra("result_list");
                if (pathList != null) {
                    // Only the first path is used, which matches the single-image limit set in
                    // onSelectPhoto.
                    uploadBitmap(BitmapUtils.bitmapToBase64(pathList.get(0)));
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void uploadBitmap(String imgBase64) {
        // The loading dialog is created once and reused; the isShowing check avoids a second show
        // call while an upload is still pending.
        if (loadingDialog == null) {
            loadingDialog = SSLoadDialog.createLoadingDialog(this, null, R.drawable.dialog_loading, 0);
        }
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
        OcrRequest ocrRequest = new OcrRequest();
        ocrRequest.type = type;
        ocrRequest.pharmacyId = pharmacyId;
        ocrRequest.imgBase64 = imgBase64;

        DataServer.asyncGetData(ocrRequest, OcrResponse.class, basicHandler);
    }

    private void onSelectPhoto() {
        List<String> dataList = new ArrayList<String>();
        dataList.add("拍照");
        dataList.add("相册");
        showDialog(new SelectDialog.SelectDialogListener() { // 显示选择照片
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 opens the camera and position 1 the album limited to one image,
                // matching the order of dataList.
                switch (position) {
                    case 0:
                        ImageSelectorActivity.takePhotoForResult(UploadPvmActivity.this);
                        break;
                    case 1:
                        ImageSelectorActivity.selectImagesForResult(UploadPvmActivity.this, 1);
                        break;
                }
            }

        }, dataList);
    }

    private SelectDialog showDialog(SelectDialog.SelectDialogListener listener, List<String> list) {
        SelectDialog dialog = new SelectDialog(this, R.style.transparentFrameWindowStyle, listener, list);
        // Showing a dialog on a finishing activity can fail because its window is going away. The
        // dialog is still returned, unshown.
        if (!this.isFinishing()) {
            dialog.show();
        }
        return dialog;
    }

}
