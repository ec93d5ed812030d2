/*
 * Acts as a hidden step between the calling Activity and an external app. onCreate starts the
 * camera or the picker, onActivityResult routes by this activity's own request code, and each path
 * ends in finishWithResult or cancel, both of which finish. photoPath is the only state that must
 * survive recreation, so it is saved and restored instead of starting the external app again. The
 * photo file is deleted when the camera is cancelled or writes nothing, and a copy that ends up
 * empty is deleted.
 */
package com.soldaren.view.imageselector;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import com.soldaren.commons.utils.IOUtils;
import com.soldaren.commons.utils.ToastUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Takes one photo with the camera app, or lets the user pick up to a given number of pictures
 * with the system picker, and hands back local file paths. It has no screen of its own.
 * <p>
 * Both start it with request code 3. The result is RESULT_OK with an ArrayList&lt;String&gt; of
 * paths under "result_list", or RESULT_CANCELED when nothing was taken or picked. Photos are
 * written, and picked pictures copied, into the app's cache under images/, which the
 * FileProvider "&lt;package&gt;.fileprovider" shares with the camera app.
 */
public class ImageSelectorActivity extends Activity {

    private static final int REQUEST_CODE = 3;
    private static final String RESULT_LIST = "result_list";

    private static final String EXTRA_TAKE_PHOTO = "take_photo";
    private static final String EXTRA_MAX_COUNT = "max_count";
    private static final String STATE_PHOTO_PATH = "photo_path";
    private static final String IMAGE_DIR = "images";
    /**
     * Request codes for this activity's own calls, kept apart from the REQUEST_CODE its callers
     * use.
     */
    private static final int REQUEST_CAMERA = 1;
    private static final int REQUEST_PICK = 2;

    /**
     * Set before the camera starts, so onCameraResult knows which file the camera should have
     * written.
     */
    private String photoPath;
    private int maxCount;

