/*
 * Robolectric tests of the inspection-form flow against the Backend rule's server. setUp logs in
 * and answers every question of the seeded draft 5009; openSign walks from the form screen through
 * the preview to the sign screen, and the row, fill, draw and signRow helpers then act on the sign
 * screen's rows. The form, sign and rows fields are set by openSign, so helpers that use them need
 * it called first. History tests open FormHistoryByTimeActivity through openByYear and
 * thisYearsKinds, whose year tabs are checked against YEAR, and tap rows with simulated touches.
 */
package com.ralveno.sunshineshop;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.ralveno.sunshineshop.activity.DrawSignActivity;
import com.ralveno.sunshineshop.activity.FinishedFormPreviewActivity;
import com.ralveno.sunshineshop.activity.FormHistoryListActivity;
import com.ralveno.sunshineshop.activity.FormSignActivity;
import com.ralveno.sunshineshop.activity.MainActivity;
import com.ralveno.sunshineshop.activity.UnFinishedFormPreviewActivity;
import com.ralveno.sunshineshop.activity.WriteUnFinishedFormActivity;
import com.ralveno.sunshineshop.adapter.FormSignAdapter;
import com.ralveno.sunshineshop.update.FormHistoryByTimeActivity;
import com.ralveno.sunshineshop.update.FromHistoryByTimeFragment;
import com.soldaren.commons.utils.EasyFragmentAdapter;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.time.Year;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Inspection forms: sign, submit, and the shop's history by year and by form kind. */
@RunWith(RobolectricTestRunner.class)
public class SignTest {
    /**
     * The current year as text; history tabs and stored finish times are checked against it, so
     * the expectations follow the clock rather than a fixed year.
     */
    private static final String YEAR = String.valueOf(Year.now().getValue());

    @Rule
    public Backend backend = new Backend();

    private WriteUnFinishedFormActivity form;
    private FormSignActivity sign;
    private RecyclerView rows;

    @Before
    public void setUp() {
        // Every test in this class runs as this account.
        backend.loginAs("13800000003");
        // The seeded draft 5009 (shop 1002's drug record) with every question answered.
        backend.server.store().find("forms", "id", 5009).getJSONObject("answers")
                .fluentPut("permitNo", "浙CA5710002").fluentPut("checkItems", "1,2").fluentPut("result", "1");
    }

