/*
 * Drives the licence-recognition screens under Robolectric. UploadPvmActivity is opened with a
 * pharmacy id and a licence type is tapped. pickPicture then answers the image picker with a file.
 * Because Robolectric records started activities instead of launching them, each next screen is
 * read from the shadow queue with started and built by hand. Each test logs in through the Backend
 * rule and checks backend.server call counts to see what was sent or held back.
 */
package com.ralveno.sunshineshop;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ralveno.sunshineshop.activity.PreviewImageActivity;
import com.ralveno.sunshineshop.model.OcrModel;
import com.ralveno.sunshineshop.update.OcrHisListActivity;
import com.ralveno.sunshineshop.update.UploadCardActivity;
import com.ralveno.sunshineshop.update.UploadPvmActivity;
import com.soldaren.view.imageselector.ImageSelectorActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Licence OCR: photograph a licence, correct and save the fields, the shop's licence history. */
@RunWith(RobolectricTestRunner.class)
public class OcrTest {

    @Rule
    public Backend backend = new Backend();

    /**
     * Files created here, the photo and the text file posing as a picture, are removed after each
     * test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * A decodable PNG that setUp writes anew for every test.
     */
    private File photo;

    @Before
    public void setUp() throws Exception {
        // The login has to come first because opening UploadPvmActivity sends a request during
        // setup, as the licence.count wait in the first test shows.
        backend.loginAs("13800000003");
        photo = folder.newFile("licence.png");
        // The image is 60×40 RGB with a filled 40×20 rectangle at (10,10), written as a real PNG
        // so that it decodes, unlike the text file in undecodablePictureIsRefused.
        BufferedImage image = new BufferedImage(60, 40, BufferedImage.TYPE_INT_RGB);
        image.getGraphics().fillRect(10, 10, 40, 20);
        ImageIO.write(image, "png", photo);
    }

    /**
     * Puts pharmacy_id on a view intent and runs the full lifecycle with setup(), returning the
     * resumed activity.
     */
    private static UploadPvmActivity openLicences(String pharmacyId) {
        Intent intent = new Intent(Intent.ACTION_VIEW).putExtra("pharmacy_id", pharmacyId);
        intent.setClassName("com.ralveno.sunshineshop", UploadPvmActivity.class.getName());
        return Robolectric.buildActivity(UploadPvmActivity.class, intent).setup().get();
    }

    /**
     * SystemClock.sleep under Robolectric advances the test clock, so successive taps are a second
     * apart in the activities' time.
     */
    private static void tap(Activity activity, int id) {
        SystemClock.sleep(1000);
        activity.findViewById(id).performClick();
    }

    /** Picks "拍照" (0) or "相册" (1) in the open SelectDialog, then answers the picker with the file. */
    private static void pickPicture(Activity activity, int item, File file) {
        // The dialog is the latest one shown, so the licence-type tap must have opened the
        // SelectDialog just before this call.
        final Dialog dialog = ShadowDialog.getLatestDialog();
        // Item 0 is expected to read 拍照 and item 1 相册; the wait ends once the dialog shows that
        // label.
        Backend.until(() -> Screen.texts(dialog).contains(item == 0 ? "拍照" : "相册"));
        ListView list = (ListView) dialog.findViewById(R.id.lv_select_dialog);
        // Passes the item index as both position and id, with no row view.
        list.performItemClick(null, item, item);
        assertFalse(dialog.isShowing());
        // The selection must close the dialog and start ImageSelectorActivity for a result; that
        // request is what the answer below is matched to.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ImageSelectorActivity.class.getName(), request.intent.getComponent().getClassName());
        ArrayList<String> paths = new ArrayList<>();
        paths.add(file.getAbsolutePath());
        // startActivityForResult is also recorded on the plain started-activity queue, so this
        // pops it; otherwise the later started() call would return the selector intent and not the
        // screen opened after the picture.
        shadowOf(activity).getNextStartedActivity();
        // The result carries one absolute path under result_list, which is the shape the activity
        // reads back.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent().putExtra("result_list", paths));
    }

