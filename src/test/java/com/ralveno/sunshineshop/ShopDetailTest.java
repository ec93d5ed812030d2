/*
 * Drives the shop detail screens through Robolectric against the Backend rule's server. Each test
 * logs in as a user, builds an activity from the intent its launch helper started, and waits with
 * Backend.until until the expected text, toast or server state appears. Screen reads the visible
 * texts and toasts, while tap, tapRow and started act on views and check which activity came next.
 * started takes each intent off the queue, so later checks see only later intents. The store
 * records returned by shop are the expected values that the screen and the server call counts are
 * compared against.
 */
package com.ralveno.sunshineshop;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.ralveno.sunshineshop.activity.FormTypeListActivity;
import com.ralveno.sunshineshop.activity.LawsAndRegulationsListActivity;
import com.ralveno.sunshineshop.activity.MainActivity;
import com.ralveno.sunshineshop.activity.PreviewImageActivity;
import com.ralveno.sunshineshop.activity.PublishNotifyActivity;
import com.ralveno.sunshineshop.activity.ShopDetailActivity;
import com.ralveno.sunshineshop.activity.ShopQualityActivity;
import com.ralveno.sunshineshop.activity.WriteNewFormActivity;
import com.ralveno.sunshineshop.activity.WriteUnFinishedFormActivity;
import com.ralveno.sunshineshop.update.FormHistoryByTimeActivity;
import com.ralveno.sunshineshop.update.NewShopDetailActivity;
import com.ralveno.sunshineshop.update.UploadPvmActivity;
import com.soldaren.view.androidvideoview.AndroidVideoView;
import com.velrevia.thecamhi.LiveActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import backend.CheckTypes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The shop detail screen, its function buttons, online/offline, the qualifications and the old detail screen. */
@RunWith(RobolectricTestRunner.class)
public class ShopDetailTest {

    /**
     * A fresh Backend for every test, as a JUnit rule. Its server's store holds the shop and form
     * records, and server.calls(method) is compared before and after actions.
     */
    @Rule
    public Backend backend = new Backend();

    /**
     * Launch helpers are given this application, so their intents are fetched from the
     * application's shadow, not from an activity's.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The store's shops record with this id, used as the expected values the screen should show.
     */
    private JSONObject shop(String id) {
        return backend.server.store().find("shops", "id", id);
    }

    /** Opens the detail as the lists do (launch with state 0) and waits for the shop's reply. */
    private NewShopDetailActivity open(String id) {
        // launch only starts an intent on the application. The activity itself is built from that
        // intent in opened.
        NewShopDetailActivity.launch(app, id, 0);
        return opened(shadowOf(app).getNextStartedActivity(), shop(id));
    }

    private static NewShopDetailActivity opened(Intent intent, JSONObject shop) {
        // setup runs the activity through create, start and resume. The shop's reply is shown
        // later, so the wait treats the address appearing among the visible texts as the sign that
        // it loaded.
        final NewShopDetailActivity detail = Robolectric.buildActivity(NewShopDetailActivity.class, intent).setup().get();
        final String address = shop.getString("address");
        Backend.until(() -> Screen.texts(detail).contains(address));
        return detail;
    }

    /** Taps the function button with that name (its row, ll_item, carries the click). */
    private static void tap(Activity activity, String name) {
        // Searches the decor view for a visible TextView whose trimmed text equals name; the
        // assert fails with the name as its message if there is none. The click then goes to the
        // label's parent row, not to the label itself.
        View label = Screen.withText(activity.getWindow().getDecorView(), name);
        assertNotNull(name, label);
        ((View) label.getParent()).performClick();
    }