    /**
     * Waits for the next intent the activity started; Robolectric removes an intent from its queue
     * once it is read, so the assignment inside the condition keeps the one non-null result.
     */
    private static Intent started(final Activity activity) {
        final Intent[] next = new Intent[1];
        Backend.until(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /**
     * Waits until the adapter has the position, scrolls to it, then waits until the layout manager
     * holds a view for it, and returns that row view.
     */
    private static View shown(final RecyclerView list, final int position) {
        Backend.until(() -> list.getAdapter().getItemCount() > position);
        list.scrollToPosition(position);
        Backend.until(() -> list.getLayoutManager().findViewByPosition(position) != null);
        return list.getLayoutManager().findViewByPosition(position);
    }

    private static void tap(RecyclerView list, int position) {
        View row = shown(list, position);
        SystemClock.sleep(1000);
        // A down and an up at the row's centre, 50 ms apart and in list coordinates, so the list's
        // own touch handling sees a tap instead of a performClick on the row.
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** The draft's form screen → 预览 → the preview → 签字提交 → the sign screen with its first row. */
    private UnFinishedFormPreviewActivity openSign() {
        // Launches draft 5009 with type 6 and the save method name; the intent is taken from the
        // application's shadow and built into the form screen.
        WriteUnFinishedFormActivity.launch(RuntimeEnvironment.getApplication(), "5009", 6, "药品监督检查笔录", "org.fda.form.pharInspectNew.save");
        form = Robolectric.buildActivity(WriteUnFinishedFormActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        RecyclerView questions = (RecyclerView) form.findViewById(R.id.rv_recyclerview);
        // Preview is tapped only once the questions have loaded.
        Backend.until(() -> questions.getAdapter().getItemCount() > 0);
        form.findViewById(R.id.tv_preview).performClick();
        UnFinishedFormPreviewActivity preview = Robolectric.buildActivity(UnFinishedFormPreviewActivity.class, started(form)).setup().get();
        // With every question answered in setUp, the preview's sign button is expected to be
        // clickable.
        assertTrue(preview.findViewById(R.id.tv_submit_sign).isClickable());
        preview.findViewById(R.id.tv_submit_sign).performClick();
        Intent intent = started(preview);
        assertEquals(FormSignActivity.class.getName(), intent.getComponent().getClassName());
        sign = Robolectric.buildActivity(FormSignActivity.class, intent).setup().get();
        rows = (RecyclerView) sign.findViewById(R.id.rv_recyclerview);
        // The sign screen starts with one row; later rows appear as earlier ones are confirmed,
        // signed or skipped.
        Backend.until(() -> rows.getAdapter().getItemCount() == 1);
        return preview;
    }

    /**
     * Each call goes through shown again, because the RecyclerView may rebind its row views
     * whenever rows are added.
     */
    private View row(int position) {
        return shown(rows, position);
    }

    private String question(int position) {
        return ((TextView) row(position).findViewById(R.id.tv_question)).getText().toString();
    }

    /**
     * Types the answer, then confirms it; confirming is what adds the next row.
     */
    private void fill(int position, String text) {
        ((EditText) row(position).findViewById(R.id.et_answer)).setText(text);
        row(position).findViewById(R.id.btn_confirm).performClick();
    }

    /** DrawSignActivity as the sign screen started it: strokes drawn (if any), 完成 tapped. */
    private DrawSignActivity draw(boolean stroke) {
        // The sign screen must have started DrawSignActivity for a result with formid 5009; the
        // draw screen is built from that same request.
        ShadowActivity.IntentForResult request = shadowOf(sign).getNextStartedActivityForResult();
        assertEquals(DrawSignActivity.class.getName(), request.intent.getComponent().getClassName());
        assertEquals(5009, request.intent.getIntExtra("formid", 0));
        DrawSignActivity draw = Robolectric.buildActivity(DrawSignActivity.class, request.intent).setup().get();
        View pad = draw.findViewById(R.id.dsv_sign);
        // Strokes are sent only once the pad has been laid out with a width.
        Backend.until(() -> pad.getWidth() > 0);
        if (stroke) {
            // One stroke: down, two moves and up, within 60 ms.
            long now = SystemClock.uptimeMillis();
            pad.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 30, 40, 0));
            pad.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_MOVE, 80, 90, 0));
            pad.dispatchTouchEvent(MotionEvent.obtain(now, now + 40, MotionEvent.ACTION_MOVE, 140, 60, 0));
            pad.dispatchTouchEvent(MotionEvent.obtain(now, now + 60, MotionEvent.ACTION_UP, 180, 100, 0));
        }
        draw.findViewById(R.id.tv_finish).performClick();
        // Only after a stroke is the draw screen expected to finish; its result code and intent
        // are handed to the sign screen by hand, since separately built Robolectric activities do
        // not pass results to each other. With no stroke nothing is delivered.
        if (stroke) {
            Backend.until(draw::isFinishing);
            shadowOf(sign).receiveResult(request.intent, shadowOf(draw).getResultCode(), shadowOf(draw).getResultIntent());
        }
        return draw;
    }

    private void signRow(int position) {
        row(position).findViewById(R.id.tv_to_sign).performClick();
        draw(true);
    }

    /**
     * Number of cells in the row's temporary signature grid.
     */
    private int signCells(int position) {
        return ((RecyclerView) row(position).findViewById(R.id.rv_temp_signs)).getAdapter().getItemCount();
    }

