/*
 * Shows a camera-or-gallery chooser, lets ImageSelectorActivity pick the images, then uploads each
 * returned local path through AppUploadService, one after another, and hands the collected upload
 * models back to the caller. A caller starts it from a Fragment with pickPictureForResult and
 * reads the reply with processResult, which reads the result codes and extras that successFinish
 * and failFinish set. uploadImageList is filled by the upload subscriber and read whole at the
 * end. Both dialogs are dismissed in finish, so every exit path closes them.
 */
package com.soldaren.view.imageselector;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;

import com.soldaren.view.dialog.SSDialog;
import com.soldaren.view.dialog.SSLoadDialog;
import com.soldaren.view.imageselector.model.ImageUploadModel;
import com.soldaren.view.imageselector.view.PersonDialogView;

import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Action;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.reactivestreams.Publisher;

public class PhotoPickerActivity extends Activity {
    /**
     * Request code shared by pickPictureForResult and processResult; the two must agree or the
     * reply is ignored.
     */
    private static final int REQUEST_PHOTO_PICKER_ACTIVITY = 99;

    /**
     * Extra keys written by pickPictureForResult; onCreate reads the count and the form id.
     */
    public static final String MAX_IMAGE_COUNT = "max_image_count";
    public static final String FORM_ID = "form_id";
    public static final String SINGLE_MIN_SIZE = "single_min_size";
    /**
     * Result extra keys, private so that only processResult decodes the reply.
     */
    private static final String INTENT_BACK_URLS = "urls";
    private static final String INTENT_BACK_DESC = "desc";
    /**
     * Custom result code for failures; it differs from the platform's RESULT_OK (-1),
     * RESULT_CANCELED (0) and RESULT_FIRST_USER (1).
     */
    private static final int RESULT_ERROR = 2;
    private int maxImageCount;
    Dialog dialog;
    String formId;
    AppUploadService appUploadService;
    /**
     * Upload results in the same order as the selected paths, since concatMap keeps order; the
     * whole list is returned by successFinish.
     */
    ArrayList<Object> uploadImageList = new ArrayList<>();
    /**
     * Created lazily on the first upload, reused afterwards, and dismissed in finish.
     */
    private Dialog loadingDialog;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Finishing without setResult gives the caller RESULT_CANCELED, so processResult makes no
        // callback.
        if (intent == null) {
            finish();
        } else {
            // Defaults to one image when the extra is absent.
            maxImageCount = intent.getIntExtra(MAX_IMAGE_COUNT, 1);
            formId = intent.getStringExtra(FORM_ID);
            appUploadService = new AppUploadService(formId);
            PersonDialogView dialogView = new PersonDialogView(PhotoPickerActivity.this, getString(com.soldaren.R.string.shell_component_image_add), getString(com.soldaren.R.string.shell_component_photograph), getString(com.soldaren.R.string.shell_component_localphoto));
            dialog = SSDialog.show(dialogView, com.soldaren.R.style.DialogTheme, this);
            // onetext opens the camera and twotext the gallery; each dismisses the chooser first
            // so it is gone before the selector activity appears.
            dialogView.setPersonListener(new PersonDialogView.IPersonListener() {
                @Override
                public void onetext() {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    ImageSelectorActivity.takePhotoForResult(PhotoPickerActivity.this);
                }

                @Override
                public void twotext() {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    ImageSelectorActivity.selectImagesForResult(PhotoPickerActivity.this, maxImageCount);
                }
            });
            // Back or an outside tap cancels the chooser; onBackPressed then finishes with no
            // explicit result, which reads as a cancel.
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    PhotoPickerActivity.this.onBackPressed();
                }
            });
            dialog.show();
        }
    }

    @Override
    public void finish() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        super.finish();
    }

    /**
     * The list goes in as a Serializable extra, so every element must be serializable;
     * processResult reads it back with getSerializableExtra.
     */
    private void successFinish(ArrayList<Object> list) {
        Intent intent = new Intent();
        intent.putExtra(INTENT_BACK_URLS, list);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * processResult passes desc to the listener's onFail.
     */
    private void failFinish(String desc) {
        Intent intent = new Intent();
        intent.putExtra(INTENT_BACK_DESC, desc);
        setResult(RESULT_ERROR, intent);
        finish();
    }

    /**
     * processResult ignores RESULT_CANCELED, so the listener gets no callback.
     */
    private void cancelFinish() {
        Intent intent = new Intent();
        setResult(RESULT_CANCELED, intent);
        finish();
    }

    /**
     * Shows the loading dialog, then uploads the paths in order on the io scheduler, and results
     * are delivered on the main thread.
     */
    private void uploadBitmap(ArrayList<String> list) {
        if (loadingDialog == null) {
            loadingDialog = SSLoadDialog.createLoadingDialog(this, null, com.soldaren.R.drawable.dialog_loading, Gravity.NO_GRAVITY);
        }
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
        Observable.fromIterable(list)
                .subscribeOn(Schedulers.io())
                .concatMap(new Function<String, ObservableSource<ImageUploadModel>>() {
                    @Override
                    public ObservableSource<ImageUploadModel> apply(@NonNull String imagePath) throws Exception {
                        // A fresh counter for each path, so every image gets its own retry budget
                        // rather than sharing one.
                        final AtomicInteger ai = new AtomicInteger(0);
                        return appUploadService.uploadImage(imagePath)
                                .retryWhen(new Function<Flowable<Throwable>, Publisher<?>>() {
                                    @Override
                                    public Publisher<?> apply(@NonNull Flowable<Throwable> flowable) throws Exception {
                                        return flowable.flatMap(new Function<Throwable, Publisher<?>>() {
                                            @Override
                                            public Publisher<?> apply(@NonNull Throwable throwable) throws Exception {
                                                // First failure: the counter becomes 1, which is at
                                                // most 1, so after 500 ms the upload is
                                                // resubscribed. A second failure makes it 2, the
                                                // error passes through and ends the whole chain, so
                                                // later paths are not uploaded.
                                                if (ai.incrementAndGet() <= 1) {
                                                    return Flowable.just(new Object()).delay(500, TimeUnit.MILLISECONDS);
                                                }
                                                return Flowable.error(throwable);
                                            }
                                        });
                                    }
                                })
                                .map(new Function<ImageUploadModel, ImageUploadModel>() {
                                    @Override
                                    public ImageUploadModel apply(@NonNull ImageUploadModel model) throws Exception {
                                        // Tags the server result with its source file so the
                                        // caller can match uploads to local images.
                                        model.setLocalPath(imagePath);
                                        return model;
                                    }
                                }).toObservable();
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(AndroidSchedulers.mainThread())
                .doAfterTerminate(new Action() {
                    @Override
                    public void run() throws Exception {
                        // Runs after completion or error. An error has already finished the
                        // activity; otherwise the results, none for an empty path list, go back.
                        if (!isFinishing()) {
                            successFinish(uploadImageList);
                        }
                    }
                })
                .subscribe(ObserverCreaterHelper.createObserver(
                        new SimpleNetSubscriber<ImageUploadModel>() {
                            @Override
                            public void onResult(ImageUploadModel imageUploadModel) {
                                // Runs once per uploaded path on the main thread, in path order.
                                uploadImageList.add(imageUploadModel);
                            }

                            @Override
                            public void onError(int code, String msg) {
                                super.onError(code, msg);
                                // An empty or null message falls back to the generic upload-failed
                                // string.
                                failFinish(TextUtils.isEmpty(msg) ? getString(com.soldaren.R.string.shell_component_upload_image_fail) : msg);
                            }
                        }));
    }

    /**
     * Starts from the Fragment so the reply reaches that fragment's onActivityResult, which should
     * pass it to processResult.
     */
    static void pickPictureForResult(Fragment fragment, int maxImageCount, String formId, int singleMinSize) {
        Intent intent = new Intent(fragment.getActivity(), PhotoPickerActivity.class);
        intent.putExtra(MAX_IMAGE_COUNT, maxImageCount);
        intent.putExtra(SINGLE_MIN_SIZE, singleMinSize);
        intent.putExtra(FORM_ID, formId);
        fragment.startActivityForResult(intent, REQUEST_PHOTO_PICKER_ACTIVITY);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results with request code 3 are handled as the selector's reply: OK uploads the paths
        // under "result_list", canceled cancels, and any other code fails. Results with other
        // request codes go to super.
        if (requestCode == 3) {
            if (resultCode == RESULT_OK) {
                uploadBitmap(data.getStringArrayListExtra("result_list"));
            } else if (resultCode == RESULT_CANCELED) {
                cancelFinish();
            } else {
                failFinish(getString(com.soldaren.R.string.shell_component_upload_image_fail));
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Does nothing for a null listener or for other request codes; a canceled result also makes no
     * callback.
     */
    public static void processResult(int requestCode, int resultCode, Intent data, PickPictureListener pickPictureListener) {
        if (pickPictureListener == null) {
            return;
        }
        if (requestCode == REQUEST_PHOTO_PICKER_ACTIVITY) {
            if (resultCode == RESULT_OK) {
                pickPictureListener.onPickBack((ArrayList) data.getSerializableExtra(INTENT_BACK_URLS));
            } else if (resultCode == RESULT_ERROR) {
                pickPictureListener.onFail(data.getStringExtra(INTENT_BACK_DESC));
            }
        }
    }

    /**
     * Each error increments retryCount. While it is at most maxRetries, a timer of
     * retryDelayMillis makes the source resubscribe; after that the error passes on. With
     * maxRetries 2, the first two errors retry and the third fails. The count lives in the
     * instance and is never reset.
     */
    private class RetryWithDelay implements Function<Observable<? extends Throwable>, Observable<?>> {

        private final int maxRetries;
        private final int retryDelayMillis;
        private int retryCount;

        RetryWithDelay(int maxRetries, int retryDelayMillis) {
            this.maxRetries = maxRetries;
            this.retryDelayMillis = retryDelayMillis;
        }

        @Override
        public Observable<?> apply(Observable<? extends Throwable> attempts) {

            return attempts.flatMap(new Function<Throwable, ObservableSource<?>>() {
                @Override
                public ObservableSource<?> apply(@NonNull Throwable throwable) throws Exception {
                    if (++retryCount <= maxRetries) {
                        return Observable.timer(retryDelayMillis, TimeUnit.MILLISECONDS);
                    }

                    return Observable.error(throwable);
                }
            });
        }
    }
}
