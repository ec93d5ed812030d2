/*
 * Covers choosing and uploading pictures, and the multi-image preview. upload walks the chain
 * AppUploadService → PhotoPickerActivity → chooser dialog → ImageSelectorActivity → outside app.
 * Each result is then handed back up that chain by hand with receiveResult, innermost first, until
 * the caller's Picked listener receives it. Tests check the server call counts and fetch served
 * files with Backend.fetch, telling pictures apart by their decoded size. The last test builds
 * PreviewImageActivity from a Bundle of extras and steps through paging, deleting, zoom and back.
 */
package com.ralveno.sunshineshop;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.github.chrisbanes.photoview.PhotoView;
import com.ralveno.sunshineshop.activity.PreviewImageActivity;
import com.soldaren.commons.net.network.RxNetworkHelper;
import com.soldaren.view.imageselector.AppUploadService;
import com.soldaren.view.imageselector.ImageSelectorActivity;
import com.soldaren.view.imageselector.PhotoPickerActivity;
import com.soldaren.view.imageselector.PickPictureListener;
import com.soldaren.view.imageselector.model.ImageUploadModel;
import com.soldaren.view.imageselector.request.ShellRequest;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Pictures taken or picked, uploaded to the stand-in through PhotoPickerActivity; the preview. */
@RunWith(RobolectricTestRunner.class)
public class PicturesTest {

    @Rule
    public Backend backend = new Backend();

    @Before
    public void login() {
        backend.loginAs("13800000003");
    }

    /**
     * Both fields stay null until the matching callback runs, so a test tells success from refusal
     * by which one is set.
     */
    private static class Picked implements PickPictureListener<ImageUploadModel> {
        ArrayList<ImageUploadModel> list;
        /**
         * Holds the message from onFail.
         */
        String fail;

        @Override
        public void onPickBack(ArrayList<ImageUploadModel> uploadList) {
            list = uploadList;
        }

        @Override
        public void onFail(String msg) {
            fail = msg;
        }
    }

    /** What the camera or the system picker does with the intent ImageSelectorActivity sent it. */
    private interface Outside {
        /**
         * Returns the result data given to the selector; it may write files first and may return
         * null, as the camera answer does after writing to EXTRA_OUTPUT.
         */
        Intent answer(Activity selector, Intent sent) throws Exception;
    }

    /**
     * Fills the top-left quarter and encodes the image as JPEG; tests use the chosen width and
     * height to recognise a picture after it has been uploaded and served back.
     */
    private static byte[] jpeg(int width, int height) throws Exception {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        image.getGraphics().fillRect(0, 0, width / 2, height / 2);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", out);
        return out.toByteArray();
    }

