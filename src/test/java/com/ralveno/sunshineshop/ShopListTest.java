/*
 * Robolectric tests for the shop-list tab of MainActivity, run against the Backend rule's server
 * after logging in as one seeded phone number. Every test starts with openShopListTab, which
 * builds the main screen into the main field and waits for a first page of twenty rows and at
 * least one DeviceStatus call. Expected names and counts are computed from the server's own shop
 * data with HomeTest.nearest and namesOf, so the asserts follow whatever that data holds rather
 * than fixed lists. Later steps read the next started intent from main, so openShopListTab must
 * run first.
 */
package com.ralveno.sunshineshop;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.ralveno.sunshineshop.activity.DeviceListActivity;
import com.ralveno.sunshineshop.activity.FormTypeListActivity;
import com.ralveno.sunshineshop.activity.MainActivity;
import com.ralveno.sunshineshop.activity.SearchShopListActivity;
import com.ralveno.sunshineshop.event.ControlShopEvent;
import com.ralveno.sunshineshop.event.UserLoginEvent;
import com.ralveno.sunshineshop.fragment.ShopListFragment;
import com.ralveno.sunshineshop.update.NewShopDetailActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.List;

import static com.ralveno.sunshineshop.HomeTest.names;
import static com.ralveno.sunshineshop.HomeTest.namesOf;
import static com.ralveno.sunshineshop.HomeTest.nearest;
import static com.ralveno.sunshineshop.HomeTest.scrollToEnd;
import static com.ralveno.sunshineshop.HomeTest.started;
import static com.ralveno.sunshineshop.HomeTest.tapRow;
import static org.junit.Assert.assertEquals;

/** The shop-list tab: device counts and their lists, the same shop list, and picking a shop to inspect. */
@RunWith(RobolectricTestRunner.class)
public class ShopListTest {

    /**
     * JUnit makes a new test instance per test method, so each test gets its own Backend; tests
     * read its server for call counts and expected shops.
     */
    @Rule
    public Backend backend = new Backend();

    @Before
    public void setUp() {
        HomeTest.locate();
    }

    /**
     * Set by openShopListTab; the tests read started intents from it, so it is null until a tab
     * has been opened.
     */
    private MainActivity main;