    /**
     * The one-element array lets the lambda store the intent it polls for, since lambdas capture
     * only effectively final locals; each call consumes one recorded start.
     */
    private static Intent started(final Activity activity) {
        final Intent[] next = new Intent[1];
        Backend.until(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Sends a touch to the centre of the laid-out row, with DOWN and then UP 50 ms later. For
     * example, a row with left 0 and width 480 gets x = 240. findViewByPosition returns null for a
     * row that is not laid out, so callers first wait for the child count.
     */
    private static void tapRow(RecyclerView list, int position) {
        View row = list.getLayoutManager().findViewByPosition(position);
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void photographedBusinessLicenceIsCorrectedSavedAndInTheShopsHistory() {
        UploadPvmActivity pvm = openLicences("1002");
        // Opening the screen must cause exactly one licence.count call; pharmacy 1002 starts with
        // no history, so the history entry stays hidden.
        Backend.until(() -> backend.server.calls("org.fda.licence.count") == 1);
        assertEquals(View.GONE, pvm.findViewById(R.id.has_his).getVisibility());

        tap(pvm, R.id.rb_zhizhao);
        pickPicture(pvm, 0, photo);
        // Taking a photo for the business licence should open UploadCardActivity directly with the
        // recognised fields.
        Intent cardIntent = started(pvm);
        assertEquals(UploadCardActivity.class.getName(), cardIntent.getComponent().getClassName());
        UploadCardActivity card = Robolectric.buildActivity(UploadCardActivity.class, cardIntent).setup().get();
        assertEquals("上传营业执照", text(card, R.id.tv_name));
        assertEquals("康宁大药房", text(card, R.id.tv_id_card2));
        assertEquals("西山路13号", text(card, R.id.tv_id_card4));
        // Tapping the image opens PreviewImageActivity with SINGLE_URL. The URL's last path
        // segment names the uploaded file in the server store, and a non-empty file there proves
        // the photo went up.
        tap(card, R.id.iv_img_off);
        Intent preview = started(card);
        assertEquals(PreviewImageActivity.class.getName(), preview.getComponent().getClassName());
        String picture = preview.getStringExtra(PreviewImageActivity.SINGLE_URL);
        assertTrue(backend.server.store().file(picture.substring(picture.lastIndexOf('/') + 1)).length > 0);
        ((EditText) card.findViewById(R.id.tv_id_card4)).setText("西山路15号");
        tap(card, R.id.tv_commit);
        // The card finishes after a successful save, and the success toast is checked after that.
        Backend.until(card::isFinishing);
        assertEquals(card.getString(R.string.form_submit_success), Screen.toast());

        UploadPvmActivity again = openLicences("1002");
        // After the save, reopening the same pharmacy shows the history entry.
        Backend.until(() -> again.findViewById(R.id.has_his).getVisibility() == View.VISIBLE);
        tap(again, R.id.has_his);
        Intent hisIntent = started(again);
        OcrHisListActivity his = Robolectric.buildActivity(OcrHisListActivity.class, hisIntent).setup().get();
        RecyclerView list = (RecyclerView) his.findViewById(R.id.rv_recyclerview);
        // Both conditions are needed: the adapter must hold one item and the row must be laid out,
        // or tapRow finds no view.
        Backend.until(() -> list.getAdapter().getItemCount() == 1 && list.getChildCount() == 1);
        assertTrue(Screen.texts(list).contains("营业执照"));
        tapRow(list, 0);
        // An entry opened from history shows the edited address read-only, with no commit button.
        UploadCardActivity detail = Robolectric.buildActivity(UploadCardActivity.class, started(his)).setup().get();
        assertEquals("证照明细", text(detail, R.id.tv_name));
        assertEquals("西山路15号", text(detail, R.id.tv_id_card4));
        assertFalse(detail.findViewById(R.id.tv_id_card4).isEnabled());
        assertEquals(View.GONE, detail.findViewById(R.id.tv_commit).getVisibility());
    }

    @Test
    public void undecodablePictureIsRefused() throws Exception {
        File notAPicture = folder.newFile("note.jpg");
        Files.write(notAPicture.toPath(), "not a picture".getBytes("UTF-8"));
        // With invalid image data disallowed, ShadowBitmapFactory returns null for bytes it cannot
        // decode instead of a fake bitmap, so the text file fails to decode.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        UploadPvmActivity pvm = openLicences("1001");
        // Pharmacy 1001 already has history, so the visible entry shows its first load has
        // finished.
        Backend.until(() -> pvm.findViewById(R.id.has_his).getVisibility() == View.VISIBLE);
        tap(pvm, R.id.rb_xukezheng);
        pickPicture(pvm, 1, notAPicture);
        Backend.until(() -> "图片无法识别，请重新上传".equals(Screen.toast()));
        // After the refusal no card screen is started.
        assertNull(shadowOf(pvm).getNextStartedActivity());
    }

    @Test
    public void everyFieldMustBeFilledAndEmojisAreDropped() {
        // Only id, ltype and licenceNo are set, so most fields start empty and the commit must be
        // refused on one of them.
        OcrModel model = new OcrModel();
        model.id = "99";
        model.ltype = "2";
        model.licenceNo = "浙CA5710001";
        Intent intent = new Intent().putExtra("pharmacy_id", "1001").putExtra("pharmacy_type", "2").putExtra("pharmacy_ocr", model);
        intent.setClassName("com.ralveno.sunshineshop", UploadCardActivity.class.getName());
        UploadCardActivity card = Robolectric.buildActivity(UploadCardActivity.class, intent).setup().get();
        assertEquals("浙CA5710001", text(card, R.id.tv_id_cord1));
        ((EditText) card.findViewById(R.id.tv_id_cord2)).setText("仁和堂\uD83D\uDE00药店");
        assertEquals("仁和堂药店", text(card, R.id.tv_id_cord2));
        // Commit is refused with the registered-address prompt, the screen stays open and no save
        // call is made.
        tap(card, R.id.tv_commit);
        assertEquals("请输入注册地址", Screen.toast());
        assertFalse(card.isFinishing());
        assertEquals(0, backend.server.calls("org.fda.licence.save"));
    }

    @Test
    public void drugLicenceSavedForAResultReturnsItsOwnSummary() {
        UploadPvmActivity pvm = openLicences("1001");
        tap(pvm, R.id.rb_yaopinxukezheng);
        pickPicture(pvm, 0, photo);
        // The card intent that the photo started carries the recognised OcrModel, which is reused
        // here to launch the card for a result with request code 7.
        OcrModel model = (OcrModel) started(pvm).getSerializableExtra("pharmacy_ocr");
        UploadCardActivity.launchfor(pvm, "1001", UploadCardActivity.TYPE_YAOPIN, model, 7);
        UploadCardActivity card = Robolectric.buildActivity(UploadCardActivity.class,
                shadowOf(pvm).getNextStartedActivityForResult().intent).setup().get();
        tap(card, R.id.tv_commit);
        Backend.until(card::isFinishing);
        // Saving sets a result whose showStr summary starts with three labelled lines built from
        // the recognised licence number, name and address.
        String summary = shadowOf(card).getResultIntent().getStringExtra("showStr");
        assertTrue(summary, summary.startsWith("许可证编号：浙CA5710001\n企业名称：仁和堂药店\n注册地址：东湖路10号\n"));
    }

    @Test
    public void commitWithoutARecognitionSendsNothing() {
        // No pharmacy_ocr extra is given, so there is no recognition behind the form even though
        // all eleven fields are filled.
        Intent intent = new Intent().putExtra("pharmacy_id", "1001").putExtra("pharmacy_type", "2");
        intent.setClassName("com.ralveno.sunshineshop", UploadCardActivity.class.getName());
        UploadCardActivity card = Robolectric.buildActivity(UploadCardActivity.class, intent).setup().get();
        for (int id : new int[]{R.id.tv_id_cord1, R.id.tv_id_cord2, R.id.tv_id_cord3, R.id.tv_id_cord4, R.id.tv_id_cord5,
                R.id.tv_id_cord6, R.id.tv_id_cord7, R.id.tv_id_cord8, R.id.tv_id_cord9, R.id.tv_id_cord10, R.id.tv_id_cord11}) {
            ((EditText) card.findViewById(id)).setText("仁和堂药店");
        }
        tap(card, R.id.tv_commit);
        // The commit ends once the loading dialog closes, with no save call and the screen still
        // open.
        Backend.until(() -> !card.loadingDialog.isShowing());
        assertEquals(0, backend.server.calls("org.fda.licence.save"));
        assertFalse(card.isFinishing());
    }
}