    private static Intent started(Activity activity, Class<?> screen) {
        // getNextStartedActivity removes the intent from the shadow's queue, so a second call
        // returns the next intent or null. Comparing class names ties each tap to the screen it
        // should open.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull(screen.getSimpleName(), next);
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    private static void tapRow(RecyclerView list, int position) {
        View row = list.getLayoutManager().findViewByPosition(position);
        // Row coordinates are relative to the RecyclerView, so the centre is its left plus half
        // its width, e.g. 0 + 720 / 2 = 360. A down and an up 50 ms later at that point go through
        // the list's own touch handling.
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void openingAShopShowsItsRecordFromTheStandIn() {
        backend.loginAs("13800000003");
        JSONObject shop = shop("1001");
        NewShopDetailActivity detail = open("1001");
        List<String> texts = Screen.texts(detail);
        // The heading is grade and risk joined without a space, then a space and the name, and it
        // must match exactly.
        assertTrue(texts.contains(shop.getString("grade") + shop.getString("risk") + " " + shop.getString("name")));
        assertTrue(texts.contains("扫描仪状态：正常"));
        // The last check time comes from the store through CheckTypes. It must not be empty, or
        // the contains check below would pass on the bare label.
        String checked = CheckTypes.lastCheckTime(backend.server.store(), "1001");
        assertFalse(checked.isEmpty());
        assertTrue(texts.contains("最近检查：" + checked));
        assertTrue(texts.contains(shop.getString("temperature")));
        assertTrue(texts.contains(shop.getString("humidity")));
        // Only the second person, at index 1, is checked, by name and by title.
        assertTrue(texts.contains(shop.getJSONArray("persons").getJSONObject(1).getString("name")));
        assertTrue(texts.contains(shop.getJSONArray("persons").getJSONObject(1).getString("title")));
        assertTrue(texts.containsAll(shop.getJSONArray("suppliers").toJavaList(String.class)));
        // The picture counter shows the number of logo files as a plain number.
        assertEquals(String.valueOf(shop.getJSONArray("logo").size()),
                ((TextView) detail.findViewById(R.id.totalCount)).getText().toString());
        assertTrue(texts.containsAll(Arrays.asList("拨打电话", "发送短信", "发送通知", "药店下线", "检查记录",
                "法律法规", "分类分级检查", "药品监督检查", "医疗器械检查", "市场监督抽查", "全部检查表", "证照识别")));

        ((ViewPager) detail.findViewById(R.id.vp_viewpager)).getChildAt(0).performClick();
        // Clicking the first pager page starts the preview, whose first URL must end with /files/
        // plus the first logo file name.
        Intent preview = started(detail, PreviewImageActivity.class);
        List<?> urls = (List<?>) preview.getSerializableExtra(PreviewImageActivity.MULTI_URL);
        assertTrue(urls.get(0).toString().endsWith("/files/" + shop.getJSONArray("logo").getString(0)));
    }

    @Test
    public void levelTwoUserTakesAShopOfflineAndTheListShowsIt() {
        // The location and phone-state permissions and a GPS last-known fix are in place before
        // the login and before any screen opens.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_PHONE_STATE);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(30.27);
        fix.setLongitude(120.145);
        fix.setTime(System.currentTimeMillis());
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        backend.loginAs("13800000002");

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final RecyclerView list = (RecyclerView) main.findViewById(R.id.rv_recyclerview);
        final View[] row = new View[1];
        // row is a one-element array so the lambda can store what it found. bound with null picks
        // the first online row, and that row's name selects the store record.
        Backend.until(() -> (row[0] = bound(list, null)) != null);
        String name = ((TextView) row[0].findViewById(R.id.tv_name)).getText().toString();
        final JSONObject shop = backend.server.store().find("shops", "name", name);
        row[0].performClick();
        NewShopDetailActivity detail = opened(started(main, NewShopDetailActivity.class), shop);

        // The list-call count from before the change. The later wait needs a higher count, which
        // shows the main list was fetched again after the status change.
        final int lists = backend.server.calls("org.fda.pharmacy.List");
        // Under Robolectric, SystemClock.sleep advances the simulated clock by one second instead
        // of blocking.
        SystemClock.sleep(1000);
        tap(detail, "药店下线");
        // Success needs both the toast and the button relabelled 药店上线. shopStatus 0 is then read
        // from the record.
        Backend.until(() -> "操作成功".equals(Screen.toast()) && Screen.texts(detail).contains("药店上线"));
        assertEquals(0, shop.getIntValue("shopStatus"));
        // The reload shows the decision-makers and the supplier tags once, not again below the first.
        assertEquals(shop.getJSONArray("persons").size(), ((ViewGroup) detail.findViewById(R.id.ll_person)).getChildCount());
        assertEquals(1, ((ViewGroup) detail.findViewById(R.id.ll_flow_layout)).getChildCount());
        // bound rebinds rows from the adapter's data, so the named shop's stop label shows once
        // the reloaded list arrives.
        Backend.until(() -> backend.server.calls("org.fda.pharmacy.List") > lists && stopped(bound(list, name)));

        SystemClock.sleep(1000);
        // Tapping the relabelled button gives status 1 again, and the wait then needs the named
        // row to be found without its stop label.
        tap(detail, "药店上线");
        Backend.until(() -> Screen.texts(detail).contains("药店下线"));
        assertEquals(1, shop.getIntValue("shopStatus"));
        Backend.until(() -> bound(list, name) != null && !stopped(bound(list, name)));
    }

    private static boolean stopped(View row) {
        return row != null && row.findViewById(R.id.tv_stop_business).getVisibility() == View.VISIBLE;
    }

    /** The bound list row of the named shop, or (name null) the first online one, or null. */
    private static View bound(RecyclerView list, String name) {
        // Each position gets a newly created and bound holder, so the check reads the adapter's
        // current data whether or not that row is on screen. Rows with empty name text are
        // skipped. With a name, the first exact match wins; without one, the first row whose stop
        // label is GONE wins.
        RecyclerView.Adapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            TextView label = holder.itemView.findViewById(R.id.tv_name);
            View stopped = holder.itemView.findViewById(R.id.tv_stop_business);
            if (label != null && stopped != null && label.getText().length() > 0 && (name != null
                    ? name.contentEquals(label.getText()) : stopped.getVisibility() == View.GONE)) {
                return holder.itemView;
            }
        }
        return null;
    }

    @Test
    public void levelOneUserIsRefusedAndNothingIsSent() {
        // For the level-one account, the tap only yields the no_permission toast. No maintain
        // request reaches the server, and the record keeps status 1.
        backend.loginAs("13800000001");
        NewShopDetailActivity detail = open("1001");
        SystemClock.sleep(1000);
        tap(detail, "药店下线");
        assertEquals(detail.getString(R.string.no_permission), Screen.toast());
        assertEquals(0, backend.server.calls("org.fda.pharmacy.maintain"));
        assertEquals(1, shop("1001").getIntValue("shopStatus"));
    }

    @Test
    public void callAndTextUseTheShopsNumberAndAnEmptyOrInvalidNumberIsRefused() {
        backend.loginAs("13800000003");
        // The mobile is read before opening, and the call and SMS intents must carry it after tel:
        // and smsto:.
        String mobile = shop("1001").getString("mobile");
        NewShopDetailActivity detail = open("1001");
        tap(detail, "拨打电话");
        Intent call = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:" + mobile, call.getDataString());
        tap(detail, "发送短信");
        Intent sms = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:" + mobile, sms.getDataString());

        // The record is changed and the shop opened again, so the new detail loads the empty
        // number. Both buttons then give the same toast and start nothing.
        shop("1008").put("mobile", "");
        detail = open("1008");
        tap(detail, "拨打电话");
        assertEquals(detail.getString(R.string.shop_phone_is_empty), Screen.toast());
        tap(detail, "发送短信");
        assertEquals(detail.getString(R.string.shop_phone_is_empty), Screen.toast());
        assertNull(shadowOf(detail).getNextStartedActivity());

        // A non-numeric value is refused with a different message than an empty one; only the SMS
        // button is checked for it.
        shop("1008").put("mobile", "暂无电话");
        detail = open("1008");
        tap(detail, "发送短信");
        assertEquals(detail.getString(R.string.shop_is_not_phone), Screen.toast());
        assertNull(shadowOf(detail).getNextStartedActivity());
    }

    @Test
    public void eachFunctionButtonOpensItsScreen() {
        backend.loginAs("13800000003");
        JSONObject draft = null;
        // The loop keeps the last matching form: shop 1002, status 0, and form type 2 or 6.
        for (Object form : backend.server.store().list("forms")) {
            JSONObject f = (JSONObject) form;
            if ("1002".equals(f.getString("pharmacyId")) && f.getIntValue("status") == 0
                    && (f.getIntValue("formType") == 2 || f.getIntValue("formType") == 6)) {
                draft = f;
            }
        }
        assertNotNull("shop 1002 has an unfinished drug check", draft);
        String name = shop("1002").getString("name");
        NewShopDetailActivity detail = open("1002");

        // All taps share one detail screen, and each started call consumes its intent before the
        // next tap.
        tap(detail, "发送通知");
        Intent notify = started(detail, PublishNotifyActivity.class);
        assertEquals(2, notify.getIntExtra("message_type", 0));
        assertEquals("1002", notify.getStringExtra("shop_id"));
        assertEquals(name, notify.getStringExtra("shop_name"));
        tap(detail, "全部检查表");
        assertEquals("1002", started(detail, FormTypeListActivity.class).getStringExtra("pharmacy_id"));
        tap(detail, "检查记录");
        assertEquals("1002", started(detail, FormHistoryByTimeActivity.class).getStringExtra("pharmacy_id"));
        tap(detail, "证照识别");
        assertEquals("1002", started(detail, UploadPvmActivity.class).getStringExtra("pharmacy_id"));
        tap(detail, "法律法规");
        started(detail, LawsAndRegulationsListActivity.class);
        // The qualification row is clicked by its id rather than through tap.
        detail.findViewById(R.id.ll_shop_quality).performClick();
        assertEquals("1002", started(detail, ShopQualityActivity.class).getStringExtra("pharmacy_id"));

        tap(detail, "分类分级检查");
        Intent form = started(detail, WriteNewFormActivity.class);
        assertEquals("1002", form.getStringExtra("pharmacy_id"));
        // The classification check starts a new form of type 1, with its form name and save method
        // passed along.
        assertEquals(1, form.getIntExtra("form_type", 0));
        assertEquals("药店分类分级检查表", form.getStringExtra("form_name"));
        assertEquals("org.fda.form.pharRiskGrade.save", form.getStringExtra("method_name"));

        tap(detail, "药品监督检查");
        // With an unfinished draft, the button opens a dialog. Choosing 继续作答 resumes that draft by
        // its id with type 6.
        Screen.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "继续作答").performClick();
        Intent resume = started(detail, WriteUnFinishedFormActivity.class);
        assertEquals(draft.getString("id"), resume.getStringExtra("form_id"));
        assertEquals(6, resume.getIntExtra("form_type", 0));
        assertEquals("药品监督检查笔录", resume.getStringExtra("form_name"));

        tap(detail, "药品监督检查");
        Screen.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "清空重答").performClick();
        // After 清空重答 the new form starts only once the request has been handled, so the wait uses
        // peek, which leaves the intent for started to take.
        Backend.until(() -> shadowOf(detail).peekNextStartedActivity() != null);
        assertEquals(6, started(detail, WriteNewFormActivity.class).getIntExtra("form_type", 0));
        // Exactly one rebuild request was made, and the draft is gone from the store.
        assertEquals(1, backend.server.calls("org.fda.form.rebuild"));
        assertNull(backend.server.store().find("forms", "id", draft.getString("id")));
    }

    @Test
    public void qualificationScreenShowsItsDataAndAPictureOpensThePreview() {
        backend.loginAs("13800000003");
        JSONObject shop = shop("1001");
        ShopQualityActivity.launch(app, "1001");
        final ShopQualityActivity quality = Robolectric.buildActivity(ShopQualityActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        // The heading with the shop name marks the loaded data. Address, legal person, permit
        // number and expiry date then follow with their labels.
        Backend.until(() -> Screen.texts(quality).contains("药店名称：" + shop.getString("name")));
        List<String> texts = Screen.texts(quality);
        assertTrue(texts.contains("地址：" + shop.getString("address")));
        assertTrue(texts.contains("法定代表人：" + shop.getString("legalPerson")));
        assertTrue(texts.contains("许可证编号：" + shop.getString("permitNo")));
        assertTrue(texts.contains("有效期至：" + shop.getString("expiryDate")));
        RecyclerView pictures = (RecyclerView) quality.findViewById(R.id.rv_recyclerview);
        // One picture row for each logo file.
        assertEquals(shop.getJSONArray("logo").size(), pictures.getAdapter().getItemCount());

        // Tapping row 0 opens the preview at position 0, with the first logo as its first URL.
        tapRow(pictures, 0);
        Intent preview = started(quality, PreviewImageActivity.class);
        assertEquals(0, preview.getIntExtra(PreviewImageActivity.MULTI_URL_POSITION, -1));
        List<?> urls = (List<?>) preview.getSerializableExtra(PreviewImageActivity.MULTI_URL);
        assertTrue(urls.get(0).toString().endsWith("/files/" + shop.getJSONArray("logo").getString(0)));
    }

    @Test
    public void legacyShopDetailShowsAShopWithItsButtonsAndVideo() {
        backend.loginAs("13800000003");
        JSONObject shop = shop("1001");
        ShopDetailActivity.launch(app, "1001");
        final ShopDetailActivity detail = Robolectric.buildActivity(ShopDetailActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        // The older detail screen is opened the same way and shows the address once loaded. Its
        // control label reads 下线, and the play-error area is GONE.
        Backend.until(() -> Screen.texts(detail).contains(shop.getString("address")));
        assertTrue(Screen.texts(detail).contains(shop.getString("temperature")));
        assertEquals("下线", ((TextView) detail.findViewById(R.id.tv_control_shop)).getText().toString());
        assertEquals(View.GONE, detail.findViewById(R.id.ll_play_error).getVisibility());

        // Call, warning and play each start their own screen; play passes the shop's deviceNo as
        // uid.
        detail.findViewById(R.id.ll_call_phone).performClick();
        assertEquals("tel:" + shop.getString("mobile"), shadowOf(detail).getNextStartedActivity().getDataString());
        detail.findViewById(R.id.ll_warning).performClick();
        assertEquals("1001", started(detail, PublishNotifyActivity.class).getStringExtra("shop_id"));
        detail.findViewById(R.id.iv_play).performClick();
        assertEquals(shop.getString("deviceNo"), started(detail, LiveActivity.class).getStringExtra("uid"));

        SystemClock.sleep(1000);
        // After a second of simulated time, the control click turns the label to 上线 and the
        // record's status to 0.
        detail.findViewById(R.id.tv_control_shop).performClick();
        Backend.until(() -> "上线".contentEquals(((TextView) detail.findViewById(R.id.tv_control_shop)).getText()));
        assertEquals(0, shop.getIntValue("shopStatus"));
    }

    @Test
    public void legacyDetailThatFailedToLoadIgnoresItsButtonsAndItsVideoViewStopsWhenReleased() {
        backend.loginAs("13800000003");
        ShopDetailActivity.launch(app, "9999");
        final ShopDetailActivity detail = Robolectric.buildActivity(ShopDetailActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        // For id 9999, loading ends with the 药店不存在 toast.
        Backend.until(() -> "药店不存在".equals(Screen.toast()));
        SystemClock.sleep(1000);
        // Every button is clicked after the failed load, and none starts an activity or sends a
        // maintain request.
        for (int id : new int[]{R.id.ll_call_phone, R.id.ll_send_message, R.id.ll_warning, R.id.tv_control_shop}) {
            detail.findViewById(id).performClick();
        }
        assertNull(shadowOf(detail).getNextStartedActivity());
        assertEquals(0, backend.server.calls("org.fda.pharmacy.maintain"));

        // Letting go of the seek bar starts the player's 500 ms refresh loop; release ends it.
        AndroidVideoView video = detail.findViewById(R.id.avv_video);
        // onStopTrackingTouch is given a new, unattached SeekBar. Two seconds of idling at 500 ms
        // per refresh run the loop about four times.
        video.onStopTrackingTouch(new SeekBar(detail));
        ShadowLooper looper = shadowOf(detail.getMainLooper());
        looper.idleFor(Duration.ofSeconds(2));
        video.release();
        looper.idleFor(Duration.ofSeconds(2));
        // A Duration.ZERO result means the main looper has no task left scheduled, so release
        // removed the pending refresh.
        assertEquals(Duration.ZERO, looper.getNextScheduledTaskTime());
    }
}