    /**
     * Launches the by-year history for a shop with an empty second argument, then waits for either
     * the no-data view or a pager adapter, so it serves shops both with and without forms.
     */
    private static FormHistoryByTimeActivity openByYear(String pharmacyId) {
        FormHistoryByTimeActivity.launch(RuntimeEnvironment.getApplication(), pharmacyId, "");
        FormHistoryByTimeActivity byYear = Robolectric.buildActivity(FormHistoryByTimeActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        Backend.until(() -> byYear.findViewById(R.id.ll_nodata).getVisibility() == View.VISIBLE
                || ((ViewPager) byYear.findViewById(R.id.vp_viewpager)).getAdapter() != null);
        return byYear;
    }

    /** The tabs are this year and last year; this year's rows (one per form kind). */
    private static RecyclerView thisYearsKinds(FormHistoryByTimeActivity byYear) {
        // Exactly two tabs are expected: the current year first, the previous year second.
        ViewPager pager = (ViewPager) byYear.findViewById(R.id.vp_viewpager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(Arrays.asList(YEAR, String.valueOf(Year.now().getValue() - 1)),
                Arrays.asList(pager.getAdapter().getPageTitle(0).toString(), pager.getAdapter().getPageTitle(1).toString()));
        // The first page's fragment, taken from the pager's adapter; its list holds one row per
        // form kind.
        FromHistoryByTimeFragment thisYear = (FromHistoryByTimeFragment) ((EasyFragmentAdapter) pager.getAdapter()).getItem(0);
        return (RecyclerView) thisYear.getView().findViewById(R.id.rv_recyclerview3);
    }

    @Test
    public void aFilledFormIsSignedSubmittedAndThenShownAsFinishedInTheShopsHistory() throws Exception {
        // The main screen's drug counter starts at one checked form and must reach two after this
        // form is submitted.
        HomeTest.locate();
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView drugChecked = (TextView) home.findViewById(R.id.tv_drug_checked_num);
        Backend.until(() -> "已检查 1".equals(drugChecked.getText().toString()));

        UnFinishedFormPreviewActivity preview = openSign();
        assertEquals("检查意见", question(0));
        fill(0, "证照齐全，记录完整");
        assertEquals("检查人员签名", question(1));
        signRow(1);
        // Signing the inspector row uploads one image; the grid then holds 2 cells, and the row is
        // confirmed by hand.
        assertEquals(1, backend.server.calls("org.fda.form.file.base64.upload"));
        assertEquals(2, signCells(1));
        row(1).findViewById(R.id.btn_confirm).performClick();
        assertEquals("被检查单位负责人签名", question(2));
        signRow(2);
        // The shop signature row needs no confirm: after one signature it shows a single image,
        // loaded by Glide, and the witness row appears.
        ImageView shopSign = (ImageView) row(2).findViewById(R.id.iv_single_sign);
        assertEquals(View.VISIBLE, shopSign.getVisibility());
        Backend.waitFor(() -> shopSign.getDrawable() instanceof GlideBitmapDrawable);
        assertEquals("见证人", question(3));
        // Skipping the witness adds the remaining rows, for 7 in all.
        row(3).findViewById(R.id.ll_pass).performClick();
        assertEquals(7, rows.getAdapter().getItemCount());

        // Submit asks in a dialog; confirming finishes the sign, preview and form screens and
        // shows the success toast.
        sign.findViewById(R.id.tv_submit).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(Screen.texts(ask).contains("确定提交该检查表吗？"));
        Screen.withText(ask.getWindow().getDecorView(), "确定").performClick();
        Backend.until(sign::isFinishing);
        assertEquals("提交成功", Screen.toast());
        assertTrue(preview.isFinishing() && form.isFinishing());
        // The stored form has status 1, a finish time in this year, the result text for the answer
        // "1" set in setUp, and file URLs for both signatures; the skipped witness leaves no
        // witnessSign key.
        JSONObject stored = backend.server.store().find("forms", "id", 5009);
        assertEquals(1, stored.getIntValue("status"));
        assertTrue(stored.getString("finishTime").startsWith(YEAR));
        assertEquals("合格", stored.getString("result"));
        JSONObject answers = stored.getJSONObject("answers");
        assertEquals("证照齐全，记录完整", answers.getString("opinion"));
        assertTrue(answers.getString("inspectorSigns").matches("http://127\\.0\\.0\\.1:\\d+/files/\\w+\\.jpg"));
        assertTrue(answers.getString("shopSign").matches("http://127\\.0\\.0\\.1:\\d+/files/\\w+\\.jpg"));
        assertFalse(answers.containsKey("witnessSign"));
        Backend.until(() -> "已检查 2".equals(drugChecked.getText().toString()));

        // Shop 1002's history now lists the drug form kind with one form, timed at the stored
        // finish time.
        FormHistoryByTimeActivity byYear = openByYear("1002");
        RecyclerView kinds = thisYearsKinds(byYear);
        assertEquals(Arrays.asList("药品监督检查笔录", "1份", "检查时间：" + stored.getString("finishTime")), Screen.texts(shown(kinds, 0)));
        tap(kinds, 0);
        Intent list = started(byYear);
        // Tapping the kind opens the form list with form_type 2.
        assertEquals(2, list.getIntExtra("form_type", 0));
        FormHistoryListActivity history = Robolectric.buildActivity(FormHistoryListActivity.class, list).setup().get();
        RecyclerView forms = (RecyclerView) history.findViewById(R.id.rv_recyclerview);
        assertTrue(Screen.texts(shown(forms, 0)).contains("已完成"));
        tap(forms, 0);
        Intent page = started(history);
        assertEquals(FinishedFormPreviewActivity.class.getName(), page.getComponent().getClassName());
        FinishedFormPreviewActivity finished = Robolectric.buildActivity(FinishedFormPreviewActivity.class, page).setup().get();
        // The finished preview loads the server's page for form 5009; fetching it checks that the
        // page holds the status, the opinion and the shop signature URL.
        String url = shadowOf((WebView) finished.findViewById(R.id.webview)).getLastLoadedUrl();
        assertEquals("http://127.0.0.1:" + backend.server.port() + "/form/5009.html", url);
        String html = new String(Backend.fetch(url), StandardCharsets.UTF_8);
        assertTrue(html.contains("已完成") && html.contains("证照齐全，记录完整") && html.contains(answers.getString("shopSign")));
    }

    /**
     * A stored form for shop 1005; finishTime is set only when status is 1, so a draft has an
     * empty one. JSONObject(true) keeps keys in insertion order.
     */
    private static JSONObject form(int id, int formType, String formName, int status, String time) {
        return new JSONObject(true).fluentPut("id", id).fluentPut("pharmacyId", "1005").fluentPut("formType", formType)
                .fluentPut("formName", formName).fluentPut("status", status).fluentPut("createTime", time)
                .fluentPut("finishTime", status == 1 ? time : "").fluentPut("answers", new JSONObject()).fluentPut("result", "");
    }

    @Test
    public void theHistoryPagesAYearsFormsOfAKindFiltersByKindAndOpensADraftForAnswering() {
        JSONArray forms = backend.server.store().list("forms");
        // Seeds 21 finished drug forms dated the 1st to the 21st of January this year, one open
        // market form this December and one finished market form last year, which must not count
        // in this year's tab.
        for (int day = 1; day <= 21; day++) {
            forms.add(form(7000 + day, 6, "药品监督检查笔录", 1, String.format("%s-01-%02d 09:00:00", YEAR, day)));
        }
        forms.add(form(7100, 4, "市场监督抽查表", 0, YEAR + "-12-01 09:00:00"));
        forms.add(form(7101, 4, "市场监督抽查表", 1, (Integer.parseInt(YEAR) - 1) + "-06-01 09:00:00"));

        FormHistoryByTimeActivity byYear = openByYear("1005");
        RecyclerView kinds = thisYearsKinds(byYear);
        // Each kind row shows its form count and latest time: 21 forms up to January 21, then the
        // single market form.
        assertEquals(Arrays.asList("药品监督检查笔录", "21份", "检查时间：" + YEAR + "-01-21 09:00:00"), Screen.texts(shown(kinds, 0)));
        assertEquals(Arrays.asList("市场监督抽查表", "1份", "检查时间：" + YEAR + "-12-01 09:00:00"), Screen.texts(shown(kinds, 1)));
        tap(kinds, 0);
        ActivityController<FormHistoryListActivity> historyScreen = Robolectric.buildActivity(FormHistoryListActivity.class, started(byYear)).setup();
        FormHistoryListActivity history = historyScreen.get();
        RecyclerView list = (RecyclerView) history.findViewById(R.id.rv_recyclerview);
        // The first page shows 20 forms plus one extra adapter item; scrolling far down loads the
        // 21st form.
        Backend.until(() -> list.getAdapter().getItemCount() == 20 + 1);
        assertEquals(Arrays.asList("药品监督检查笔录", "已完成", "检查时间：" + YEAR + "-01-21 09:00:00"), Screen.texts(shown(list, 0)));
        list.scrollBy(0, 100000);
        Backend.until(() -> list.getAdapter().getItemCount() == 21 + 1);

        history.findViewById(R.id.tv_show_popwindow).performClick();
        Backend.until(() -> ShadowDialog.getLatestDialog() != null && Screen.texts(ShadowDialog.getLatestDialog()).contains("笔录类型"));
        // The menu entry is picked by its own label; the filter must leave only draft 7100, since
        // last year's 7101 is outside this list, plus the extra item.
        HomeTest.choose(ShadowDialog.getLatestDialog(), "市场监督抽检表");
        Backend.until(() -> Screen.texts(shown(list, 0)).contains("未完成"));
        assertEquals(1 + 1, list.getAdapter().getItemCount());
        assertEquals("市场监督抽查表", ((TextView) shown(list, 0).findViewById(R.id.tv_table_name)).getText().toString());
        // Tapping a draft opens WriteUnFinishedFormActivity with form_id "7100" rather than a
        // preview.
        tap(list, 0);
        Intent draft = started(history);
        assertEquals(WriteUnFinishedFormActivity.class.getName(), draft.getComponent().getClassName());
        assertEquals("7100", draft.getStringExtra("form_id"));
        // The filter dialog is left showing when the screen is recreated; the recreated screen
        // reloads from its intent and shows a full first page again.
        history.findViewById(R.id.tv_show_popwindow).performClick();
        Backend.until(() -> ShadowDialog.getLatestDialog().isShowing() && Screen.texts(ShadowDialog.getLatestDialog()).contains("笔录类型"));
        historyScreen.recreate();
        RecyclerView recreated = (RecyclerView) historyScreen.get().findViewById(R.id.rv_recyclerview);
        Backend.until(() -> recreated.getAdapter().getItemCount() == 20 + 1);

        // Shop 1020 has no forms, so the no-data view shows and the data view is gone.
        FormHistoryByTimeActivity none = openByYear("1020");
        assertEquals(View.VISIBLE, none.findViewById(R.id.ll_nodata).getVisibility());
        assertEquals(View.GONE, none.findViewById(R.id.ll_data).getVisibility());
    }

    @Test
    public void eachRowMustBeAnsweredOrSkippedSignaturesAreDrawnUpToMaxTimesAndAWitnessSkipsHisDetails() {
        // 检查意见 with no length (0: no limit).
        backend.server.store().list("formTemplates").getJSONObject(1).getJSONArray("signs").getJSONObject(0).remove("length");
        // The opinion row now has no length limit, so all 120 characters must be kept.
        openSign();
        // Submitting while rows are unanswered only shows a toast.
        sign.findViewById(R.id.tv_submit).performClick();
        assertEquals("请回答全部问题", Screen.toast());
        char[] opinion = new char[120];
        Arrays.fill(opinion, '改');
        fill(0, new String(opinion));
        assertEquals(new String(opinion), ((TextView) row(0).findViewById(R.id.tv_answer)).getText().toString());

        // Confirming the signature row before anything is drawn is refused with a toast.
        row(1).findViewById(R.id.btn_confirm).performClick();
        assertEquals("请填写签名", Screen.toast());
        row(1).findViewById(R.id.tv_to_sign).performClick();
        // Finishing with no strokes keeps the draw screen open with a toast.
        DrawSignActivity empty = draw(false);
        assertEquals("请签名", Screen.toast());
        assertFalse(empty.isFinishing());
        // After one signature the grid shows 2 cells, and tapping cell 1 draws a second; at two
        // signatures no further draw screen has been started, the grid still holds 2 cells and the
        // answer has two comma-separated values.
        signRow(1);
        tap((RecyclerView) row(1).findViewById(R.id.rv_temp_signs), 1);
        draw(true);
        ShadowActivity.IntentForResult again = shadowOf(sign).getNextStartedActivityForResult();
        assertFalse(again != null && DrawSignActivity.class.getName().equals(again.intent.getComponent().getClassName()));
        assertEquals(2, signCells(1));
        FormSignAdapter adapter = (FormSignAdapter) rows.getAdapter();
        assertEquals(2, adapter.getItem(1).getAnswer().split(",").length);
        row(1).findViewById(R.id.btn_confirm).performClick();
        signRow(2);
        // The shop signature is kept as a local file while the sign screen is open.
        File drawn = new File(adapter.getItem(2).getSignLocalPic());
        assertTrue(drawn.exists());

        // Skipping the witness also marks its ID-number and phone rows as skipped and reaches the
        // closing row.
        row(3).findViewById(R.id.ll_pass).performClick();
        assertEquals("见证人身份证号", question(4));
        assertEquals("已跳过", ((TextView) row(4).findViewById(R.id.tv_answer)).getText().toString());
        assertEquals("见证人联系电话", question(5));
        assertEquals("已跳过", ((TextView) row(5).findViewById(R.id.tv_answer)).getText().toString());
        assertEquals("已是最后一题，请签字确认", ((TextView) row(6).findViewById(R.id.tv_no_more_data)).getText().toString());
        assertEquals(7, adapter.getItemCount());

        // Leaving without submitting finishes the sign screen and deletes the drawn file; the save
        // method has still been called only once.
        sign.onBackPressed();
        assertTrue(sign.isFinishing());
        assertFalse(drawn.exists());
        assertEquals(1, backend.server.calls("org.fda.form.pharInspectNew.save"));
    }
}
