/*
 * Drives the home tab of MainActivity, and the search screen it opens, under Robolectric against
 * the Backend rule's server, whose store holds the shops, forms, year reports and feedback
 * replies. setUp grants location permissions and plants a GPS fix before every test, and openHome
 * logs a user in, builds the activity and waits for the first page and the header request.
 * Expected lists are computed from the same store (nearest, namesOf). The shown lists are read
 * back by binding rows through the list's own adapter (row, names), so assertions follow whatever
 * data is seeded. UI actions go through synthetic clicks and MotionEvents, each followed by a
 * Backend.until wait on a condition.
 */
package com.ralveno.sunshineshop;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.ContextThemeWrapper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ralveno.sunshineshop.activity.CheckResultActivity;
import com.ralveno.sunshineshop.activity.FeedbackDetailListActivity;
import com.ralveno.sunshineshop.activity.MainActivity;
import com.ralveno.sunshineshop.activity.NotifyDetailListActivity;
import com.ralveno.sunshineshop.activity.SelectMessageTypeActivity;
import com.ralveno.sunshineshop.activity.SellRecordInfoActivity;
import com.ralveno.sunshineshop.activity.SellRecordListActivity;
import com.ralveno.sunshineshop.activity.YearReportListActivity;
import com.ralveno.sunshineshop.adapter.SortOptionMenuAdapter;
import com.ralveno.sunshineshop.event.ControlShopEvent;
import com.ralveno.sunshineshop.event.FormSubmitSuccessEvent;
import com.ralveno.sunshineshop.event.UserLoginEvent;
import com.ralveno.sunshineshop.model.SortOption;
import com.ralveno.sunshineshop.update.NewShopDetailActivity;
import com.ralveno.sunshineshop.update.SearchHomeListActivity;
import com.ralveno.sunshineshop.view.SortOptionMenu;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Year;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;

