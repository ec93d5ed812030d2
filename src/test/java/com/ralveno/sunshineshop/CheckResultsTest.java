/*
 * Tests, under Robolectric and against the Backend rule's server, the screen that a home tile
 * opens for check type 6. seed logs in and replaces the server's forms with a small known set. The
 * static helpers read the screen's RecyclerView by binding each row through its adapter, switch
 * tabs, drive the filter menu and stage a refresh that crosses a page load. Each test compares
 * counts, percentages and row names with what the seeded forms and shops imply, waiting through
 * Backend.until or waitFor wherever the screen loads asynchronously.
 */
package com.ralveno.sunshineshop;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ralveno.sunshineshop.activity.CheckResultActivity;
import com.ralveno.sunshineshop.activity.WriteNewFormActivity;
import com.ralveno.sunshineshop.event.FormSubmitSuccessEvent;
import com.ralveno.sunshineshop.update.FormHistoryByTimeActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Year;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Check results of one check type (the home tiles): counts, the unchecked and checked tabs, filters. */
@RunWith(RobolectricTestRunner.class)
public class CheckResultsTest {

    /**
     * Finish times are built from the current year and the year before, so the default year view
     * and the year filter hold whenever the tests run.
     */
    static final String YEAR = String.valueOf(Year.now().getValue());
    static final String LAST_YEAR = String.valueOf(Year.now().getValue() - 1);

    @Rule
    public Backend backend = new Backend();

    /**
     * Drug checks (type 6 counts form types 2 and 6) this year: 1001 twice 合格, 1005 合格, 1002
     * 限期整改; 1003 only last year; a draft (1004) and a device form (1006) don't count.
     */
    @Before
    public void seed() {
        backend.loginAs("13800000003");
        JSONArray forms = backend.server.store().list("forms");
        // The seeded forms are emptied and replaced, so the counts asserted below depend only on
        // the seven forms added here.
        forms.clear();
        forms.add(form("1001", 6, 1, YEAR + "-01-10 09:00:00", "合格"));
        forms.add(form("1001", 2, 1, YEAR + "-02-10 09:00:00", "合格"));
        forms.add(form("1005", 6, 1, YEAR + "-03-10 09:00:00", "合格"));
        forms.add(form("1002", 2, 1, YEAR + "-04-10 09:00:00", "限期整改"));
        forms.add(form("1003", 6, 1, LAST_YEAR + "-05-10 09:00:00", "合格"));
        forms.add(form("1004", 6, 0, "", ""));
        forms.add(form("1006", 5, 1, YEAR + "-05-10 09:00:00", "合格"));
    }

    /**
     * Static, so form ids keep rising across the tests of one run instead of restarting at 9001.
     */
    private static int formIds = 9000;

    static JSONObject form(String shopId, int formType, int status, String finishTime, String result) {
        return new JSONObject().fluentPut("id", ++formIds).fluentPut("pharmacyId", shopId)
                .fluentPut("formType", formType).fluentPut("status", status).fluentPut("finishTime", finishTime)
                .fluentPut("result", result);
    }

    /** The drug tile's screen, opened as the tile opens it, once the counts and the first page are in. */
    private CheckResultActivity open(int checked, int unchecked) {
        Application app = RuntimeEnvironment.getApplication();
        CheckResultActivity.launch(app, 6, "药品监督检查笔录", checked, unchecked);
        Intent intent = shadowOf(app).getNextStartedActivity();
        final CheckResultActivity activity = Robolectric.buildActivity(CheckResultActivity.class, intent).setup().get();
        // The screen loads its first page asynchronously, so opening waits for at least one shop
        // row.
        Backend.until(() -> names(list(activity)).size() > 0);
        return activity;
    }

    /** The names of the seeded shops of the street (null: all), in seeded order, leaving out the given ids. */
    private List<String> shopNames(String areaId, String... except) {
        // For example, leaving out 1001, 1002 and 1005, the shops with a drug check this year,
        // gives the unchecked tab's 42 of 45 shops; 1003 stays in because its check is from last
        // year.
        List<String> out = new ArrayList<>();
        JSONArray shops = backend.server.store().list("shops");
        for (int i = 0; i < shops.size(); i++) {
            JSONObject shop = shops.getJSONObject(i);
            if ((areaId == null || areaId.equals(shop.getString("areaId"))) && !Arrays.asList(except).contains(shop.getString("id"))) {
                out.add(shop.getString("name"));
            }
        }
        return out;
    }

