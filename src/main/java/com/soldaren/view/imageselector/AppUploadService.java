/*
 * Turns a local image path into an uploaded image. The image is decoded at a reduced size and
 * rotated by the angle BitmapProcessUtil reads from the file. It is then compressed with limits
 * that are smaller on a WWAN connection, and the bitmap is passed to RxNetworkHelper. The formId
 * chosen at construction selects the upload request type, and it is also handed to the gallery
 * picker. getBitmap runs the same preparation synchronously.
 */
package com.soldaren.view.imageselector;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.text.TextUtils;

import com.soldaren.commons.net.network.NetDefine;
import com.soldaren.commons.net.network.NetUtil;
import com.soldaren.commons.net.network.RxNetworkHelper;
import com.soldaren.view.imageselector.model.ImageUploadModel;
import com.soldaren.view.imageselector.request.NormalPicUploadRequest;
import com.soldaren.view.imageselector.request.ShellRequest;

import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.annotations.NonNull;
import io.reactivex.exceptions.Exceptions;
import io.reactivex.functions.Function;

public class AppUploadService {
    /**
     * An empty or null formId selects NormalPicUploadRequest; any other value selects
     * ShellRequest.
     */
    public String formId = "";

    /**
     * 上传图片
     */
    public Single<ImageUploadModel> uploadImage(String path) {
        // Nothing is decoded until the Single is subscribed, and the work runs on whatever
        // scheduler the subscriber supplies.
        return Single.just(path).map(new Function<String, Bitmap>() {
            @Override
            public Bitmap apply(@NonNull String s) throws Exception {
                try {
                    Bitmap bitmap;
                    // On a WWAN connection the image is limited to 640 with a compression argument
                    // of 307200. On other connections the values are 960 and 1048576.
                    if (NetUtil.currentNetwork() == NetDefine.MCNetworkStatus.MC_NETWORK_STATUS_WWAN) {
                        Bitmap temp = BitmapProcessUtil.compressImageMeasure(path, 640);
                        Matrix m = new Matrix();
                        // The rotation comes from the file at path, and createBitmap applies it
                        // with filtering to the downscaled copy, not to the original.
                        m.postRotate(BitmapProcessUtil.readPictureDegree(path));
                        bitmap = BitmapProcessUtil.compressImageQuality(Bitmap.createBitmap(temp,
                                0, 0, temp.getWidth(),
                                temp.getHeight(), m, true), 307200);
                    } else {
                        Bitmap temp = BitmapProcessUtil.compressImageMeasure(path, 960);
                        Matrix m = new Matrix();
                        m.postRotate(BitmapProcessUtil.readPictureDegree(path));
                        bitmap = BitmapProcessUtil.compressImageQuality(Bitmap.createBitmap(temp,
                                0, 0, temp.getWidth(),
                                temp.getHeight(), m, true), 1048576);
                    }
                    return bitmap;
                } catch (Exception e) {
                    e.printStackTrace();
                    // propagate wraps a checked exception in a RuntimeException, so the Single
                    // ends with an error instead of a bitmap.
                    throw Exceptions.propagate(e);
                }
            }
        }).flatMap(new Function<Bitmap, SingleSource<? extends ImageUploadModel>>() {
            @Override
            public SingleSource<? extends ImageUploadModel> apply(@NonNull Bitmap bitmap) throws Exception {

                // Hands the prepared bitmap to the overload below, which picks the request type
                // from formId.
                return uploadImage(bitmap);
            }
        });
    }

    /**
     * The same steps as the map in uploadImage(String), run on the calling thread. Any failure is
     * rethrown as a runtime exception.
     */
    public static Bitmap getBitmap(String path) {
        try {
            Bitmap bitmap;
            if (NetUtil.currentNetwork() == NetDefine.MCNetworkStatus.MC_NETWORK_STATUS_WWAN) {
                Bitmap temp = BitmapProcessUtil.compressImageMeasure(path, 640);
                Matrix m = new Matrix();
                m.postRotate(BitmapProcessUtil.readPictureDegree(path));
                bitmap = BitmapProcessUtil.compressImageQuality(Bitmap.createBitmap(temp,
                        0, 0, temp.getWidth(),
                        temp.getHeight(), m, true), 307200);
            } else {
                Bitmap temp = BitmapProcessUtil.compressImageMeasure(path, 960);
                Matrix m = new Matrix();
                m.postRotate(BitmapProcessUtil.readPictureDegree(path));
                bitmap = BitmapProcessUtil.compressImageQuality(Bitmap.createBitmap(temp,
                        0, 0, temp.getWidth(),
                        temp.getHeight(), m, true), 1048576);
            }
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
            throw Exceptions.propagate(e);
        }
    }

    /**
     * 上传图片
     */
    public Single<ImageUploadModel> uploadImage(Bitmap bitmap) {
        // formId is read at call time, so a change to the public field affects later uploads.
        if (TextUtils.isEmpty(formId)) {
            // The normal request is built with an empty string argument; the bitmap goes only to
            // the helper.
            return RxNetworkHelper.uploadImage(new NormalPicUploadRequest(""), bitmap, ImageUploadModel.class);
        } else {
            // ShellRequest receives the bitmap as well as formId, and the helper also receives the
            // bitmap.
            return RxNetworkHelper.uploadImage(new ShellRequest(bitmap, formId), bitmap, ImageUploadModel.class);
        }
    }

    /**
     * 打开图片选择窗口
     *
     * @param limitCount 限制选择的图片的最大数目
     * @param pickPicD   图片选择监听器
     */
    public void selectUploadImageFromGallery(Activity context, int limitCount, PickPictureListener pickPicD) {
        // Uses 0 as the fromType.
        selectUploadImageFromGallery(context, limitCount, 0, pickPicD);
    }

    public void selectUploadImageFromGallery(Activity context, int limitCount, int fromType, PickPictureListener pickPicD) {
        PhotoPicker mImageSelector = new PhotoPicker(context);
        // A new PhotoPicker is created for each call, and the current formId is passed along with
        // the limit and listener.
        mImageSelector.selectPhoto(limitCount, fromType, formId, pickPicD);

    }

    /**
     * formId is stored as given, and null takes the normal-request branch because
     * TextUtils.isEmpty treats null as empty.
     */
    public AppUploadService(String formId) {
        this.formId = formId;
    }

    public void init(Context context) {
    }
}