    /** A caller's AppUploadService opens the picker; the choice is tapped and the outside app answers. */
    private static Picked upload(String formId, String choice, Outside outside) throws Exception {
        // A bare Activity stands as the caller so that the intent AppUploadService starts can be
        // read from its shadow.
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        Picked picked = new Picked();
        // An empty form id leads to uploadNoticeImg calls, while a form id leads to
        // form.file.base64.upload calls, as the two tests count.
        new AppUploadService(formId).selectUploadImageFromGallery(caller, 9, picked);
        Intent toPicker = shadowOf(caller).getNextStartedActivity();
        PhotoPickerActivity picker = Robolectric.buildActivity(PhotoPickerActivity.class, toPicker).setup().get();
        Dialog chooser = ShadowDialog.getLatestDialog();
        // The chooser must offer both 拍照 and 本地相册 before the given choice is clicked by its text.
        assertTrue(Screen.texts(chooser).containsAll(Arrays.asList("拍照", "本地相册")));
        Screen.withText(chooser.getWindow().getDecorView(), choice).performClick();

        Intent toSelector = shadowOf(picker).getNextStartedActivity();
        ImageSelectorActivity selector = Robolectric.buildActivity(ImageSelectorActivity.class, toSelector).setup().get();
        // The selector's own start is the camera or system-picker intent that the Outside answers.
        Intent sent = shadowOf(selector).getNextStartedActivity();
        shadowOf(selector).receiveResult(sent, Activity.RESULT_OK, outside.answer(selector, sent));
        // The selector's recorded result code and intent are forwarded to the picker under the
        // intent the picker started it with.
        shadowOf(picker).receiveResult(toSelector, shadowOf(selector).getResultCode(), shadowOf(selector).getResultIntent());
        // The picker finishes only after it has done its work on the result, so its result is read
        // after this wait.
        Backend.until(picker::isFinishing);
        shadowOf(caller).receiveResult(toPicker, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        return picked;
    }

    @Test
    public void aTakenPhotoIsUploadedAndTheCallerGetsTheUrlTheStandInServes() throws Exception {
        Picked picked = upload("", "拍照", (selector, camera) -> {
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
            // The output Uri's path is resolved under the selector's cache directory, and a
            // 2000×1500 JPEG is written there as the photo.
            Uri asked = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            try (OutputStream out = new FileOutputStream(new File(selector.getCacheDir(), asked.getPath()))) {
                out.write(jpeg(2000, 1500));
            }
            return null;
        });

        assertNull(picked.fail);
        assertEquals(1, picked.list.size());
        assertEquals(1, backend.server.calls("org.fda.notice.uploadNoticeImg"));
        String url = picked.list.get(0).getUrl();
        // The returned URL must point at the /files/ path on the local port of backend.server.
        assertTrue(url, url.startsWith("http://127.0.0.1:" + backend.server.port() + "/files/"));
        assertTrue(new File(picked.list.get(0).getLocalPath()).length() > 0);
        BufferedImage served = ImageIO.read(new ByteArrayInputStream(Backend.fetch(url)));
        // Robolectric's network is mobile (WWAN): the long side is brought down to 640.
        assertEquals(640, Math.max(served.getWidth(), served.getHeight()));
    }

    @Test
    public void picturesPickedForAFormGoUpInOrderAndARefusalReachesOnFail() throws Exception {
        // Only form 990001 is added to the store, so a later upload for 990002 is refused.
        backend.server.store().list("forms").add(new JSONObject().fluentPut("id", 990001));
        // Answers GET_CONTENT with two files of widths 300 and 301 in one ClipData. Each served
        // picture's width then shows the order it was returned in.
        Outside gallery = (selector, get) -> {
            assertEquals(Intent.ACTION_GET_CONTENT, get.getAction());
            ClipData clip = null;
            for (int i = 0; i < 2; i++) {
                File file = new File(selector.getFilesDir(), "pic" + i + ".jpg");
                try (OutputStream out = new FileOutputStream(file)) {
                    out.write(jpeg(300 + i, 200));
                }
                // newRawUri creates the ClipData from the first Uri, and later Uris are added as
                // items.
                if (clip == null) {
                    clip = ClipData.newRawUri("", Uri.fromFile(file));
                } else {
                    clip.addItem(new ClipData.Item(Uri.fromFile(file)));
                }
            }
            Intent data = new Intent();
            data.setClipData(clip);
            return data;
        };

        Picked picked = upload("990001", "本地相册", gallery);
        assertEquals(2, picked.list.size());
        assertEquals(2, backend.server.calls("org.fda.form.file.base64.upload"));
        for (int i = 0; i < 2; i++) {
            // Item i must serve a picture of width 300 + i, so the order of the list matches the
            // order picked.
            assertEquals(300 + i, ImageIO.read(new ByteArrayInputStream(Backend.fetch(picked.list.get(i).getUrl()))).getWidth());
        }

        Picked refused = upload("990002", "本地相册", gallery);
        // For the unknown form, onPickBack is never called and the server's message reaches
        // onFail.
        assertNull(refused.list);
        assertEquals("表单不存在", refused.fail);

        // A form's request made from the id alone sends the picture as the upload's file part.
        ImageUploadModel alone = RxNetworkHelper.uploadImage(new ShellRequest("990001"),
                Bitmap.createBitmap(320, 200, Bitmap.Config.ARGB_8888), ImageUploadModel.class).blockingGet();
        // blockingGet waits for the upload, and the served file keeps the 320 px width of the
        // bitmap.
        assertEquals(320, ImageIO.read(new ByteArrayInputStream(Backend.fetch(alone.getUrl()))).getWidth());
    }

    @Test
    public void aSelectionWithNoPathsFinishesThePickerWithNoPictures() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        Picked picked = new Picked();
        new AppUploadService("").selectUploadImageFromGallery(caller, 9, picked);
        Intent toPicker = shadowOf(caller).getNextStartedActivity();
        PhotoPickerActivity picker = Robolectric.buildActivity(PhotoPickerActivity.class, toPicker).setup().get();
        Screen.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "本地相册").performClick();
        Intent toSelector = shadowOf(picker).getNextStartedActivity();
        // The selector is skipped: the picker gets RESULT_OK with an empty result_list straight
        // away.
        shadowOf(picker).receiveResult(toSelector, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("result_list", new ArrayList<String>()));
        Backend.until(picker::isFinishing);
        shadowOf(caller).receiveResult(toPicker, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // The caller gets an empty list rather than null, and no failure.
        assertTrue(picked.list.isEmpty());
        assertNull(picked.fail);
    }