    static RecyclerView list(CheckResultActivity activity) {
        return (RecyclerView) activity.findViewById(R.id.rv_recyclerview);
    }

    static View row(RecyclerView list, int position) {
        RecyclerView.Adapter adapter = list.getAdapter();
        // A fresh holder is created and bound for the position, so any row can be read whether or
        // not the list has laid it out.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    /** The texts of every row the list holds (header included), bound through its own adapter. */
    static List<String> texts(RecyclerView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getItemCount(); i++) {
            out.addAll(Screen.texts(row(list, i)));
        }
        return out;
    }

    static List<String> names(RecyclerView list) {
        List<String> out = new ArrayList<>();
        // Rows without a tv_name view, such as the header, are skipped, so only shop names are
        // returned; a missing list or adapter gives an empty list.
        for (int i = 0; list != null && list.getAdapter() != null && i < list.getAdapter().getItemCount(); i++) {
            TextView name = row(list, i).findViewById(R.id.tv_name);
            if (name != null) {
                out.add(name.getText().toString());
            }
        }
        return out;
    }

    static String text(CheckResultActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Taps the checked tab and waits for its rows and the legend holding the given result. */
    static void checkedTab(final CheckResultActivity activity, final int rows, final String result) {
        activity.findViewById(R.id.rl_checked).performClick();
        // Waits until the list has exactly that many shop rows and some row shows the result.
        Backend.until(() -> names(list(activity)).size() == rows && texts(list(activity)).contains(result));
    }

    /** Opens 筛选, taps the options (a tap on a chosen one clears it; the menu keeps earlier choices), then 确定. */
    static void filter(CheckResultActivity activity, String... options) {
        SystemClock.sleep(1000);
        activity.findViewById(R.id.tv_select).performClick();
        // Waits until the newest dialog is the showing filter menu, recognised by its 确定 button,
        // so the taps don't reach an older dialog.
        Backend.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && Screen.texts(ShadowDialog.getLatestDialog()).contains("确定"));
        Dialog menu = ShadowDialog.getLatestDialog();
        for (String option : options) {
            Screen.withText(menu.getWindow().getDecorView(), option).performClick();
        }
        Screen.withText(menu.getWindow().getDecorView(), "确定").performClick();
        Backend.until(() -> !menu.isShowing());
    }

    /**
     * Scrolls to the end while a pull's refresh runs (its first page comes, then the next), then
     * pulls while page 3 loads (its first page replaces the list). The rows are inserted and
     * removed after the header.
     */
    static void refreshAndPageCross(final CheckResultActivity activity, List<String> expected) throws Exception {
        final RecyclerView list = list(activity);
        // The list returned here keeps filling as the adapter changes and is compared at the end.
        List<String> ranges = HomeTest.ranges(list);
        HomeTest.pull(activity.findViewById(R.id.prl_refresh));
        // Scrolling to the end during the refresh asks for page 2 while page 1 is still loading.
        list.scrollBy(0, 1000000);
        Backend.until(() -> names(list).size() >= 40);
        assertEquals(expected.subList(0, 40), names(list));
        // The list sits at the top of its container again once the pull has finished.
        Backend.waitFor(() -> list.getTop() == 0);

        // Scrolling down and back up triggers page 3, and the pull then starts while that page
        // loads.
        list.scrollBy(0, 1000000);
        list.scrollBy(0, -1000000);
        HomeTest.pull(activity.findViewById(R.id.prl_refresh));
        Backend.waitFor(() -> list.getTop() == 0);
        // Only the refresh's first page remains; page 3 added no rows after it.
        assertEquals(expected.subList(0, 20), names(list));
        // Traced: the first refresh removes the 20 rows after the header and inserts 20; page 2
        // inserts 20 more from position 21; the second refresh removes all 40 and inserts 20.
        assertEquals(Arrays.asList("removed 1+20", "inserted 1+20", "inserted 21+20", "removed 1+40", "inserted 1+20"), ranges);
    }