    /** The shop-list tab's view, after its first page and the device counts arrived. */
    private View openShopListTab() {
        // Login comes before MainActivity is built, so the activity starts as this user.
        backend.loginAs("13800000003");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.rl_shop_list).performClick();
        // A one-element array lets the lambda below store the view it finds, since captured locals
        // must be effectively final.
        final View[] tab = new View[1];
        // The fragment may be attached only after the click, so the fragment search is repeated
        // inside the condition until the tab's view exists, its list holds 20 names and the
        // device-count request has been sent.
        Backend.until(() -> {
            for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
                if (fragment instanceof ShopListFragment && fragment.getView() != null) {
                    tab[0] = fragment.getView();
                }
            }
            return tab[0] != null && names(list(tab[0])).size() == 20
                    && backend.server.calls("org.fda.pharmacy.DeviceStatus") > 0;
        });
        return tab[0];
    }

    private static RecyclerView list(View view) {
        return (RecyclerView) view.findViewById(R.id.rv_recyclerview);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Shops with a non-empty deviceNo and the given deviceStatus, in nearest order; the tests pass
     * 1 for the normal count and 0 for the exception count. A shop with an empty deviceNo is left
     * out even when its status matches.
     */
    private List<JSONObject> withDevice(int status) {
        return nearest(backend.server, s -> !s.getString("deviceNo").isEmpty() && s.getIntValue("deviceStatus") == status);
    }

    @Test
    public void shopListTabShowsTheDeviceCountsAndTheNearbyShopsWithPagingAndFilters() {
        View tab = openShopListTab();
        final RecyclerView list = list(tab);
        // Each count label must equal the size of the matching filtered server list, written as a
        // plain decimal string.
        assertEquals(String.valueOf(withDevice(1).size()), text(tab, R.id.tv_device_normal_num));
        assertEquals(String.valueOf(withDevice(0).size()), text(tab, R.id.tv_device_exception_num));
        List<String> all = namesOf(nearest(backend.server, s -> true));
        assertEquals(all.subList(0, 20), names(list));

        // The ranges list is taken before scrolling, so it records only what the next page does; a
        // single entry "inserted 21+20" means page two is added as one insert of 20 rows rather
        // than a full reload.
        List<String> ranges = HomeTest.ranges(list);
        scrollToEnd(list);
        Backend.until(() -> names(list).size() == 40);
        // Page two must continue the same order: the first 40 of the full nearest list.
        assertEquals(all.subList(0, 40), names(list));
        assertEquals(Collections.singletonList("inserted 21+20"), ranges);

        list.scrollToPosition(0);
        Backend.until(() -> true);
        HomeTest.choose(HomeTest.filterMenu(tab), "西山街道");
        // Choosing the street must narrow the list to exactly the shops whose areaId is "202", in
        // nearest order.
        final List<String> street = namesOf(nearest(backend.server, s -> "202".equals(s.getString("areaId"))));
        Backend.until(() -> names(list).equals(street));
    }

    @Test
    public void aFailedRefreshKeepsItsPageSoTheNextPageFollowsTheRowsShown() {
        View tab = openShopListTab();
        final RecyclerView list = list(tab);
        // Tokens expire after the first page has loaded, so the pull-to-refresh request fails with
        // the login-timeout toast.
        backend.server.expireTokens();
        HomeTest.pull(tab.findViewById(R.id.prl_refresh));
        Backend.until(() -> "登录超时，请重新登录".equals(Screen.toast()));

        // After logging in again, scrolling must load page two: the failed refresh must not reset
        // the page, so rows 21 to 40 follow the 20 already shown.
        backend.loginAs("13800000003");
        scrollToEnd(list);
        Backend.until(() -> names(list).size() == 40);
        assertEquals(namesOf(nearest(backend.server, s -> true)).subList(0, 40), names(list));
    }

    @Test
    public void eachDeviceCountOpensExactlyThoseShops() {
        View tab = openShopListTab();
        // The normal-count area must start DeviceListActivity; the started intent is then used to
        // build that activity directly.
        tab.findViewById(R.id.rl_device_normal).performClick();
        Intent normal = started(main);
        assertEquals(DeviceListActivity.class.getName(), normal.getComponent().getClassName());
        final DeviceListActivity normalList = Robolectric.buildActivity(DeviceListActivity.class, normal).setup().get();
        final RecyclerView rows = HomeTest.list(normalList);
        // The first page of 20 arrives before scrolling loads the rest; the final list must equal
        // every shop with a device and status 1.
        Backend.until(() -> names(rows).size() == 20);
        scrollToEnd(rows);
        final List<String> expected = namesOf(withDevice(1));
        Backend.until(() -> names(rows).equals(expected));
        assertEquals("设备正常", text(normalList.getWindow().getDecorView(), R.id.tv_title));

        tab.findViewById(R.id.rl_device_exception).performClick();
        final DeviceListActivity abnormalList = Robolectric.buildActivity(DeviceListActivity.class, started(main)).setup().get();
        final List<JSONObject> abnormal = withDevice(0);
        Backend.until(() -> names(HomeTest.list(abnormalList)).equals(namesOf(abnormal)));
        assertEquals("设备异常", text(abnormalList.getWindow().getDecorView(), R.id.tv_title));

        // The first row of the abnormal list opens NewShopDetailActivity with that shop's id as
        // pharmacy_id.
        tapRow(HomeTest.list(abnormalList), 0);
        Intent detail = started(abnormalList);
        assertEquals(NewShopDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(abnormal.get(0).getString("id"), detail.getStringExtra("pharmacy_id"));
    }

    @Test
    public void checkEntryFindsAShopByKeywordAndOpensItsFormList() {
        openShopListTab();
        // The check entry opens the search screen, which first shows nearby shops and pages like
        // the tab.
        main.findViewById(R.id.rl_check).performClick();
        Intent intent = started(main);
        assertEquals(SearchShopListActivity.class.getName(), intent.getComponent().getClassName());
        final SearchShopListActivity search = Robolectric.buildActivity(SearchShopListActivity.class, intent).setup().get();
        final RecyclerView list = HomeTest.list(search);
        final List<String> nearby = namesOf(nearest(backend.server, s -> true)).subList(0, 20);
        Backend.until(() -> names(list).equals(nearby));
        scrollToEnd(list);
        Backend.until(() -> names(list).size() == 40);

        ((EditText) search.findViewById(R.id.et_edit_content)).setText("南门大街");
        // A street keyword must yield the shops whose areaId is "203", in nearest order.
        search.findViewById(R.id.tv_search).performClick();
        final List<String> street = namesOf(nearest(backend.server, s -> "203".equals(s.getString("areaId"))));
        Backend.until(() -> names(list).equals(street));

        ((EditText) search.findViewById(R.id.et_edit_content)).setText("仁和");
        // A shop-name keyword narrows the list to one row; tapping it passes pharmacy_id "1001" to
        // the form-type list.
        search.findViewById(R.id.tv_search).performClick();
        Backend.until(() -> names(list).equals(Collections.singletonList("仁和堂药店")));
        tapRow(list, 0);
        Intent forms = started(search);
        assertEquals(FormTypeListActivity.class.getName(), forms.getComponent().getClassName());
        assertEquals("1001", forms.getStringExtra("pharmacy_id"));

        // The checkList count is taken before the empty search, so the equality below shows the
        // empty keyword only raises a toast and sends no request.
        int sent = backend.server.calls("org.fda.pharmacy.checkList");
        ((EditText) search.findViewById(R.id.et_edit_content)).setText("");
        search.findViewById(R.id.tv_search).performClick();
        assertEquals("请输入搜索关键字", Screen.toast());
        assertEquals(sent, backend.server.calls("org.fda.pharmacy.checkList"));
    }

    @Test
    public void shopListTabReloadsWhenAShopIsControlledOrTheUserLogsIn() {
        final View tab = openShopListTab();
        // The first normal shop is switched to abnormal in the server's data; the exception label
        // can only show the new count if the ControlShopEvent makes the tab reload.
        final JSONObject first = nearest(backend.server, s -> s.getIntValue("deviceStatus") == 1).get(0);
        first.put("deviceStatus", 0);
        final String abnormal = String.valueOf(withDevice(0).size());
        EventBus.getDefault().post(new ControlShopEvent());
        Backend.until(() -> abnormal.equals(text(tab, R.id.tv_device_exception_num)));

        // Counts taken before posting UserLoginEvent; both the shop list and the device counts
        // must be requested again afterwards.
        final int pages = backend.server.calls("org.fda.pharmacy.List");
        final int counts = backend.server.calls("org.fda.pharmacy.DeviceStatus");
        EventBus.getDefault().post(new UserLoginEvent());
        Backend.until(() -> backend.server.calls("org.fda.pharmacy.List") > pages
                && backend.server.calls("org.fda.pharmacy.DeviceStatus") > counts);
    }
}
