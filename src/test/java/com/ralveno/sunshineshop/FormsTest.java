/*
 * Robolectric tests that drive the shop inspection-form screens from choosing a form type to
 * answering, saving a draft and previewing it, against the server held by the Backend rule. Each
 * screen is built from the intent the previous one started, and activity results are passed back
 * up the chain by hand, innermost activity first. The question list grows one row at a time as
 * answers are confirmed, so the row helpers scroll to a position and read or tap views inside it.
 * openForm sets the shared fields opened, form and list, so it must run, directly or through
 * startNew or openDraft, before any row helper. Assertions check both what the screens show and
 * the records the server stores.
 */
package com.ralveno.sunshineshop;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.speech.SpeechRecognizer;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.ralveno.sunshineshop.activity.FormTypeListActivity;
import com.ralveno.sunshineshop.activity.PreviewImageActivity;
import com.ralveno.sunshineshop.activity.UnFinishedFormPreviewActivity;
import com.ralveno.sunshineshop.activity.WriteNewFormActivity;
import com.ralveno.sunshineshop.activity.WriteUnFinishedFormActivity;
import com.ralveno.sunshineshop.adapter.WriteFormAdapter;
import com.ralveno.sunshineshop.adapter.WriteFormPicsAnswerAdapter;
import com.ralveno.sunshineshop.model.FormItemQueModel;
import com.ralveno.sunshineshop.model.PicItemModel;
import com.ralveno.sunshineshop.update.FormHistoryByTimeActivity;
import com.ralveno.sunshineshop.update.UploadCardActivity;
import com.ralveno.sunshineshop.update.UploadPvmActivity;
import com.soldaren.view.imageselector.ImageSelectorActivity;
import com.soldaren.view.imageselector.PhotoPickerActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSpeechRecognizer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Inspection forms: choose, start, answer every question type, dictate, draft, preview. */
@RunWith(RobolectricTestRunner.class)
public class FormsTest {

    /**
     * Supplies the login, the server whose store and call counts the tests read, and the fetch of
     * served pages.
     */
    @Rule
    public Backend backend = new Backend();

    /**
     * Holds the photo file, which is deleted again after each test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * A small JPEG written in setUp and offered wherever a screen asks for a picture.
     */
    private File photo;
    /**
     * Kept so a test can pause, stop and destroy the form screen and then open a fresh one.
     */
    private ActivityController<WriteUnFinishedFormActivity> opened;
    private WriteUnFinishedFormActivity form;
    private RecyclerView list;

    /**
     * Runs before each test, so every test starts logged in with the needed permissions and a
     * fresh photo.
     */
    @Before
    public void setUp() throws Exception {
        backend.loginAs("13800000003");
        // Granting these under Robolectric lets the screens' runtime checks for recording, camera
        // and storage pass without a permission prompt.
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        photo = folder.newFile("photo.jpg");
        // A 60 by 40 RGB image with a filled rectangle, so the JPEG has some content rather than a
        // single flat colour.
        BufferedImage image = new BufferedImage(60, 40, BufferedImage.TYPE_INT_RGB);
        image.getGraphics().fillRect(10, 10, 40, 20);
        ImageIO.write(image, "jpg", photo);
    }

    /**
     * Starts the type list through its own launch method, so the extras are the ones the app
     * itself puts on the intent.
     */
    private static FormTypeListActivity openTypes(String pharmacyId) {
        FormTypeListActivity.launch(RuntimeEnvironment.getApplication(), pharmacyId);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        FormTypeListActivity types = Robolectric.buildActivity(FormTypeListActivity.class, intent).setup().get();
        RecyclerView rows = (RecyclerView) types.findViewById(R.id.rv_recyclerview);
        // Every shop used here is expected to offer the same five form types that
        // choosingAFormForAShop names.
        Backend.until(() -> rows.getAdapter().getItemCount() == 5);
        return types;
    }

    /** The list's row, scrolled into view and laid out. */
    private static View shown(final RecyclerView rows, final int position) {
        // The row may not exist yet, because confirming an answer adds the next question to the
        // adapter.
        Backend.until(() -> rows.getAdapter().getItemCount() > position);
        rows.scrollToPosition(position);
        // scrollToPosition only asks for a layout, so the view is looked up again until the layout
        // has placed it.
        Backend.until(() -> rows.getLayoutManager().findViewByPosition(position) != null);
        return rows.getLayoutManager().findViewByPosition(position);
    }