    @Test
    public void theCountsAndBothListsMatchTheChecksAndRowsOpenTheirScreens() {
        final CheckResultActivity activity = open(3, 42);
        assertEquals("药品监督检查笔录", text(activity, R.id.tv_title));
        // Both counts match the seed: 1001, 1002 and 1005 were checked this year, and the other 42
        // shops were not.
        assertEquals("3", text(activity, R.id.tv_checked_num));
        assertEquals("42", text(activity, R.id.tv_unchecked_num));

        final RecyclerView unchecked = list(activity);
        List<String> expected = shopNames(null, "1001", "1002", "1005");
        assertEquals(expected.subList(0, 20), names(unchecked));
        // The percentages are of all 45 shops: 3/45 is 6.67% and 42/45 is 93.33%.
        assertTrue(texts(unchecked).containsAll(Arrays.asList("共45家药店", "已检查药店", "3家 (6.67%)", "未检查药店", "42家 (93.33%)")));
        // Page 2 brings the list to 40 rows, and page 3 to min(42, 60) = 42, every unchecked shop.
        for (int pages = 2; pages <= 3; pages++) {
            final int rows = Math.min(42, pages * 20);
            unchecked.scrollBy(0, 1000000);
            Backend.until(() -> names(unchecked).size() == rows);
        }
        assertEquals(expected, names(unchecked));

        // Row 0 is the header, so row 1 is the first unchecked shop, 1003, and tapping it opens a
        // new type 6 form for that shop.
        row(unchecked, 1).performClick();
        Intent write = shadowOf(activity).getNextStartedActivity();
        assertEquals(WriteNewFormActivity.class.getName(), write.getComponent().getClassName());
        assertEquals("1003", write.getStringExtra("pharmacy_id"));
        assertEquals(6, write.getIntExtra("form_type", -1));
        assertEquals("org.fda.form.pharInspectNew.save", write.getStringExtra("method_name"));

        checkedTab(activity, 3, "限期整改");
        RecyclerView checked = list(activity);
        // Latest check first: row 1 shows 限期整改, which is 1002's April result, and row 3 opens
        // 1001, whose latest check is February's.
        assertEquals(Arrays.asList("康宁大药房", "益寿堂大药房", "仁和堂药店"), names(checked));
        List<String> shown = texts(checked);
        // Two of the three checked shops have 合格 (66.67%) and one has 限期整改 (33.33%); 1001's two
        // forms this year show as 检查次数：2, while the device form and the draft are not counted.
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("共45家药店", "合格", "2家 (66.67%)", "限期整改", "1家 (33.33%)",
                "检查次数：2")));
        assertEquals("限期整改", ((TextView) row(checked, 1).findViewById(R.id.tv_shop_level)).getText().toString());

        row(checked, 3).performClick();
        Intent history = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(FormHistoryByTimeActivity.class.getName(), history.getComponent().getClassName());
        assertEquals("1001", history.getStringExtra("pharmacy_id"));
        // The history screen gets the form type as a string, while the write screen got it as an
        // int.
        assertEquals("6", history.getStringExtra("form_type"));
    }

    @Test
    public void aRefreshAndAPageLoadCrossingOnTheUncheckedTabKeepTheRowsInOrder() throws Exception {
        CheckResultActivity activity = open(3, 42);
        refreshAndPageCross(activity, shopNames(null, "1001", "1002", "1005"));
    }

    @Test
    public void withAllShopsCheckedThePieIsBlueAndTheCheckedTabShowsTwelveResultsAndPagesInOrder() throws Exception {
        JSONArray forms = backend.server.store().list("forms");
        forms.clear();
        List<String> latestFirst = new ArrayList<>();
        for (int i = 1; i <= 45; i++) {
            // Shop 1000+i gets one form at minute i past 10:00, so later shops are checked later;
            // the results run from 结果0 to 结果11 and repeat, giving twelve distinct results.
            forms.add(form(String.valueOf(1000 + i), 6, 1, String.format("%s-02-01 10:%02d:00", YEAR, i), "结果" + (i % 12)));
            // Prepending each name leaves latestFirst in newest-check-first order, from 1045 down
            // to 1001.
            latestFirst.add(0, backend.server.store().find("shops", "id", String.valueOf(1000 + i)).getString("name"));
        }
        Application app = RuntimeEnvironment.getApplication();
        CheckResultActivity.launch(app, 6, "药品监督检查笔录", 45, 0);
        final CheckResultActivity activity = Robolectric.buildActivity(CheckResultActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        Backend.until(() -> list(activity).findViewHolderForAdapterPosition(0) != null);
        final List<Integer> slices = new ArrayList<>();
        // A Canvas that only records the paint colour of each arc; with 45 checked and 0
        // unchecked, the pie draws a single arc in the checked colour.
        list(activity).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.fl_pie_chart).draw(new Canvas() {
            @Override
            public void drawArc(RectF oval, float start, float sweep, boolean center, Paint paint) {
                slices.add(paint.getColor());
            }
        });
        assertEquals(Arrays.asList(app.getResources().getColor(R.color.color_FF2F5AFF)), slices);

        checkedTab(activity, 20, "结果11");
        refreshAndPageCross(activity, latestFirst);

        // Once the tokens have expired, a pull is answered with the login-timeout toast and the
        // list returns to the top.
        backend.server.expireTokens();
        HomeTest.pull(activity.findViewById(R.id.prl_refresh));
        Backend.waitFor(() -> "登录超时，请重新登录".equals(Screen.toast()) && list(activity).getTop() == 0);
        // After a new login, scrolling to the end loads the next page, and the first 40 rows are
        // still newest first.
        backend.loginAs("13800000003");
        HomeTest.scrollToEnd(list(activity));
        Backend.until(() -> names(list(activity)).size() >= 40);
        assertEquals(latestFirst.subList(0, 40), names(list(activity)));
    }

    @Test
    public void theYearAndStreetFilterNarrowTheCountsAndLists() {
        final CheckResultActivity activity = open(3, 42);

        // Last year in 南门街道 (areaId 203, 11 shops), only 1003 was checked, which gives 1 checked
        // and 10 unchecked.
        filter(activity, LAST_YEAR, "南门街道");
        Backend.until(() -> "1".equals(text(activity, R.id.tv_checked_num)));
        assertEquals("10", text(activity, R.id.tv_unchecked_num));
        Backend.until(() -> names(list(activity)).equals(shopNames("203", "1003")));

        checkedTab(activity, 1, "合格");
        assertEquals(Arrays.asList("百草堂药店"), names(list(activity)));
        // The street's 11 shops are the total, and its single 合格 check is 100%.
        assertTrue(texts(list(activity)).containsAll(Arrays.asList("共11家药店", "合格", "1家 (100%)")));

        // Tapping the chosen street again clears it while last year stays, so all 45 shops count:
        // 1 checked and 44 not.
        filter(activity, "南门街道");
        Backend.until(() -> "44".equals(text(activity, R.id.tv_unchecked_num)));
        assertEquals("1", text(activity, R.id.tv_checked_num));
    }

    @Test
    public void aShopCheckedAfterASubmittedFormMovesToTheCheckedTab() {
        final CheckResultActivity activity = open(3, 42);
        assertTrue(names(list(activity)).contains("百草堂药店"));

        // 1003, 百草堂药店, gets a check this year, and the posted event makes the open screen reload
        // without being reopened.
        backend.server.store().list("forms").add(form("1003", 6, 1, YEAR + "-12-01 09:00:00", "责令改正"));
        EventBus.getDefault().post(new FormSubmitSuccessEvent());
        Backend.until(() -> "4".equals(text(activity, R.id.tv_checked_num)) && names(list(activity)).size() == 20
                && !names(list(activity)).contains("百草堂药店"));
        // Four of the 45 shops are checked now, so 41 are unchecked, and the unchecked first page
        // still fills 20 rows.
        assertEquals("41", text(activity, R.id.tv_unchecked_num));

        checkedTab(activity, 4, "责令改正");
        // Its December check is the newest, so it leads the checked list; of the 4 checked shops,
        // 1 has 责令改正 (25%) and 2 have 合格 (50%).
        assertEquals("百草堂药店", names(list(activity)).get(0));
        assertTrue(texts(list(activity)).containsAll(Arrays.asList("责令改正", "1家 (25%)", "2家 (50%)")));
    }
}
