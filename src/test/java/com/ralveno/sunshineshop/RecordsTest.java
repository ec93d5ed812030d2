/*
 * Exercises the statute search, year-report review and device sale-record screens. rows, column
 * and row read list content by binding each adapter position into a fresh holder, so they do not
 * depend on what is laid out on screen. started and open move to the next screen from the intent
 * the previous one recorded. Tests change backend.server.store() to build their cases: extra
 * statutes, an unreadable entry and a field with its length limit removed. Afterwards they check
 * stored values and call counts.
 */
package com.ralveno.sunshineshop;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ralveno.sunshineshop.activity.LawsAndRegulationsDetailActivity;
import com.ralveno.sunshineshop.activity.LawsAndRegulationsListActivity;
import com.ralveno.sunshineshop.activity.RecordSearchListActivity;
import com.ralveno.sunshineshop.activity.SellRecordInfoActivity;
import com.ralveno.sunshineshop.activity.SellRecordListActivity;
import com.ralveno.sunshineshop.activity.YearReportDetailActivity;
import com.ralveno.sunshineshop.activity.YearReportListActivity;
import com.ralveno.sunshineshop.adapter.YearReportDetailAdapter;
import com.soldaren.view.RoundBackgroundColorSpan;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Laws, year reports and device sale records, from their screens against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RecordsTest {

    @Rule
    public Backend backend = new Backend();

    @Before
    public void login() {
        backend.loginAs("13800000003");
    }

    /** Each row of the list (the load-more footer left out), bound through the list's own adapter. */
    static List<View> rows(RecyclerView list) {
        List<View> out = new ArrayList<>();
        RecyclerView.Adapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (adapter.getItemViewType(i) != Integer.MIN_VALUE) {
                RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
                adapter.bindViewHolder(holder, i);
                out.add(holder.itemView);
            }
        }
        return out;
    }

    /**
     * Every bound row must contain a TextView with the given id, or this throws.
     */
    static List<String> column(RecyclerView list, int id) {
        List<String> out = new ArrayList<>();
        for (View row : rows(list)) {
            out.add(((TextView) row.findViewById(id)).getText().toString());
        }
        return out;
    }

    /**
     * Returns the first bound row whose TextView with the given id reads exactly text, and fails
     * the test with the text if no row does.
     */
    static View row(RecyclerView list, int id, String text) {
        for (View row : rows(list)) {
            if (text.equals(((TextView) row.findViewById(id)).getText().toString())) {
                return row;
            }
        }
        throw new AssertionError("no row " + text);
    }

    static RecyclerView list(Activity activity) {
        return (RecyclerView) activity.findViewById(R.id.rv_recyclerview);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    static Intent started(final Activity activity) {
        final Intent[] next = new Intent[1];
        Backend.until(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * True only when the text has exactly one RoundBackgroundColorSpan and its first
     * ForegroundColorSpan covers exactly the keyword. For example, 药品管理 with a mark on 0..2 and
     * the keyword 药品 gives true.
     */
    static boolean highlighted(TextView view, String keyword) {
        Spanned text = (Spanned) view.getText();
        int label = text.getSpans(0, text.length(), RoundBackgroundColorSpan.class).length;
        ForegroundColorSpan[] marks = text.getSpans(0, text.length(), ForegroundColorSpan.class);
        return label == 1 && marks.length > 0 && keyword.equals(text.subSequence(text.getSpanStart(marks[0]), text.getSpanEnd(marks[0])).toString());
    }

    @Test
    public void keywordSearchFindsTheMatchingStatutesPageByPageAndOneOpens() {
        LawsAndRegulationsListActivity laws = Robolectric.buildActivity(LawsAndRegulationsListActivity.class).setup().get();
        final RecyclerView list = list(laws);
        // The unfiltered first page holds 10 rows.
        Backend.until(() -> rows(list).size() == 10);
        type(laws.getWindow().getDecorView(), R.id.et_edit_content, "药品");
        laws.findViewById(R.id.search).performClick();
        Backend.until(() -> highlighted((TextView) rows(list).get(0).findViewById(R.id.illegalActivities), "药品"));

        // Scrolling past the end loads the next page of matches, reaching 12 rows in all. The
        // three statute.search calls match the initial list, the keyword search and this page.
        list.scrollBy(0, 100000);
        Backend.until(() -> rows(list).size() == 12);
        assertEquals(3, backend.server.calls("org.fda.statute.search"));
        for (View row : rows(list)) {
            String cause = ((TextView) row.findViewById(R.id.cause)).getText().toString();
            String acts = ((TextView) row.findViewById(R.id.illegalActivities)).getText().toString();
            // The keyword is expected to be marked in the cause when the cause contains it, and
            // otherwise in illegalActivities.
            assertTrue(cause + acts, highlighted((TextView) row.findViewById(cause.contains("药品") ? R.id.cause : R.id.illegalActivities), "药品"));
        }
        assertFalse(column(list, R.id.cause).toString().contains("医疗器械"));

        rows(list).get(1).findViewById(R.id.seeDetail).performClick();
        final LawsAndRegulationsDetailActivity law = open(LawsAndRegulationsDetailActivity.class, started(laws));
        Backend.until(() -> "销售劣药".equals(text(law, R.id.cause)));
        assertEquals("《药品管理法》", text(law, R.id.punishBasisLaw));
        assertEquals("第一百一十七条", text(law, R.id.punishBasisStatute));
        assertEquals("较重", text(law, R.id.basisGrade));
        // The detail for the second match lists two sub-entries.
        assertEquals(2, ((LinearLayout) law.findViewById(R.id.subLayout)).getChildCount());

        list.scrollToPosition(0);
        // An empty keyword restores the unfiltered 10-row first page.
        type(laws.getWindow().getDecorView(), R.id.et_edit_content, "");
        laws.findViewById(R.id.search).performClick();
        Backend.until(() -> rows(list).size() == 10);
        JSONArray statutes = backend.server.store().list("statutes");
        // A plain string among the statute objects makes the next page request fail with the
        // server-error toast.
        statutes.add("unreadable");
        list.scrollBy(0, 100000);
        Backend.until(() -> "服务器内部错误".equals(Screen.toast()));
        statutes.remove("unreadable");
        // The short upward scroll means the following scroll to the bottom moves the list again
        // and retries the page, which then loads to 15 rows.
        list.scrollBy(0, -10);
        list.scrollBy(0, 100000);
        Backend.until(() -> rows(list).size() == 15);
    }

    @Test
    public void aKeywordThatStartsTheLabelOrIsAnXIsHighlightedInTheText() {
        JSONArray statutes = backend.server.store().list("statutes");
        // The two extra statutes each contain one keyword, so each search returns a single row.
        statutes.add(new JSONObject().fluentPut("id", "16").fluentPut("cause", "发布违法药品广告").fluentPut("illegalActivities", "在经营场所发布违法药品广告"));
        statutes.add(new JSONObject().fluentPut("id", "17").fluentPut("cause", "经营未备案的X射线设备").fluentPut("illegalActivities", "经营X射线诊断设备未备案"));
        LawsAndRegulationsListActivity laws = Robolectric.buildActivity(LawsAndRegulationsListActivity.class).setup().get();
        final RecyclerView list = list(laws);
        Backend.until(() -> rows(list).size() == 10);
        for (final String keyword : new String[] {"违法", "X"}) {
            type(laws.getWindow().getDecorView(), R.id.et_edit_content, keyword);
            laws.findViewById(R.id.search).performClick();
            Backend.until(() -> rows(list).size() == 1 && column(list, R.id.cause).get(0).contains(keyword));
            Spanned acts = (Spanned) ((TextView) rows(list).get(0).findViewById(R.id.illegalActivities)).getText();
            List<Integer> marked = new ArrayList<>();
            for (ForegroundColorSpan mark : acts.getSpans(0, acts.length(), ForegroundColorSpan.class)) {
                marked.add(acts.getSpanStart(mark));
            }
            // A mark must start where the keyword last occurs in illegalActivities. For example,
            // 违法 in 在经营场所发布违法药品广告 starts at 7, and X in 经营X射线诊断设备未备案 starts at 2.
            assertTrue(acts + " " + marked, marked.contains(acts.toString().lastIndexOf(keyword)));
        }
    }

    @Test
    public void pendingYearReportsAreRejectedWithAReasonOrPassedAndTheListReloads() {
        // Removes the length attribute from the remark field's form entry, leaving that field
        // without a character limit.
        backend.server.store().find("yearReportForm", "field", "remark").remove("length");
        YearReportListActivity reports = Robolectric.buildActivity(YearReportListActivity.class).setup().get();
        final RecyclerView list = list(reports);
        // Eight reports are listed, and 仁和堂药店 is pending.
        Backend.until(() -> rows(list).size() == 8);
        assertEquals("待审核", ((TextView) row(list, R.id.tv_drugname, "仁和堂药店").findViewById(R.id.tv_status)).getText().toString());

        row(list, R.id.tv_drugname, "仁和堂药店").performClick();
        final YearReportDetailActivity detail = open(YearReportDetailActivity.class, started(reports));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.ll_pass).getVisibility());
        // The pending detail shows the pass and reject bar and nine fields, with the name
        // disabled.
        Backend.until(() -> rows(list(detail)).size() == 9);
        EditText name = (EditText) rows(list(detail)).get(0).findViewById(R.id.et_edit);
        assertEquals("仁和堂药店", name.getText().toString());
        assertFalse(name.isEnabled());
        // 执业药师人数 (at most 3 characters) and then 年度经营情况说明 (no limit) in one recycled field.
        YearReportDetailAdapter fields = (YearReportDetailAdapter) list(detail).getAdapter();
        // One holder is bound at position 2 and then rebound at 8; it must end up showing the
        // remark text, so nothing from the first binding carries over.
        RecyclerView.ViewHolder field = fields.createViewHolder(list(detail), fields.getItemViewType(2));
        fields.bindViewHolder(field, 2);
        fields.bindViewHolder(field, 8);
        assertEquals("全年经营正常，无质量事故。", ((EditText) field.itemView.findViewById(R.id.et_edit)).getText().toString());
        // A second adapter built with false over the same list binds the remark with a plain text
        // input class.
        YearReportDetailAdapter editing = new YearReportDetailAdapter(detail, false);
        editing.setData(fields.getList());
        RecyclerView.ViewHolder remark = editing.createViewHolder(list(detail), editing.getItemViewType(8));
        editing.bindViewHolder(remark, 8);
        assertEquals(InputType.TYPE_CLASS_TEXT, ((EditText) remark.itemView.findViewById(R.id.et_edit)).getInputType() & InputType.TYPE_MASK_CLASS);

        detail.findViewById(R.id.tv_nopass).performClick();
        Dialog reason = ShadowDialog.getLatestDialog();
        type(reason.getWindow().getDecorView(), R.id.et_reason, "营业面积与登记信息不符");
        // Submitting a reason closes the detail. The list reloads to show 未通过, and the store
        // records status 2 with the comment.
        reason.findViewById(R.id.tv_submit).performClick();
        Backend.until(() -> detail.isFinishing());
        assertEquals("操作成功", Screen.toast());
        Backend.until(() -> "未通过".equals(((TextView) row(list, R.id.tv_drugname, "仁和堂药店").findViewById(R.id.tv_status)).getText().toString()));
        JSONObject stored = backend.server.store().find("yearReports", "pharmacyName", "仁和堂药店");
        assertEquals(2, stored.getIntValue("reportStatus"));
        assertEquals("营业面积与登记信息不符", stored.getString("comment"));

        row(list, R.id.tv_drugname, "康宁大药房").performClick();
        final YearReportDetailActivity second = open(YearReportDetailActivity.class, started(reports));
        // Passing needs no reason; the report becomes 已审核 with stored status 1.
        second.findViewById(R.id.tv_pass).performClick();
        Backend.until(() -> second.isFinishing());
        Backend.until(() -> "已审核".equals(((TextView) row(list, R.id.tv_drugname, "康宁大药房").findViewById(R.id.tv_status)).getText().toString()));
        assertEquals(1, backend.server.store().find("yearReports", "pharmacyName", "康宁大药房").getIntValue("reportStatus"));
    }

    @Test
    public void aSaleRecordSavedThisMonthIsListedUnderItFoundBySearchAndOpensReadOnly() {
        SellRecordInfoActivity form = Robolectric.buildActivity(SellRecordInfoActivity.class).setup().get();
        View root = form.getWindow().getDecorView();
        type(root, R.id.tv_id_cord1, "春晖药店");
        type(root, R.id.tv_id_cord2, "压缩式雾化器");
        type(root, R.id.tv_id_cord3, "华瑞电子医疗设备有限公司");
        type(root, R.id.tv_id_cord4, "浙械注准20262080999");
        type(root, R.id.tv_id_cord5, "春晖社区卫生服务站");
        form.findViewById(R.id.tv_commit).performClick();
        // All five fields are filled, so the save goes through and the form closes with the 保存成功
        // toast.
        Backend.until(() -> form.isFinishing());
        assertEquals("保存成功", Screen.toast());

        SellRecordListActivity records = Robolectric.buildActivity(SellRecordListActivity.class).setup().get();
        final RecyclerView list = list(records);
        assertEquals(YearMonth.now().format(DateTimeFormatter.ofPattern("yyyy年MM月")), text(records, R.id.tv_mouth));
        // The current month lists the new record before the existing one.
        Backend.until(() -> column(list, R.id.tv_name).equals(Arrays.asList("春晖药店", "仁和堂药店")));

        final YearMonth last = YearMonth.now().minusMonths(1);
        records.findViewById(R.id.select_mouth).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        NumberPicker year = (NumberPicker) picker.findViewById(R.id.np_date_picker_year);
        int shown = year.getValue();
        year.setValue(last.getYear());
        // NumberPicker.setValue does not fire the change listener, so the year listener is called
        // by hand with the old and new year; the month is only set.
        shadowOf(year).getOnValueChangeListener().onValueChange(year, shown, last.getYear());
        ((NumberPicker) picker.findViewById(R.id.np_date_picker_month)).setValue(last.getMonthValue());
        picker.findViewById(R.id.tv_date_picker_confirm).performClick();
        Backend.until(() -> column(list, R.id.tv_name).equals(Arrays.asList("百草堂药店", "康宁大药房")));
        assertEquals(last.format(DateTimeFormatter.ofPattern("yyyy年MM月")), text(records, R.id.tv_mouth));

        records.findViewById(R.id.ll_search).performClick();
        RecordSearchListActivity search = open(RecordSearchListActivity.class, started(records));
        final RecyclerView found = list(search);
        type(search.getWindow().getDecorView(), R.id.et_edit_content, "雾化器");
        search.findViewById(R.id.search).performClick();
        // Searching 雾化器 gives a month header, shown as YearMonth.toString() (yyyy-MM), followed by
        // the matching record.
        Backend.until(() -> rows(found).size() == 2);
        assertEquals(YearMonth.now().toString(), ((TextView) rows(found).get(0).findViewById(R.id.tv_mouth)).getText().toString());
        assertEquals("春晖药店", ((TextView) rows(found).get(1).findViewById(R.id.tv_name)).getText().toString());

        rows(found).get(1).performClick();
        final SellRecordInfoActivity record = open(SellRecordInfoActivity.class, started(search));
        // A record opened from search has no commit button and disabled fields.
        assertEquals(View.GONE, record.findViewById(R.id.tv_commit).getVisibility());
        Backend.until(() -> "压缩式雾化器".equals(text(record, R.id.tv_id_cord2)));
        assertEquals("春晖社区卫生服务站", text(record, R.id.tv_id_cord5));
        assertFalse(record.findViewById(R.id.tv_id_cord1).isEnabled());
        // Only the one save made above has reached the server.
        assertEquals(1, backend.server.calls("org.fda.apparSale.save"));

        type(search.getWindow().getDecorView(), R.id.et_edit_content, "医用");
        search.findViewById(R.id.search).performClick();
        // Three month headers plus three records.
        Backend.until(() -> rows(found).size() == 3 + 3);
        List<String> months = new ArrayList<>();
        for (View row : rows(found)) {
            // Only header rows have tv_mouth, so months collects the three headers.
            if (row.findViewById(R.id.tv_mouth) != null) {
                months.add(((TextView) row.findViewById(R.id.tv_mouth)).getText().toString());
            }
        }
        List<String> newestFirst = new ArrayList<>(months);
        newestFirst.sort(Comparator.reverseOrder());
        assertEquals(3, months.size());
        // yyyy-MM strings sort in date order, so reverse string order checks that the newest month
        // comes first.
        assertEquals(newestFirst, months);
    }

    @Test
    public void emptyIdEmptyReasonAndTheFiveSaleFieldsAreRefusedBeforeSending() {
        // Without an id extra the detail screen toasts and never requests the statute.
        Robolectric.buildActivity(LawsAndRegulationsDetailActivity.class).setup();
        assertEquals("ID获取错误", Screen.toast());
        assertEquals(0, backend.server.calls("org.fda.statute.detail"));

        // Status 0 marks the report as pending, so the reject button is available.
        Intent pending = new Intent().putExtra("id", "1").putExtra("status", 0);
        YearReportDetailActivity report = Robolectric.buildActivity(YearReportDetailActivity.class, pending).setup().get();
        report.findViewById(R.id.tv_nopass).performClick();
        Dialog reason = ShadowDialog.getLatestDialog();
        // An empty reason is refused, and the dialog stays open.
        reason.findViewById(R.id.tv_submit).performClick();
        assertEquals("请输入审核不通过说明", Screen.toast());
        assertTrue(reason.isShowing());

        SellRecordInfoActivity form = Robolectric.buildActivity(SellRecordInfoActivity.class).setup().get();
        int[] fields = {R.id.tv_id_cord1, R.id.tv_id_cord2, R.id.tv_id_cord3, R.id.tv_id_cord4, R.id.tv_id_cord5};
        String[] refusals = {"请输入被检查企业", "请输入器械名称", "请输入生产厂家", "产品注册证号", "请输入采购单位"};
        // On pass i, fields 0..i-1 are filled, so the commit is refused with the prompt for field
        // i; that field is then filled. The loop ends without committing after the fifth field.
        for (int i = 0; i < fields.length; i++) {
            form.findViewById(R.id.tv_commit).performClick();
            assertEquals(refusals[i], Screen.toast());
            type(form.getWindow().getDecorView(), fields[i], "内容" + i);
        }
        // Idling the main looper for 500 ms lets any posted work run before the zero call counts
        // are checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(0, backend.server.calls("org.fda.gov.yearlyReport.audit"));
        assertEquals(0, backend.server.calls("org.fda.apparSale.save"));
        assertFalse(form.isFinishing());
    }
}