import backend.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home tab: check counts, nearby shops with paging, filters, search and the header's entries. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * LAT and LNG are both the fix that locate plants and the origin that nearest sorts from, so
     * the expected order matches what the app computes from the device's position.
     */
    static final double LAT = 30.2700;
    static final double LNG = 120.1450;
    /**
     * The current year as text, so the finishTime values seeded with it count as this year's
     * whatever day the suite runs; seedChecks subtracts one to build last year's form.
     */
    static final String YEAR = String.valueOf(Year.now().getValue());

    /**
     * The tests seed data through backend.server.store() and count requests per method name with
     * backend.server.calls().
     */
    @Rule
    public Backend backend = new Backend();

    @Before
    public void setUp() {
        // Runs before each test so the activity finds both the permissions and a fix;
        // withoutALocationFixTheListStillLoadsInShopOrder turns the provider off again afterwards.
        locate();
    }

    /** The device's last GPS fix, as LocationManager reports it to the Baidu stand-in. */
    static void locate() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_PHONE_STATE);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(LAT);
        fix.setLongitude(LNG);
        // The fix is dated now rather than at time zero.
        fix.setTime(System.currentTimeMillis());
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    /** The seeded shops that pass the test, nearest first to the device's fix. */
    static List<JSONObject> nearest(StubServer server, Predicate<JSONObject> test) {
        // The origin of the distance sort, captured by the comparator lambda below.
        final double[] at = {LAT, LNG};
        List<JSONObject> shops = new ArrayList<>();
        JSONArray all = server.store().list("shops");
        for (int i = 0; i < all.size(); i++) {
            // Shops are kept in store order before sorting.
            if (test.test(all.getJSONObject(i))) {
                shops.add(all.getJSONObject(i));
            }
        }
        // Uses a flat-earth distance in degrees, with the longitude difference scaled by
        // cos(latitude): at 30.27° that factor is about 0.864, so a shop 0.01° east is 0.00864
        // away and ranks ahead of one 0.009° north. List.sort is stable, so shops at equal
        // distance keep their store order.
        shops.sort(Comparator.comparingDouble(s -> Math.hypot(s.getDoubleValue("latitude") - at[0],
                (s.getDoubleValue("longitude") - at[1]) * Math.cos(Math.toRadians(at[0])))));
        return shops;
    }

    /**
     * Maps shops to their "name" values in list order, for comparison with what names(list) reads
     * off the screen.
     */
    static List<String> namesOf(List<JSONObject> shops) {
        List<String> out = new ArrayList<>();
        for (JSONObject shop : shops) {
            out.add(shop.getString("name"));
        }
        return out;
    }

    /** The row at the adapter position, bound through the list's own adapter. */
    static View row(RecyclerView list, int position) {
        // Builds a fresh holder instead of using an on-screen one, so rows outside the viewport
        // can be read too; each call inflates a new view.
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    /** The shop names the list shows, in order. */
    static List<String> names(RecyclerView list) {
        List<String> out = new ArrayList<>();
        // Visits every adapter position. Positions whose view has no tv_name, such as the header
        // at position 0 in the home list, are skipped, so the result holds only shop names.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            TextView name = row(list, i).findViewById(R.id.tv_name);
            if (name != null) {
                out.add(name.getText().toString());
            }
        }
        return out;
    }

    static RecyclerView list(Activity activity) {
        return (RecyclerView) activity.findViewById(R.id.rv_recyclerview);
    }

    /** The row ranges the list's adapter reports as changed, inserted or removed from now on. */
    static List<String> ranges(RecyclerView list) {
        final List<String> ranges = new ArrayList<>();
        // Only notifications sent after registration are recorded. With the header at 0 and shops
        // at 1 to 20, a second page of 20 is logged as "inserted 21+20".
        list.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeChanged(int start, int count) {
                ranges.add("changed " + start + "+" + count);
            }

            @Override
            public void onItemRangeInserted(int start, int count) {
                ranges.add("inserted " + start + "+" + count);
            }

            @Override
            public void onItemRangeRemoved(int start, int count) {
                ranges.add("removed " + start + "+" + count);
            }
        });
        return ranges;
    }

    /** Scrolls to the list's end, where the load-more footer asks for the next page. */
    static void scrollToEnd(RecyclerView list) {
        // A distance far beyond any page of rows, so the list lands on its last row whatever the
        // row heights are; the always-true until is the settle step used after UI actions
        // throughout this class.
        list.scrollBy(0, 1000000);
        Backend.until(() -> true);
    }

    /** A finger pulling the list down from its top. */
    static void pull(View layout) {
        // All four kinds of event share the same down time t, and only their event times advance.
        long t = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        // Sixteen moves from y=150 to y=900 in 50-pixel steps, which drag the finger 800 pixels
        // below the down point at y=100.
        for (int y = 150; y <= 900; y += 50) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        // The finger lifts at the last move's point, 1000 ms after the down.
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 100, 900, 0));
    }

    /** A tap on the row shown at the adapter position (rows handled by an item touch listener). */
    static void tapRow(RecyclerView list, int position) {
        // findViewByPosition returns null for a position that is not laid out, so the row must be
        // on screen before it is tapped.
        View child = list.getLayoutManager().findViewByPosition(position);
        float x = child.getLeft() + child.getWidth() / 2f;
        float y = child.getTop() + child.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // The down and the up land on the same point 50 ms apart, with no move between them.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        Backend.until(() -> true);
    }

    static Intent started(final Activity activity) {
        final Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so each call yields the next
        // launch and never the same launch twice.
        Backend.until(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The filter menu opened from the list header's 筛选 under root. */
    static Dialog filterMenu(View root) {
        // tv_select is the header's filter entry.
        root.findViewById(R.id.tv_select).performClick();
        // Requiring "确定" among the dialog's texts keeps some other dialog that happens to show
        // first from passing as the menu.
        Backend.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && Screen.texts(ShadowDialog.getLatestDialog()).contains("确定"));
        return ShadowDialog.getLatestDialog();
    }

    /** Taps the options (scrolling the menu to them as a finger would), then 确定. */
    static void choose(Dialog menu, String... options) {
        // Only rows near the viewport have views, so the loop scrolls one position at a time until
        // the option is bound or the list runs out. If the option never appears, the performClick
        // below fails on null. Calling choose with no options only confirms the menu, which is how
        // the reset test applies 重置.
        RecyclerView rows = menu.findViewById(R.id.rv_options);
        for (String option : options) {
            for (int i = 0; Screen.withText(rows, option) == null && i < rows.getAdapter().getItemCount(); i++) {
                rows.scrollToPosition(i);
                Backend.until(() -> true);
            }
            Screen.withText(rows, option).performClick();
        }
        // The choices only take effect on 确定, and the wait for dismissal keeps the next filterMenu
        // call from finding this dialog still open.
        Screen.withText(menu.getWindow().getDecorView(), "确定").performClick();
        Backend.until(() -> !menu.isShowing());
    }

    /**
     * A static counter, so ids rise across every call in the class, starting at 9001.
     */
    private static int formIds = 9000;

    static JSONObject form(String shopId, int formType, int status, String finishTime) {
        JSONObject form = new JSONObject();
        // The pre-increment stores the new value, so the first form made gets id 9001.
        form.put("id", ++formIds);
        form.put("pharmacyId", shopId);
        form.put("formType", formType);
        form.put("status", status);
        form.put("finishTime", finishTime);
        return form;
    }

    /**
     * This year's finished forms: grading 1001; drug 1002 (type 2) and 1003 (type 6); market 1006
     * twice; device none (1004 last year, 1005 a draft). Two reports pending, one unread reply.
     */
    private void seedChecks() {
        JSONArray forms = backend.server.store().list("forms");
        // Clearing first makes the counts the tests assert depend only on the forms added here.
        forms.clear();
        forms.add(form("1001", 1, 1, YEAR + "-03-10 10:00:00"));
        forms.add(form("1002", 2, 1, YEAR + "-04-01 09:00:00"));
        forms.add(form("1003", 6, 1, YEAR + "-01-02 09:00:00"));
        // Finished, but dated last year, so it must not count toward this year's totals.
        forms.add(form("1004", 5, 1, (Year.now().getValue() - 1) + "-06-01 09:00:00"));
        forms.add(form("1005", 3, 0, ""));
        forms.add(form("1006", 4, 1, YEAR + "-01-05 09:00:00"));
        // This is a second finished form for the same shop 1006 in the same year. The home test
        // still expects "已检查 1" and 44 unchecked for this tile, so the counts are taken per shop,
        // not per form.
        forms.add(form("1006", 4, 1, YEAR + "-02-05 09:00:00"));
        JSONArray reports = backend.server.store().list("yearReports");
        reports.clear();
        // Two reports have reportStatus 0, which matches the "2" the home test expects in
        // tv_shop_years_num.
        reports.add(new JSONObject().fluentPut("id", 1).fluentPut("reportStatus", 0));
        reports.add(new JSONObject().fluentPut("id", 2).fluentPut("reportStatus", 0));
        reports.add(new JSONObject().fluentPut("id", 3).fluentPut("reportStatus", 1));
        JSONArray replies = backend.server.store().list("feedbackReplies");
        replies.clear();
        // The single unread reply is what the home test expects to turn view_red_point visible.
        replies.add(new JSONObject().fluentPut("id", 1).fluentPut("noticeId", "522").fluentPut("read", false));
        replies.add(new JSONObject().fluentPut("id", 2).fluentPut("noticeId", "522").fluentPut("read", true));
    }

    private MainActivity openHome(String mobile) {
        backend.loginAs(mobile);
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits for both the first 20 shop rows and at least one homeTopPage request, so the list
        // and the header counts are loaded before any assertion.
        Backend.until(() -> names(list(main)).size() >= 20 && backend.server.calls("org.fda.notice.homeTopPage") > 0);
        return main;
    }

    @Test
    public void homeShowsTheCountsAndTheTwentyNearestShops() {
        seedChecks();
        MainActivity main = openHome("13800000003");

        // The first page holds the 20 shops nearest the planted fix, in distance order.
        assertEquals(namesOf(nearest(backend.server, s -> true)).subList(0, 20), names(list(main)));
        assertEquals("已检查 1", text(main, R.id.tv_shop_checked_num));
        // The store holds 45 shops, so every unchecked number here is 45 minus the checked count:
        // 45 − 1 = 44, 45 − 2 = 43, 45 − 0 = 45.
        assertEquals("44", text(main, R.id.tv_shop_uncheck_num));
        assertEquals("已检查 2", text(main, R.id.tv_drug_checked_num));
        assertEquals("43", text(main, R.id.tv_drug_uncheck_num));
        assertEquals("已检查 0", text(main, R.id.tv_device_checked_num));
        assertEquals("45", text(main, R.id.tv_device_uncheck_num));
        assertEquals("已检查 1", text(main, R.id.tv_free_checked_num));
        assertEquals("44", text(main, R.id.tv_free_uncheck_num));
        assertEquals("2", text(main, R.id.tv_shop_years_num));
        assertEquals(View.VISIBLE, main.findViewById(R.id.view_red_point).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_publish).getVisibility());
    }

    @Test
    public void publishOnlyForPublishingLevelsAndTheDotOnlyForUnreadFeedbackToTheUsersBureau() {
        // Nothing is seeded here, so only the logged-in mobile differs between the two screens:
        // 13800000002 gets neither the publish entry nor the dot, and 13800000001 gets both.
        MainActivity control = openHome("13800000002");
        assertEquals(View.GONE, control.findViewById(R.id.ll_publish).getVisibility());
        assertEquals(View.GONE, control.findViewById(R.id.view_red_point).getVisibility());

        MainActivity publish = openHome("13800000001");
        assertEquals(View.VISIBLE, publish.findViewById(R.id.ll_publish).getVisibility());
        assertEquals(View.VISIBLE, publish.findViewById(R.id.view_red_point).getVisibility());
    }

    @Test
    public void scrollingLoadsTheNextPagesAndPullingStartsOver() {
        final MainActivity main = openHome("13800000003");
        final RecyclerView list = list(main);
        List<String> all = namesOf(nearest(backend.server, s -> true));
        // The observer is registered before the first scroll so that every page's notification is
        // captured.
        List<String> ranges = ranges(list);

        scrollToEnd(list);
        // Pages of 20, 20 and 5 make up the 45 shops, and the third scroll only brings up the
        // "没有更多了" footer.
        Backend.until(() -> names(list).size() == 40);
        assertEquals(all.subList(0, 40), names(list));
        scrollToEnd(list);
        Backend.until(() -> names(list).size() == 45);
        scrollToEnd(list);
        Backend.until(() -> Screen.texts(main).contains("没有更多了"));
        // Once the footer shows, a further scroll must send no pharmacy.List request.
        int pages = backend.server.calls("org.fda.pharmacy.List");
        scrollToEnd(list);
        assertEquals(pages, backend.server.calls("org.fda.pharmacy.List"));
        assertEquals(all, names(list));

        // The list is scrolled back to the top first, because the pull gesture starts from the top
        // of the list.
        list.scrollToPosition(0);
        Backend.until(() -> true);
        pull(main.findViewById(R.id.prl_refresh));
        // A refresh requests the header a second time and reloads the list from the first page.
        Backend.until(() -> backend.server.calls("org.fda.notice.homeTopPage") == 2 && names(list).size() == 20);
        assertEquals(all.subList(0, 20), names(list));
        // After the header at 0, pages land at 21 and 41, the refresh removes all 45 shop rows,
        // and the first page is then inserted again at 1.
        assertEquals(Arrays.asList("inserted 21+20", "inserted 41+5", "removed 1+45", "inserted 1+20"), ranges);
    }

    @Test
    public void aPageAskedForDuringARefreshFollowsItAndARefreshDuringAPageStartsOver() {
        final MainActivity main = openHome("13800000003");
        final RecyclerView list = list(main);
        final List<String> all = namesOf(nearest(backend.server, s -> true));

        // The page is requested while the refresh is still running, and the outcome must be 40
        // rows in order, with neither request lost nor duplicated.
        pull(main.findViewById(R.id.prl_refresh));
        list.scrollBy(0, 1000000);
        Backend.until(() -> names(list).size() >= 40);
        assertEquals(all.subList(0, 40), names(list));

        // Scrolling to the end and back starts another page load, and the ControlShopEvent posted
        // during it reloads the list. The list must settle on the first 20 rows, not on 40 or 60.
        list.scrollBy(0, 1000000);
        list.scrollBy(0, -1000000);
        EventBus.getDefault().post(new ControlShopEvent());
        Backend.until(() -> names(list).size() != 40);
        assertEquals(all.subList(0, 20), names(list));
    }

    @Test
    public void withoutALocationFixTheListStillLoadsInShopOrder() {
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // Taking the provider away after setUp removes the fix, so the expected list is the first
        // 20 shops in store order.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        MainActivity main = openHome("13800000003");
        List<String> byId = new ArrayList<>();
        for (int i = 0; i < 20; i++) {
            byId.add(backend.server.store().list("shops").getJSONObject(i).getString("name"));
        }
        assertEquals(byId, names(list(main)));
    }

    @Test
    public void streetAndRiskFiltersNarrowTheListOrToastWhenNothingMatches() {
        final MainActivity main = openHome("13800000003");
        final RecyclerView list = list(main);

        // The expectation assumes that the menu option 南门街道 selects the shops whose areaId is
        // "203".
        choose(filterMenu(main.getWindow().getDecorView()), "南门街道");
        final List<String> street = namesOf(nearest(backend.server, s -> "203".equals(s.getString("areaId"))));
        Backend.until(() -> names(list).equals(street));

        // The street chosen before stays selected, so adding the risk option narrows the list to a
        // smaller set that is still not empty.
        choose(filterMenu(main.getWindow().getDecorView()), "C高");
        final List<String> streetAndRisk = namesOf(nearest(backend.server,
                s -> "203".equals(s.getString("areaId")) && "C高".equals(s.getString("grade_risk"))));
        Backend.until(() -> names(list).equals(streetAndRisk));
        assertTrue(streetAndRisk.size() > 0 && streetAndRisk.size() < street.size());

        // No shop matches this choice: the list must empty and the toast must show.
        choose(filterMenu(main.getWindow().getDecorView()), "东湖街道");
        Backend.until(() -> "未找到符合条件的药店".equals(Screen.toast()));
        assertEquals(0, names(list).size());
    }

    @Test
    public void checkTimeOrderPutsTheLatestCheckFirstAndResetShowsAllAgain() {
        seedChecks();
        final MainActivity main = openHome("13800000003");
        final RecyclerView list = list(main);

        // The seeded finish dates, latest first, are 04-01, 03-10, 02-05 (the later of 1006's two
        // forms) and 01-02; the first four names are pinned in that order.
        choose(filterMenu(main.getWindow().getDecorView()), "最近检查");
        Backend.until(() -> names(list).size() == 20 && "康宁大药房".equals(names(list).get(0)));
        assertEquals(Arrays.asList("康宁大药房", "仁和堂药店", "同心药店", "百草堂药店"), names(list).subList(0, 4));

        Dialog menu = filterMenu(main.getWindow().getDecorView());
        // 重置 clears the choices, then choose with no options confirms, and the list returns to the
        // 20 nearest shops.
        Screen.withText(menu.getWindow().getDecorView(), "重置").performClick();
        choose(menu);
        final List<String> all = namesOf(nearest(backend.server, s -> true)).subList(0, 20);
        Backend.until(() -> names(list).equals(all));
    }

    @Test
    public void aFilterMenuOpenWhenTheScreenIsRecreatedClosesAndOpensAgainFromTheNewScreen() {
        backend.loginAs("13800000003");
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        Backend.until(() -> names(list(home.get())).size() >= 20);
        filterMenu(home.get().getWindow().getDecorView());
        // recreate replaces the activity while the menu is open, so the menu has to be reopened
        // from the new activity's window, and filtering must then act on that new list.
        home.recreate();
        Backend.until(() -> names(list(home.get())).size() >= 20);
        choose(filterMenu(home.get().getWindow().getDecorView()), "南门街道");
        final List<String> street = namesOf(nearest(backend.server, s -> "203".equals(s.getString("areaId"))));
        Backend.until(() -> names(list(home.get())).equals(street));
    }

    @Test
    public void sortMenuRowsKeepEachSwitchTitlesStateAndReportEveryRowTheyReplace() {
        SortOptionMenu.SwitchTitle on = new SortOptionMenu.SwitchTitle("已检查", true);
        SortOptionMenu.SwitchTitle off = new SortOptionMenu.SwitchTitle("未检查", false);
        final List<Object> told = new ArrayList<>();
        SortOptionMenuAdapter adapter = new SortOptionMenuAdapter();
        adapter.setOnSelectListener(new SortOptionMenuAdapter.OnSelectListener() {
            public void onSelected(SortOption sortOption) {
                told.add(sortOption);
            }

            public void onSwitchTitle(SortOptionMenu.SwitchTitle title) {
                told.add(title);
            }
        });
        List<SortOption> streets = new ArrayList<>();
        for (String name : Arrays.asList("南门街道", "东湖街道", "新的街道")) {
            SortOption street = new SortOption();
            street.name = name;
            street.type = 2;
            streets.add(street);
        }
        // The first argument is the rows shown; the second is the full option list for the street
        // section, whose type is 2.
        adapter.setModels(new ArrayList<>(Arrays.asList(on, off, new SortOptionMenu.Title("街道", 2), streets.get(0), streets.get(1))), streets);
        FrameLayout parent = new FrameLayout(new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme));
        RecyclerView.ViewHolder row = adapter.createViewHolder(parent, adapter.getItemViewType(0));
        // Binding rows 0 and 1 into the same holder must neither change the first title's
        // isChecked nor call the listener, because binding is not a selection.
        adapter.bindViewHolder(row, 0);
        adapter.bindViewHolder(row, 1);
        assertTrue(on.isChecked);
        assertTrue(told.isEmpty());

        // Keeps a running count that only the adapter's insert and remove notifications change.
        final int[] rows = {adapter.getItemCount()};
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            public void onItemRangeInserted(int start, int count) {
                rows[0] += count;
            }

            public void onItemRangeRemoved(int start, int count) {
                rows[0] -= count;
            }
        });
        // Replaces the two street rows of type 2 with the single new one, 5 − 2 + 1 = 4. The
        // observer's count must reach the same number, so every row removed and inserted is
        // reported.
        adapter.replaceSubModels(streets.subList(2, 3), 2);
        assertEquals(4, adapter.getItemCount());
        assertEquals(adapter.getItemCount(), rows[0]);
    }

    @Test
    public void searchFindsShopsByPartOfTheName() {
        MainActivity main = openHome("13800000003");
        main.findViewById(R.id.lll_search).performClick();
        Intent intent = started(main);
        assertEquals(SearchHomeListActivity.class.getName(), intent.getComponent().getClassName());
        final SearchHomeListActivity search = Robolectric.buildActivity(SearchHomeListActivity.class, intent).setup().get();
        final RecyclerView list = list(search);
        // The search screen shows a first page of 20 and a second of 40 before any keyword is
        // entered.
        Backend.until(() -> names(list).size() == 20);
        scrollToEnd(list);
        Backend.until(() -> names(list).size() == 40);

        ((EditText) search.findViewById(R.id.et_edit_content)).setText("堂");
        // The results are expected in store order, not by distance, and they replace the 40 rows
        // loaded earlier.
        search.findViewById(R.id.tv_search).performClick();
        final List<String> found = new ArrayList<>();
        JSONArray shops = backend.server.store().list("shops");
        for (int i = 0; i < shops.size(); i++) {
            if (shops.getJSONObject(i).getString("name").contains("堂")) {
                found.add(shops.getJSONObject(i).getString("name"));
            }
        }
        Backend.until(() -> names(list).equals(found));

        tapRow(list, 0);
        Intent detail = started(search);
        assertEquals(NewShopDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("1001", detail.getStringExtra("pharmacy_id"));

        // With an empty keyword the screen only shows a toast, and the count of search requests
        // must stay unchanged.
        int sent = backend.server.calls("org.fda.pharmacy.search");
        ((EditText) search.findViewById(R.id.et_edit_content)).setText("");
        search.findViewById(R.id.tv_search).performClick();
        assertEquals("请输入搜索关键字", Screen.toast());
        assertEquals(sent, backend.server.calls("org.fda.pharmacy.search"));
    }

    @Test
    public void headerTilesOpenTheirScreens() {
        seedChecks();
        MainActivity main = openHome("13800000003");
        // Each entry is {tile view id, form type, checked, unchecked}, matching the counts that
        // seedChecks produces; the drug tile passes form type 6 with 2 checked.
        int[][] checks = {{R.id.rl_shop_check, 1, 1, 44}, {R.id.rl_drug_check, 6, 2, 43},
                {R.id.rl_device_check, 5, 0, 45}, {R.id.rl_free_check, 4, 1, 44}};
        for (int[] check : checks) {
            main.findViewById(check[0]).performClick();
            Intent intent = started(main);
            assertEquals(CheckResultActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals(check[1], intent.getIntExtra(CheckResultActivity.FORM_TYPE, -1));
            assertEquals(check[2], intent.getIntExtra(CheckResultActivity.CHECKED_NUM, -1));
            assertEquals(check[3], intent.getIntExtra(CheckResultActivity.UNCHECKED_NUM, -1));
        }
        Object[][] entries = {{R.id.rl_yldj, SellRecordInfoActivity.class}, {R.id.rl_yljl, SellRecordListActivity.class},
                {R.id.ll_publish, SelectMessageTypeActivity.class}, {R.id.rl_shop_years, YearReportListActivity.class},
                {R.id.rl_notify_detail, NotifyDetailListActivity.class}, {R.id.rl_feedback_detail, FeedbackDetailListActivity.class}};
        for (Object[] entry : entries) {
            main.findViewById((Integer) entry[0]).performClick();
            // Because started consumes each intent, every pass of the loop checks its own launch.
            assertEquals(((Class<?>) entry[1]).getName(), started(main).getComponent().getClassName());
        }
        // After the feedback list has been opened, the unread dot is hidden.
        assertEquals(View.GONE, main.findViewById(R.id.view_red_point).getVisibility());

        list(main).scrollToPosition(1);
        Backend.until(() -> true);
        // Position 0 is the header, so position 1 is the nearest shop. These rows respond to a
        // plain click, unlike the search rows, which take touches.
        list(main).findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent detail = started(main);
        assertEquals(NewShopDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(nearest(backend.server, s -> true).get(0).getString("id"), detail.getStringExtra("pharmacy_id"));
    }

    @Test
    public void theHomeReloadsAfterAFormIsSubmittedAShopIsControlledOrTheUserLogsIn() {
        seedChecks();
        final MainActivity main = openHome("13800000003");
        final RecyclerView list = list(main);

        // A newly finished grading form for another shop; after FormSubmitSuccessEvent the grading
        // tile must rise from 1 to 2.
        backend.server.store().list("forms").add(form("1010", 1, 1, YEAR + "-06-01 12:00:00"));
        EventBus.getDefault().post(new FormSubmitSuccessEvent());
        Backend.until(() -> "已检查 2".equals(text(main, R.id.tv_shop_checked_num)));

        final JSONObject first = nearest(backend.server, s -> true).get(0);
        // nearest returns the store's own objects, so this put changes the stored shop that the
        // next page request serves.
        first.put("shopStatus", 0);
        EventBus.getDefault().post(new ControlShopEvent());
        // Row 1 is that nearest shop, whose tv_stop_business view must appear once the list is
        // reloaded.
        Backend.until(() -> row(list, 1).findViewById(R.id.tv_stop_business).getVisibility() == View.VISIBLE);

        int tops = backend.server.calls("org.fda.notice.homeTopPage");
        int pages = backend.server.calls("org.fda.pharmacy.List");
        EventBus.getDefault().post(new UserLoginEvent());
        // A login event must cause exactly one more header request and one more page request.
        Backend.until(() -> backend.server.calls("org.fda.notice.homeTopPage") == tops + 1
                && backend.server.calls("org.fda.pharmacy.List") == pages + 1);
    }
}