    @Test
    public void thePreviewCountsZoomsAndDeletingAfterAskingReturnsTheRest() throws Exception {
        // The three files are placed in the store so the preview's URLs resolve through
        // backend.server.
        backend.server.store().putFile("a.jpg", jpeg(400, 300));
        backend.server.store().putFile("b.jpg", jpeg(400, 300));
        backend.server.store().putFile("c.jpg", jpeg(400, 300));
        String base = "http://127.0.0.1:" + backend.server.port() + "/files/";
        Bundle extras = new Bundle();
        extras.putSerializable(PreviewImageActivity.MULTI_URL, new ArrayList<>(Arrays.asList(base + "a.jpg", base + "b.jpg", base + "c.jpg")));
        extras.putBoolean(PreviewImageActivity.NEED_SCALE_TYPE, false);
        extras.putBoolean(PreviewImageActivity.CAN_DELETE, true);
        extras.putInt(PreviewImageActivity.MULTI_URL_POSITION, 0);
        PreviewImageActivity preview = Robolectric.buildActivity(PreviewImageActivity.class,
                new Intent().putExtras(extras)).setup().get();
        TextView num = (TextView) preview.findViewById(R.id.tv_num);
        ViewPager pager = (ViewPager) preview.findViewById(R.id.view_pager);
        // The counter shows position + 1 over the number of images, starting at index 0.
        assertEquals("1/3", num.getText().toString());
        // Pages are found by an id equal to their index, here the first page.
        PhotoView first = (PhotoView) pager.findViewById(0);
        Backend.waitFor(() -> first.getDrawable() instanceof GlideBitmapDrawable);
        pager.setCurrentItem(1);
        assertEquals("2/3", num.getText().toString());

        View delete = preview.findViewById(R.id.tv_delete);
        assertEquals(View.VISIBLE, delete.getVisibility());
        delete.performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(Screen.texts(ask).contains("是否删除这张图片？"));
        // Answering 否 leaves the three images as they were.
        Screen.withText(ask.getWindow().getDecorView(), "否").performClick();
        assertEquals("2/3", num.getText().toString());
        delete.performClick();
        Screen.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "是").performClick();
        // Deleting at index 1 of [a, b, c] leaves [a, c] with index 1 still shown, so the counter
        // reads 2/2.
        assertEquals("2/2", num.getText().toString());
        delete.performClick();
        Screen.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "是").performClick();
        // Deleting index 1 of [a, c] leaves only a, so the counter reads 1/1.
        assertEquals("1/1", num.getText().toString());

        PhotoView shown = (PhotoView) pager.findViewById(pager.getCurrentItem());
        shown.setScale(2f);
        // While the photo is zoomed to 2×, the first back press resets the scale and the activity
        // stays open.
        back(preview);
        assertFalse(preview.isFinishing());
        Backend.waitFor(() -> shown.getScale() == 1f);
        back(preview);
        assertTrue(preview.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(preview).getResultCode());
        // The second back press finishes the activity with RESULT_OK, and the remaining URLs come
        // back under select_result.
        assertEquals(Arrays.asList(base + "a.jpg"), shadowOf(preview).getResultIntent().getStringArrayListExtra("select_result"));
    }

    private static void back(Activity activity) {
        // Sends a key-down and then a key-up for BACK, as a real press does.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }
}
