/*
 * Lets the user draw a signature on DrawSignView and returns it to the caller as an uploaded
 * image. The finish button checks that at least one stroke exists, disables itself and calls
 * uploadSign. uploadSign writes the bitmap to a PNG in the cache dir, shows a progress dialog and
 * uploads the file on an IO thread, with results delivered on the main thread. Success sets
 * RESULT_OK and finishes. A failed write and an upload error both go through failFinish.
 */
package com.ralveno.sunshineshop.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;

import com.ralveno.sunshineshop.R;
import com.ralveno.sunshineshop.view.DrawSignView;
import com.soldaren.commons.utils.ToastUtil;
import com.soldaren.view.imageselector.AppUploadService;
import com.soldaren.view.imageselector.ObserverCreaterHelper;
import com.soldaren.view.imageselector.SimpleNetSubscriber;
import com.soldaren.view.imageselector.model.ImageUploadModel;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * 手写签名: started for result with "formid" and "longsign". The drawing is saved as a PNG, uploaded
 * with the form id and returned under "url" as an ArrayList of ImageUploadModel; a failure returns
 * RESULT_FIRST_USER with "desc".
 */
public class DrawSignActivity extends BaseActivity {
    DrawSignView dsvSign;
    /**
     * Read once from the intent, defaulting to 0, and passed to AppUploadService as text.
     */
    private int formId;

    @Override
    public View initContentView() {
        formId = getIntent().getIntExtra("formid", 0);
        // A long signature gets the width of a landscape screen.
        setRequestedOrientation(getIntent().getBooleanExtra("longsign", false)
                ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        View view = getLayoutInflater().inflate(R.layout.activity_draw_sign_layout, null);
        dsvSign = (DrawSignView) view.findViewById(R.id.dsv_sign);
        view.findViewById(R.id.tv_reset).setOnClickListener(this);
        view.findViewById(R.id.tv_cancel).setOnClickListener(this);
        view.findViewById(R.id.tv_finish).setOnClickListener(this);
        return view;
    }

    @Override
    protected void customOnClick(View v) {
        super.customOnClick(v);
        if (v.getId() == R.id.tv_reset) {
            dsvSign.clear();
        } else if (v.getId() == R.id.tv_cancel) {
            finish();
        } else if (v.getId() == R.id.tv_finish) {
            if (dsvSign.isEmpty()) {
                ToastUtil.show(this, "请签名");
                return;
            }
            // Disabled before the upload so a second tap cannot start another one. It is never
            // re-enabled, because every outcome finishes the activity.
            v.setEnabled(false);
            uploadSign();
        }
    }

    private void uploadSign() {
        // The timestamp gives each attempt its own file name in the cache dir.
        final File file = new File(getCacheDir(), "sign_" + System.currentTimeMillis() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The quality value of 100 is ignored for PNG, which is lossless.
            dsvSign.getSignBitmap().compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            // A failed write returns before any dialog is shown, so there is nothing to dismiss.
            failFinish(e.getMessage());
            return;
        }
        showProgressDlg();
        new AppUploadService(formId + "").uploadImage(file.getPath())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(ObserverCreaterHelper.createSingleObserver(new SimpleNetSubscriber<ImageUploadModel>() {
                    @Override
                    public void onResult(ImageUploadModel model) {
                        dismissDlg();
                        // The local path is stored on the model, so the caller gets both the file
                        // and the upload reply.
                        model.setLocalPath(file.getPath());
                        ArrayList<ImageUploadModel> urls = new ArrayList<>();
                        urls.add(model);
                        setResult(RESULT_OK, new Intent().putExtra("url", urls));
                        finish();
                    }

                    @Override
                    public void onError(int code, String msg) {
                        super.onError(code, msg);
                        dismissDlg();
                        // The temporary PNG is deleted only on an upload error. On success it
                        // stays in the cache, because its path is returned.
                        file.delete();
                        failFinish(msg);
                    }
                }));
    }

    /**
     * An empty or null message falls back to the generic upload-failure string, so the caller
     * always finds a non-empty desc.
     */
    private void failFinish(String desc) {
        setResult(RESULT_FIRST_USER, new Intent().putExtra("desc",
                TextUtils.isEmpty(desc) ? getString(R.string.shell_component_upload_image_fail) : desc));
        finish();
    }
}