    /**
     * Taps a row through the list's touch handling rather than performClick, because the rows
     * react to touches that the RecyclerView itself receives.
     */
    private static void tapRow(RecyclerView rows, int position) {
        View row = shown(rows, position);
        // Under Robolectric, SystemClock.sleep moves the emulated clock forward one second, so the
        // tap's event times fall a full second after any earlier tap.
        SystemClock.sleep(1000);
        // Row offsets are relative to the list, so this is the row's centre in the list's
        // coordinates; for example, a row at left 0 with width 720 gives x = 360.
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // Both events share the same down time, and the up comes 50 ms later, which makes a short
        // press instead of a long one.
        rows.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        rows.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /**
     * Robolectric's getNextStartedActivity removes the intent it returns, so each call consumes
     * one started screen and a second call sees the next one.
     */
    private static Intent started(final Activity activity) {
        // A one-element array lets the lambda store the intent it found, because a lambda cannot
        // assign a local variable.
        final Intent[] next = new Intent[1];
        Backend.until(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /** The form screen the intent opens, once its questions are loaded. */
    private void openForm(Intent intent) {
        assertEquals(WriteUnFinishedFormActivity.class.getName(), intent.getComponent().getClassName());
        // setup runs create, start and resume, so the questions are requested as the screen would
        // on a device.
        opened = Robolectric.buildActivity(WriteUnFinishedFormActivity.class, intent).setup();
        form = opened.get();
        list = (RecyclerView) form.findViewById(R.id.rv_recyclerview);
        Backend.until(() -> list.getAdapter().getItemCount() > 0);
    }

    /** Tapping a type with no draft creates a form in WriteNewFormActivity, which hands it on. */
    private void startNew(FormTypeListActivity types, int position) {
        tapRow((RecyclerView) types.findViewById(R.id.rv_recyclerview), position);
        // The tap first opens WriteNewFormActivity, which creates the form and then starts the
        // form screen itself.
        Intent create = started(types);
        assertEquals(WriteNewFormActivity.class.getName(), create.getComponent().getClassName());
        WriteNewFormActivity creating = Robolectric.buildActivity(WriteNewFormActivity.class, create).setup().get();
        Intent write = started(creating);
        // The creating screen finishes itself after handing on, so back from the form does not
        // return to it.
        assertTrue(creating.isFinishing());
        openForm(write);
    }

    /** The question's row, once it is revealed and laid out. */
    private View row(int position) {
        return shown(list, position);
    }

    private String question(int position) {
        return ((TextView) row(position).findViewById(R.id.tv_question)).getText().toString();
    }

    /**
     * Sets the answer text and confirms it; each row call scrolls again, because the text change
     * may move or rebind the row.
     */
    private void fill(int position, String text) {
        ((EditText) row(position).findViewById(R.id.et_answer)).setText(text);
        row(position).findViewById(R.id.btn_confirm).performClick();
    }

    /** Taps the options with these names (a single choice commits on the tap). */
    private void choose(int position, String... names) {
        // Clicks every option whose texts contain a given name, in the order of the names; an
        // option matching no name is left alone.
        ViewGroup options = (ViewGroup) row(position).findViewById(R.id.ll_options);
        for (String name : names) {
            for (int i = 0; i < options.getChildCount(); i++) {
                if (Screen.texts(options.getChildAt(i)).contains(name)) {
                    options.getChildAt(i).performClick();
                }
            }
        }
    }

    /**
     * The adapter's model for the question, which holds the answer and flags the screen may not
     * show directly.
     */
    private FormItemQueModel item(int position) {
        return ((WriteFormAdapter) list.getAdapter()).getItem(position);
    }

    private String answer(int position) {
        return ((TextView) row(position).findViewById(R.id.tv_answer)).getText().toString();
    }

    private int formId() {
        // The id travels as a string extra, so parseInt throws NumberFormatException if it is not
        // a number.
        return Integer.parseInt(form.getIntent().getStringExtra("form_id"));
    }

    private JSONObject stored(int id) {
        // Reads the server's stored record of the form, which is null once the record has been
        // deleted.
        return backend.server.store().find("forms", "id", id);
    }

    /** Answers the picture question: PhotoPickerActivity → 本地相册 → the system picker returns the photo. */
    private void pickPhotoFromGallery(View pickButton) {
        // Opens PhotoPickerActivity from the form, then the chooser dialog that picker shows.
        pickButton.performClick();
        Intent toPicker = shadowOf(form).getNextStartedActivity();
        PhotoPickerActivity picker = Robolectric.buildActivity(PhotoPickerActivity.class, toPicker).setup().get();
        Dialog chooser = ShadowDialog.getLatestDialog();
        Screen.withText(chooser.getWindow().getDecorView(), "本地相册").performClick();
        Intent toSelector = shadowOf(picker).getNextStartedActivity();
        ImageSelectorActivity selector = Robolectric.buildActivity(ImageSelectorActivity.class, toSelector).setup().get();
        // The selector starts a system picker; the test answers that request with a ClipData
        // holding one file URI, as a multi-select gallery would.
        Intent get = shadowOf(selector).getNextStartedActivity();
        Intent picked = new Intent();
        picked.setClipData(ClipData.newRawUri("", Uri.fromFile(photo)));
        shadowOf(selector).receiveResult(get, Activity.RESULT_OK, picked);
        // Results go back innermost first: the selector's result feeds the picker, and the
        // picker's result feeds the form.
        shadowOf(picker).receiveResult(toSelector, shadowOf(selector).getResultCode(), shadowOf(selector).getResultIntent());
        // The picker's result code and intent are read only after it is finishing, when it has set
        // them.
        Backend.until(picker::isFinishing);
        shadowOf(form).receiveResult(toPicker, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /** Taps the first picture of the question's grid: the preview opens once. */
    private void tapOnePicture(int position) {
        // The grid of picked pictures is itself a RecyclerView, so its first cell is tapped like a
        // list row.
        tapRow((RecyclerView) row(position).findViewById(R.id.rv_temp_pics), 0);
        assertEquals(PreviewImageActivity.class.getName(), started(form).getComponent().getClassName());
        // A second started intent here would mean one tap had opened the preview twice.
        assertNull(shadowOf(form).getNextStartedActivity());
    }

    @Test
    public void choosingAFormForAShop() {
        // Shop 1002 has draft 5009 of the second form type, which the later steps continue and
        // then discard.
        FormTypeListActivity types = openTypes("1002");
        RecyclerView rows = (RecyclerView) types.findViewById(R.id.rv_recyclerview);
        String[] names = {"药店分类分级检查表", "药品监督检查笔录", "医疗器械监督检查笔录", "市场监督抽查表", "证照上传"};
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], ((TextView) shown(rows, i).findViewById(R.id.tv_form_name)).getText().toString());
        }

        // The fifth type, 证照上传, opens the upload screen instead of a question form.
        tapRow(rows, 4);
        assertEquals(UploadPvmActivity.class.getName(), started(types).getComponent().getClassName());
        types.findViewById(R.id.tv_check_history).performClick();
        Intent history = started(types);
        assertEquals(FormHistoryByTimeActivity.class.getName(), history.getComponent().getClassName());
        // The history screen gets the shop id it was opened for.
        assertEquals("1002", history.getStringExtra("pharmacy_id"));

        // A type that already has a draft asks whether to continue it or clear it and start again.
        tapRow(rows, 1);
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(Screen.texts(ask).contains(types.getString(R.string.form_has_history_please_select)));
        Screen.withText(ask.getWindow().getDecorView(), types.getString(R.string.form_continue_answer)).performClick();
        openForm(started(types));
        // Continuing opens the existing draft with its saved first answer filled in.
        assertEquals("5009", form.getIntent().getStringExtra("form_id"));
        assertEquals("门店营业场所", ((EditText) row(0).findViewById(R.id.et_answer)).getText().toString());
        tapRow(rows, 1);
        ask = ShadowDialog.getLatestDialog();
        // Clearing deletes draft 5009 on the server before the new form is created.
        Screen.withText(ask.getWindow().getDecorView(), types.getString(R.string.form_clear_and_reanswer)).performClick();
        Intent create = started(types);
        assertEquals(WriteNewFormActivity.class.getName(), create.getComponent().getClassName());
        assertNull(stored(5009));
        WriteNewFormActivity creating = Robolectric.buildActivity(WriteNewFormActivity.class, create).setup().get();
        openForm(started(creating));
        JSONObject created = stored(formId());
        assertEquals("1002", created.getString("pharmacyId"));
        // The new record carries the shop, type 6 for 药品监督检查笔录 and status 0, and its first answer
        // is empty.
        assertEquals(6, created.getIntValue("formType"));
        assertEquals(0, created.getIntValue("status"));
        assertEquals("", ((EditText) row(0).findViewById(R.id.et_answer)).getText().toString());
    }

    @Test
    public void aNewFormIsAnsweredThroughEveryQuestionTypeAndBackKeepsTheDraft() {
        // Shop 1001 has no draft of the first type, so the tap goes straight to creating a form.
        startNew(openTypes("1001"), 0);
        int id = formId();
        assertEquals("门店在岗执业药师人数________  人", question(0));
        fill(0, "2");
        assertEquals("2", answer(0));
        fill(1, "证照齐全，陈列规范");
        // A single choice commits when tapped, so no confirm click follows.
        choose(2, "是");
        fill(3, "3");
        choose(4, "是");
        // A multiple choice needs an explicit confirm, and its row shows the chosen names joined
        // by commas.
        choose(5, "证照公示", "温湿度记录");
        row(5).findViewById(R.id.btn_confirm).performClick();
        assertEquals("证照公示,温湿度记录", answer(5));

        pickPhotoFromGallery(row(6).findViewById(R.id.ll_pick_imgs));
        // The answer stays empty until the picture has been uploaded, after which it holds the URL
        // the server serves the file at.
        Backend.until(() -> !item(6).getAnswer().isEmpty());
        String picture = item(6).getAnswer();
        assertTrue(picture, picture.startsWith("http://127.0.0.1:" + backend.server.port() + "/files/"));
        assertEquals(1, backend.server.calls("org.fda.form.file.base64.upload"));
        tapOnePicture(6);
        // Once confirmed, the picture is shown in the read-only grid rv_answer, loaded by Glide.
        row(6).findViewById(R.id.btn_confirm).performClick();
        RecyclerView confirmed = (RecyclerView) row(6).findViewById(R.id.rv_answer);
        ImageView cell = (ImageView) shown(confirmed, 0).findViewById(R.id.iv_picture);
        Backend.until(() -> cell.getDrawable() instanceof GlideBitmapDrawable);
        // A PicItemModel marked 1 stands for no picture; rebinding the same recycled cell with it
        // must replace the Glide bitmap loaded before.
        PicItemModel noPicture = new PicItemModel();
        noPicture.setMark(1);
        ((WriteFormPicsAnswerAdapter) confirmed.getAdapter()).setData(new ArrayList<>(Arrays.asList(noPicture)));
        // Passes only once the recycled cell, the very same ImageView, is bound at position 0
        // again.
        Backend.until(() -> shown(confirmed, 0).findViewById(R.id.iv_picture) == cell);
        assertFalse(cell.getDrawable() instanceof GlideBitmapDrawable);
        fill(7, "灭火器过期");
        assertEquals("灭火器过期", answer(7));

        // The licence question is answered by scanning a photo of the licence.
        row(8).findViewById(R.id.ll_pick_imgs1).performClick();
        scanLicence();
        assertTrue(((TextView) row(8).findViewById(R.id.tv_answer1)).getText().toString().contains("名称：安康药店"));

        choose(9, "完善");
        choose(10, "规范");
        fill(11, "12");
        // Score row 12 and grade row 13 are filled from the answers once the last scored question
        // is confirmed.
        Backend.until(() -> "97".equals(((TextView) row(12).findViewById(R.id.tv_score_result)).getText().toString()));
        assertEquals("A级（低风险）", answer(13));
        assertEquals(form.getString(R.string.form_is_the_last_que_please_preview),
                ((TextView) row(14).findViewById(R.id.tv_no_more_data)).getText().toString());

        // Going back saves the draft before the screen finishes.
        form.onBackPressed();
        Backend.until(form::isFinishing);
        JSONObject answers = stored(id).getJSONObject("answers");
        assertEquals("2", answers.getString("pharmacistNum"));
        assertEquals("证照齐全，陈列规范", answers.getString("situation"));
        // The store keeps option values, not names: 是 is "1", and 证照公示 with 温湿度记录 is "1,3".
        assertEquals("1", answers.getString("coldChain"));
        assertEquals("3", answers.getString("coldDrugNum"));
        assertEquals("1,3", answers.getString("checkItems"));
        assertEquals(picture, answers.getString("scenePics"));
        assertEquals("灭火器过期", answers.getString("problems"));
        assertTrue(answers.getString("licenceInfo").contains("名称：安康药店"));
        assertEquals("97", answers.getString("totalScore"));
        assertEquals("A级（低风险）", answers.getString("riskGrade"));
        // Leaving by back leaves the form as a draft with status 0.
        assertEquals(0, stored(id).getIntValue("status"));

        FormTypeListActivity types = openTypes("1001");
        tapRow((RecyclerView) types.findViewById(R.id.rv_recyclerview), 0);
        Dialog ask = ShadowDialog.getLatestDialog();
        Screen.withText(ask.getWindow().getDecorView(), types.getString(R.string.form_continue_answer)).performClick();
        openForm(started(types));
        assertEquals("2", ((EditText) row(0).findViewById(R.id.et_answer)).getText().toString());
        // Only the first row is shown on reopening; confirming its kept answer reveals the second,
        // whose saved text is filled in too.
        row(0).findViewById(R.id.btn_confirm).performClick();
        assertEquals("证照齐全，陈列规范", ((EditText) row(1).findViewById(R.id.et_answer)).getText().toString());
    }

    /** The licence question: 相册 → a photo → org.fda.licence.base64.ocr → UploadCardActivity, whose fields come back. */
    private void scanLicence() {
        Backend.until(() -> true);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog offers taking a photo or choosing one from the album.
        assertTrue(Screen.texts(dialog).containsAll(Arrays.asList("拍照", "相册")));
        ((ListView) dialog.findViewById(R.id.lv_select_dialog)).performItemClick(null, 1, 1);
        ShadowActivity.IntentForResult select = shadowOf(form).getNextStartedActivityForResult();
        assertEquals(ImageSelectorActivity.class.getName(), select.intent.getComponent().getClassName());
        ArrayList<String> paths = new ArrayList<>(Arrays.asList(photo.getAbsolutePath()));
        // The selector's result is a list of file paths under result_list rather than a ClipData.
        shadowOf(form).receiveResult(select.intent, Activity.RESULT_OK, new Intent().putExtra("result_list", paths));
        // The chosen photo is expected to reach the licence OCR call exactly once.
        Backend.until(() -> backend.server.calls("org.fda.licence.base64.ocr") == 1);
        ShadowActivity.IntentForResult[] card = new ShadowActivity.IntentForResult[1];
        // Earlier pictures' previews are still on Robolectric's started-for-result stack under the card.
        Backend.until(() -> (card[0] = shadowOf(form).peekNextStartedActivityForResult()) != null
                && !card[0].intent.getComponent().getClassName().equals(PreviewImageActivity.class.getName()));
        assertEquals(UploadCardActivity.class.getName(), card[0].intent.getComponent().getClassName());
        // UploadCardActivity opens with the fields filled from the OCR result.
        UploadCardActivity upload = Robolectric.buildActivity(UploadCardActivity.class, card[0].intent).setup().get();
        assertEquals("仁和堂药店", ((EditText) upload.findViewById(R.id.tv_id_card2)).getText().toString());
        int[] ids = {R.id.tv_id_card1, R.id.tv_id_card2, R.id.tv_id_card3, R.id.tv_id_card4,
                R.id.tv_id_card5, R.id.tv_id_card6, R.id.tv_id_card7, R.id.tv_id_card10};
        String[] values = {"91330100MA27XK0007", "安康药店", "个体工商户", "东湖路7号", "赵六", "30万元", "2020-01-01", "药品零售"};
        // The test overwrites every recognised field, so the values that come back to the form are
        // the edited ones, such as 安康药店.
        for (int i = 0; i < ids.length; i++) {
            ((EditText) upload.findViewById(ids[i])).setText(values[i]);
        }
        SystemClock.sleep(1000);
        upload.findViewById(R.id.tv_commit).performClick();
        // The card screen sets its result once commit succeeds, and finishes.
        Backend.until(upload::isFinishing);
        shadowOf(form).receiveResult(card[0].intent, shadowOf(upload).getResultCode(), shadowOf(upload).getResultIntent());
        JSONArray history = backend.server.store().list("licenceHistory");
        // The newest licence history entry belongs to shop 1001, the shop the form was created
        // for.
        assertEquals("1001", history.getJSONObject(history.size() - 1).getString("pharmacyId"));
    }

    /** The seeded draft 5009 (shop 1002's drug form) as FormTypeListActivity opens it to continue. */
    private void openDraft() {
        // The type, title and save method match what the type list passes when continuing 5009.
        WriteUnFinishedFormActivity.launch(RuntimeEnvironment.getApplication(), "5009", 6, "药品监督检查笔录", "org.fda.form.pharInspectNew.save");
        openForm(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void aFinishedFormIsNotOpenedForAnswering() {
        // Form 5001 is already submitted, so the screen refuses it.
        WriteUnFinishedFormActivity.launch(RuntimeEnvironment.getApplication(), "5001", 1, "药店分类分级检查表", "org.fda.form.pharRiskGrade.save");
        form = Robolectric.buildActivity(WriteUnFinishedFormActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        Backend.until(() -> "表单已提交，不能修改".equals(Screen.toast()));
        // The preview button stays hidden and no question rows are added.
        assertEquals(View.GONE, form.findViewById(R.id.tv_preview).getVisibility());
        assertEquals(0, ((RecyclerView) form.findViewById(R.id.rv_recyclerview)).getAdapter().getItemCount());
    }

    @Test
    public void aDictatedAnswerIsAddedToTheFocusedQuestion() {
        openDraft();
        // Lays out the first row before the adapter is captured, so the later check reads the
        // model that screen had loaded.
        row(0);
        WriteFormAdapter closed = (WriteFormAdapter) list.getAdapter();
        // Destroys the first screen; the draft is then opened again in a new one.
        opened.pause().stop().destroy();
        openDraft();
        assertEquals("门店营业场所", ((EditText) row(0).findViewById(R.id.et_answer)).getText().toString());
        form.findViewById(R.id.tv_asr).performClick();
        Backend.until(() -> ShadowSpeechRecognizer.getLatestSpeechRecognizer() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        Bundle heard = new Bundle();
        heard.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList("东侧仓库")));
        // The recognizer's result is appended to the focused answer's existing text, not put in
        // its place.
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(heard);
        Backend.until(() -> true);
        // The dialog stays up after the result and closes only on 说完了.
        Screen.withText(dialog.getWindow().getDecorView(), "说完了").performClick();
        assertFalse(dialog.isShowing());
        assertEquals("门店营业场所东侧仓库", ((EditText) row(0).findViewById(R.id.et_answer)).getText().toString());
        row(0).findViewById(R.id.btn_confirm).performClick();
        assertEquals("门店营业场所东侧仓库", answer(0));
        // The destroyed screen's adapter still holds the old answer, so the new screen works on
        // its own copy of the items.
        assertEquals("门店营业场所", closed.getItem(0).getAnswer());
    }

    @Test
    public void previewSavesTheDraftAndShowsTheStandInsPage() throws Exception {
        openDraft();
        // Confirms the kept first answer unchanged, so the second question appears.
        row(0).findViewById(R.id.btn_confirm).performClick();
        choose(1, "否");
        assertEquals("否", answer(1));
        form.findViewById(R.id.tv_preview).performClick();
        Intent intent = started(form);
        assertEquals(UnFinishedFormPreviewActivity.class.getName(), intent.getComponent().getClassName());
        // The preview is opened on top of the form, which stays open.
        assertFalse(form.isFinishing());
        // Opening the preview saves the draft first, so 否 is already stored as "0".
        assertEquals("0", stored(5009).getJSONObject("answers").getString("hasPermit"));

        UnFinishedFormPreviewActivity preview = Robolectric.buildActivity(UnFinishedFormPreviewActivity.class, intent).setup().get();
        String url = shadowOf((WebView) preview.findViewById(R.id.webview)).getLastLoadedUrl();
        assertEquals("http://127.0.0.1:" + backend.server.port() + "/form/5009.html", url);
        // A draft's preview does not allow submitting for signature.
        assertFalse(preview.findViewById(R.id.tv_submit_sign).isClickable());
        // Fetches the page the WebView was told to load and checks it names the form, the shop and
        // its draft state.
        String page = new String(Backend.fetch(url), StandardCharsets.UTF_8);
        assertTrue(page.contains("药品监督检查笔录") && page.contains("康宁大药房") && page.contains("草稿"));
        assertTrue(page.contains("门店营业场所") && page.contains("否"));
        // The page leaves out 许可证编号 after 否 was answered.
        assertFalse(page.contains("许可证编号"));
    }

    /** Skips the current question with its 跳过. */
    private void skip(int position) {
        row(position).findViewById(R.id.ll_pass).performClick();
        // The licence row at position 8 shows its answer in tv_answer1 rather than tv_answer.
        assertEquals("已跳过", ((TextView) row(position).findViewById(position == 8 ? R.id.tv_answer1 : R.id.tv_answer)).getText().toString());
    }

    /**
     * A refused confirm shows the message and adds no row, so the count stays at position + 1; for
     * position 5 it stays 6.
     */
    private void confirmRefused(int position, String message) {
        row(position).findViewById(R.id.btn_confirm).performClick();
        assertEquals(message, Screen.toast());
        assertEquals(position + 1, list.getAdapter().getItemCount());
    }

    @Test
    public void eachQuestionTypeChecksItsAnswerAndANoHidesTheQuestionsItControls() {
        startNew(openTypes("1003"), 0);
        // Each refused answer shows its own toast, and the list stays at a single row until a
        // number is given.
        fill(0, "");
        assertEquals("填写内容不能为空", Screen.toast());
        fill(0, "  ");
        assertEquals("填写内容不能为空格或换行！", Screen.toast());
        fill(0, "两人");
        assertEquals("请输入数字", Screen.toast());
        assertEquals(1, list.getAdapter().getItemCount());
        fill(0, "1");
        // Masking with TYPE_MASK_CLASS keeps only the input class, so the second question takes
        // plain text rather than numbers.
        assertEquals(InputType.TYPE_CLASS_TEXT, ((EditText) row(1).findViewById(R.id.et_answer)).getInputType() & InputType.TYPE_MASK_CLASS);
        // 51 characters is one over the 50 allowed for this question.
        char[] tooLong = new char[51];
        Arrays.fill(tooLong, '字');
        fill(1, new String(tooLong));
        assertEquals("答案不能超过50个字", Screen.toast());
        fill(1, "正常");

        // 否 marks questions 3 and 4 as hidden and collapses their rows, so the next question shown
        // is at position 5.
        choose(2, "否");
        assertTrue(item(3).hide && item(4).hide);
        assertEquals(View.GONE, row(3).getVisibility());
        assertEquals(View.GONE, row(4).getVisibility());
        assertEquals("现场检查内容（多选）", question(5));
        confirmRefused(5, "必须选择一项");
        choose(5, "证照公示");
        row(5).findViewById(R.id.btn_confirm).performClick();

        // Picture, text-or-picture and licence questions each refuse an empty confirm with their
        // own message, then accept 跳过.
        confirmRefused(6, "请选择图片");
        skip(6);
        confirmRefused(7, "文字或图片请选填一项");
        skip(7);
        confirmRefused(8, "请上传图片识别或跳过");
        skip(8);
        assertEquals("药品质量管理制度执行情况", question(9));

        form.onBackPressed();
        Backend.until(form::isFinishing);
        JSONObject answers = stored(formId()).getJSONObject("answers");
        assertEquals("0", answers.getString("coldChain"));
        // Hidden and skipped questions leave no key in the stored answers, so getString returns
        // null.
        assertNull(answers.getString("coldDrugNum"));
        assertNull(answers.getString("scenePics"));
        assertEquals("1", answers.getString("checkItems"));
    }

    @Test
    public void theStandInScoresTheAnswersAndScoresAgainWhenOneChanges() {
        startNew(openTypes("1004"), 0);
        fill(0, "1");
        fill(1, "正常");
        choose(2, "否");
        choose(5, "证照公示");
        row(5).findViewById(R.id.btn_confirm).performClick();
        skip(6);
        skip(7);
        skip(8);
        choose(9, "基本完善");
        choose(10, "不规范");
        // The score question accepts only 0 to 15, so 16 is refused.
        fill(11, "16");
        assertEquals("请输入0~15的分数", Screen.toast());
        fill(11, "5");
        Backend.until(() -> "40".equals(((TextView) row(12).findViewById(R.id.tv_score_result)).getText().toString()));
        assertEquals("C级（高风险）", answer(13));

        // 重新作答 reopens an answered question, and changing it recomputes the score and grade.
        row(10).findViewById(R.id.tv_reanswer).performClick();
        choose(10, "规范");
        Backend.until(() -> "75".equals(((TextView) row(12).findViewById(R.id.tv_score_result)).getText().toString()));
        assertEquals("B级（中风险）", answer(13));
        JSONObject answers = stored(formId()).getJSONObject("answers");
        // The stored answers keep both the grade's option value and its text.
        assertEquals("1", answers.getString("riskGrade2"));
        assertEquals("B级（中风险）", answers.getString("riskGrade"));
    }

    @Test
    public void aTextWithNoLengthIsTakenWhateverItsLengthAndAPictureTapOpensOnePreview() {
        // Changes the server's template before the form is created, so the new form is built from
        // the changed questions.
        JSONArray questions = backend.server.store().list("formTemplates").getJSONObject(0).getJSONArray("questions");
        // 现场检查情况 as a type without a layout of its own; it and 发现的问题 with no length (0: no limit).
        questions.getJSONObject(1).fluentPut("type", 5).fluentRemove("length");
        questions.getJSONObject(7).fluentRemove("length");
        startNew(openTypes("1005"), 0);
        fill(0, "1");
        char[] text = new char[120];
        Arrays.fill(text, '字');
        fill(1, new String(text));
        assertEquals(new String(text), answer(1));
        // A type without its own layout still shows a plain-text input.
        assertEquals(InputType.TYPE_CLASS_TEXT, ((EditText) row(1).findViewById(R.id.et_answer)).getInputType() & InputType.TYPE_MASK_CLASS);
        choose(2, "否");
        choose(5, "证照公示");
        row(5).findViewById(R.id.btn_confirm).performClick();
        skip(6);

        pickPhotoFromGallery(row(7).findViewById(R.id.ll_pick_imgs));
        // The picture of a text-or-picture question is kept in imgValue, not in the answer.
        Backend.until(() -> !TextUtils.isEmpty(item(7).imgValue));
        tapOnePicture(7);
        fill(7, new String(text));
        assertEquals(new String(text), answer(7));
        // Confirming text after a picture keeps both the text answer and the one picture.
        assertEquals(1, item(7).getPics().size());
    }

    @Test
    public void theRowOfFailedChecksIsFilledWhenItIsReached() {
        // Gives the second template's second question check 3 and adds a last question flagged
        // checkResult 1.
        JSONArray questions = backend.server.store().list("formTemplates").getJSONObject(1).getJSONArray("questions");
        questions.getJSONObject(1).put("check", 3);
        // JSONObject(true) keeps keys in insertion order, so the added question matches the seeded
        // ones field by field.
        questions.add(new JSONObject(true).fluentPut("id", "207").fluentPut("type", 1).fluentPut("subject", "不合格项")
                .fluentPut("field", "noPassItems").fluentPut("checkResult", 1));
        startNew(openTypes("1005"), 1);
        fill(0, "门店营业场所");
        choose(1, "否");
        choose(3, "储存养护");
        row(3).findViewById(R.id.btn_confirm).performClick();
        skip(4);
        choose(5, "合格");
        // The check result row shows the value 3 and hides its input, because the row is filled in
        // rather than answered.
        assertEquals("不合格项", question(6));
        assertEquals("3", answer(6));
        assertEquals(View.GONE, row(6).findViewById(R.id.ll_input).getVisibility());

        // indexOf uses equals, so index 1 shows that a fresh model is not equal to the answered
        // one.
        assertEquals(1, Arrays.asList(new FormItemQueModel(), item(0)).indexOf(item(0)));
        // equals must also be false for null and for the item's own field value.
        assertFalse(item(0).equals(null) || item(0).equals(item(0).field));
    }
}