    public static void takePhotoForResult(Activity activity) {
        Intent intent = new Intent(activity, ImageSelectorActivity.class);
        intent.putExtra(EXTRA_TAKE_PHOTO, true);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    public static void selectImagesForResult(Activity activity, int maxCount) {
        Intent intent = new Intent(activity, ImageSelectorActivity.class);
        intent.putExtra(EXTRA_MAX_COUNT, maxCount);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing count or one below 1 becomes 1; takePhotoForResult passes no count.
        maxCount = Math.max(1, getIntent().getIntExtra(EXTRA_MAX_COUNT, 1));
        // After being recreated the camera or picker is already open; its result follows.
        if (savedInstanceState != null) {
            photoPath = savedInstanceState.getString(STATE_PHOTO_PATH);
            return;
        }
        if (getIntent().getBooleanExtra(EXTRA_TAKE_PHOTO, false)) {
            openCamera();
        } else {
            openPicker();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(STATE_PHOTO_PATH, photoPath);
    }

    private void openCamera() {
        // An empty suffix gives a name of the form IMG_<millis>.jpg.
        File file = newImageFile("");
        if (file == null) {
            cancel("无法保存照片");
            return;
        }
        photoPath = file.getAbsolutePath();
        try {
            // FileProvider throws IllegalArgumentException when the file lies outside the
            // provider's configured paths; that case is caught below.
            Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            // Grants the camera app read and write access to the content URI it must write the
            // photo to.
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivityForResult(intent, REQUEST_CAMERA);
        } catch (ActivityNotFoundException e) {
            cancel("未找到可用的相机");
        } catch (SecurityException e) {
            cancel("没有相机权限");
        } catch (IllegalArgumentException e) {
            cancel("无法保存照片");
        }
    }

    private void openPicker() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        // Multiple selection is requested only when more than one picture is allowed; onPickResult
        // still trims any extra pictures.
        if (maxCount > 1) {
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        }
        try {
            startActivityForResult(intent, REQUEST_PICK);
        } catch (ActivityNotFoundException e) {
            cancel("未找到可用的相册");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CAMERA) {
            onCameraResult(resultCode, data);
        } else if (requestCode == REQUEST_PICK) {
            onPickResult(resultCode, data);
        } else {
            // Other request codes go to the default handling.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void onCameraResult(int resultCode, Intent data) {
        File file = photoPath == null ? null : new File(photoPath);
        // A non-OK result deletes anything the camera may have written. A null photoPath also
        // cancels.
        if (resultCode != RESULT_OK || file == null) {
            deleteQuietly(file);
            cancel(null);
            return;
        }
        // RESULT_OK alone is not taken as success; a missing or empty file (length 0) counts as a
        // failed photo.
        if (file.length() > 0) {
            ArrayList<String> list = new ArrayList<>();
            list.add(file.getAbsolutePath());
            finishWithResult(list);
        } else {
            deleteQuietly(file);
            cancel("拍照失败");
        }
    }

    private void onPickResult(int resultCode, Intent data) {
        if (resultCode != RESULT_OK || data == null) {
            cancel(null);
            return;
        }
        List<Uri> uris = new ArrayList<>();
        // A multiple selection arrives in ClipData and a single one in getData. getData is used
        // only when ClipData gave nothing, so a single pick is not added twice.
        ClipData clipData = data.getClipData();
        if (clipData != null) {
            for (int i = 0; i < clipData.getItemCount(); i++) {
                Uri uri = clipData.getItemAt(i).getUri();
                if (uri != null) {
                    uris.add(uri);
                }
            }
        }
        if (uris.isEmpty() && data.getData() != null) {
            uris.add(data.getData());
        }
        // Example: with maxCount 3 and 5 pictures picked, a toast is shown and only the first 3
        // are copied.
        if (uris.size() > maxCount) {
            ToastUtil.show(this, "最多只能选择" + maxCount + "张图片");
            uris = uris.subList(0, maxCount);
        }
        ArrayList<String> list = new ArrayList<>();
        for (int i = 0; i < uris.size(); i++) {
            // The index keeps files created in the same millisecond apart: IMG_<ms>_0.jpg,
            // IMG_<ms>_1.jpg.
            String path = copyToLocal(uris.get(i), i);
            if (path != null) {
                list.add(path);
            }
        }
        if (list.isEmpty()) {
            // When nothing was picked, it cancels silently; when pictures were picked but every
            // copy failed, it shows a toast.
            cancel(uris.isEmpty() ? null : "图片读取失败");
        } else {
            finishWithResult(list);
        }
    }

    private File newImageFile(String suffix) {
        File dir = new File(getCacheDir(), IMAGE_DIR);
        // A directory that cannot be created yields null; the camera path then cancels and the
        // copy path skips that picture.
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        return new File(dir, "IMG_" + System.currentTimeMillis() + suffix + ".jpg");
    }

    private String copyToLocal(Uri uri, int index) {
        File file = newImageFile("_" + index);
        if (file == null) {
            return null;
        }
        try {
            InputStream in = getContentResolver().openInputStream(uri);
            if (in == null) {
                return null;
            }
            IOUtils.readAndCloseInputStream(in, new FileOutputStream(file));
            // A copy that wrote no bytes counts as a failure.
            return file.length() > 0 ? file.getAbsolutePath() : null;
        } catch (IOException | SecurityException e) {
            e.printStackTrace();
            return null;
        } finally {
            // Runs on every exit, including a null stream or an exception, and removes the file
            // when it is empty or was never created.
            if (file.length() == 0) {
                deleteQuietly(file);
            }
        }
    }

    private static void deleteQuietly(File file) {
        if (file != null && file.exists()) {
            file.delete();
        }
    }

    private void finishWithResult(ArrayList<String> paths) {
        Intent intent = new Intent();
        intent.putStringArrayListExtra(RESULT_LIST, paths);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void cancel(String message) {
        if (message != null) {
            ToastUtil.show(this, message);
        }
        // The cancelled result carries no Intent, so the caller gets no path list.
        setResult(RESULT_CANCELED);
        finish();
    }
}
