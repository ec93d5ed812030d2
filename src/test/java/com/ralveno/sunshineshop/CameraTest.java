/*
 * Tests the shop camera flow under Robolectric against the Backend rule's server: the detail
 * screen's camera label, the play button's network check, how the LiveActivity stream follows the
 * activity's lifecycle, and pinch zoom on its monitor. Each test first logs in as one seeded user.
 * shopWithDevice picks a seeded shop by camera state, and detail opens that shop's screen and
 * records the label's texts. live builds the player either from the intent the play button started
 * or directly from a shop.
 */
package com.ralveno.sunshineshop;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.ralveno.sunshineshop.update.NewShopDetailActivity;
import com.velrevia.thecamhi.LiveActivity;
import com.velrevia.thecamhi.base.HiTools;
import com.velrevia.thecamhi.base.MyLiveViewGLMonitor;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The shop camera: the detail screen's online label and play button, and the live view. */
@RunWith(RobolectricTestRunner.class)
public class CameraTest {

    @Rule
    public Backend backend = new Backend();

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Every text the detail screen's camera label takes, in order, filled by the watcher that
     * detail attaches.
     */
    private final List<String> labels = new ArrayList<>();

    @Before
    public void camerasAnswer() {
        // Mounted external storage lets the live screen write the snapshot that the online test
        // looks for; the login is stored before any screen opens.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        backend.loginAs("13800000003");
    }

    /**
     * Returns the first seeded shop that has this deviceStatus, a scanStatus other than 1 and a
     * non-empty deviceNo; if the seed has none, the test fails instead of getting null.
     */
    private JSONObject shopWithDevice(int deviceStatus) {
        for (int i = 0; i < backend.server.store().list("shops").size(); i++) {
            JSONObject shop = backend.server.store().list("shops").getJSONObject(i);
            if (shop.getIntValue("deviceStatus") == deviceStatus && shop.getIntValue("scanStatus") != 1
                    && !shop.getString("deviceNo").isEmpty()) {
                return shop;
            }
        }
        throw new AssertionError("no shop with deviceStatus " + deviceStatus);
    }

    /** Opens the shop as the lists do, recording every text of its camera label, until the camera answered. */
    private NewShopDetailActivity detail(JSONObject shop) {
        NewShopDetailActivity.launch(app, shop.getString("id"), 0);
        // Only create runs here, so the watcher is attached before start and resume and sees every
        // later text of the label.
        ActivityController<NewShopDetailActivity> controller = Robolectric.buildActivity(NewShopDetailActivity.class,
                shadowOf(app).getNextStartedActivity()).create();
        ((TextView) controller.get().findViewById(R.id.tv_status)).addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                labels.add(s.toString());
            }
        });
        controller.start().postCreate(null).resume().visible();
        // Two texts: the connecting label, then the camera's answer, as the tests assert.
        Backend.until(() -> labels.size() == 2);
        return controller.get();
    }

    /**
     * Reports a connected Wi-Fi network; mobileDataAsksBeforePlaying skips this, so there the play
     * button sees Robolectric's default network.
     */
    private void onWifi() {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    private static ActivityController<LiveActivity> live(Intent intent) {
        ActivityController<LiveActivity> controller = Robolectric.buildActivity(LiveActivity.class, intent).setup();
        // Moves the main looper on by 500 ms, so anything the live screen posted for that time has
        // run before the caller inspects it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return controller;
    }

    private static ActivityController<LiveActivity> live(JSONObject shop) {
        return live(new Intent(RuntimeEnvironment.getApplication(), LiveActivity.class)
                .putExtra("uid", shop.getString("deviceNo")).putExtra("name", shop.getString("name")));
    }

    /**
     * The stream is judged by its threads: true while any live thread's name begins with
     * HiCamera-live-.
     */
    private static boolean streaming() {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().startsWith("HiCamera-live-") && thread.isAlive()) {
                return true;
            }
        }
        return false;
    }

    /**
     * True if the app has sent a broadcast with this action at any point in the test so far.
     */
    private boolean broadcast(String action) {
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void onlineShopShowsOnlineAndPlaysOnWifiSavingItsSnapshot() {
        JSONObject shop = shopWithDevice(1);
        NewShopDetailActivity detail = detail(shop);
        assertEquals(Arrays.asList("连接中...", "在线"), labels);

        onWifi();
        detail.findViewById(R.id.iv_play).performClick();
        Intent play = shadowOf(detail).getNextStartedActivity();
        assertEquals(LiveActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(shop.getString("deviceNo"), play.getStringExtra("uid"));
        assertEquals(shop.getString("name"), play.getStringExtra("name"));

        ActivityController<LiveActivity> controller = live(play);
        LiveActivity activity = controller.get();
        assertTrue(Screen.texts(activity).contains(shop.getString("name")));
        // Waits for the broadcast that marks the end of camera start-up; the snapshot file and the
        // hidden loader are checked after it.
        Backend.until(() -> broadcast("camera_init_end"));
        // The snapshot sits under the app name, named by the uid in handUid's form; for example,
        // abcd123456efghi is stored as ABCD-123456-EFGHI.
        File snapshot = new File(Environment.getExternalStorageDirectory(), "android/data/"
                + activity.getString(R.string.app_name) + "/" + HiTools.handUid(shop.getString("deviceNo")));
        // File.length is 0 for a missing file, so this checks both that the snapshot exists and
        // that it has content.
        assertTrue(snapshot.length() > 0);
        assertEquals(View.GONE, activity.findViewById(R.id.iv_loading2).getVisibility());

        // Pausing must end the stream thread and resuming must start one again; destroying at the
        // end must leave none running.
        controller.pause();
        Backend.until(() -> !streaming());
        controller.resume();
        Backend.until(CameraTest::streaming);
        controller.pause().stop().destroy();
        Backend.until(() -> !streaming());
    }

    @Test
    public void offlineShopShowsNotOnlineAndPlayReportsItsFailure() {
        JSONObject shop = shopWithDevice(0);
        NewShopDetailActivity detail = detail(shop);
        assertEquals(Arrays.asList("连接中...", "不在线"), labels);

        onWifi();
        detail.findViewById(R.id.iv_play).performClick();
        LiveActivity activity = live(shadowOf(detail).getNextStartedActivity()).get();
        // The offline camera fails to start: the screen shows the failure toast and closes itself,
        // and start-up never reports its end.
        Backend.until(() -> "播放失败".equals(Screen.toast()));
        Backend.until(activity::isFinishing);
        assertFalse(broadcast("camera_init_end"));
    }

    @Test
    public void mobileDataAsksBeforePlaying() {
        NewShopDetailActivity detail = detail(shopWithDevice(1));
        detail.findViewById(R.id.iv_play).performClick();
        // On mobile data the tap only asks; no activity starts until the dialog is answered.
        assertNull(shadowOf(detail).getNextStartedActivity());
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(Screen.texts(ask).contains(detail.getString(R.string.no_wifi_play_alert_label)));
        // Cancelling closes the dialog and still starts nothing; a second tap asks again, and
        // continuing starts the live screen.
        Screen.withText(ask.getWindow().getDecorView(), "取消").performClick();
        assertFalse(ask.isShowing());
        assertNull(shadowOf(detail).getNextStartedActivity());

        detail.findViewById(R.id.iv_play).performClick();
        ask = ShadowDialog.getLatestDialog();
        Screen.withText(ask.getWindow().getDecorView(), "继续播放").performClick();
        assertFalse(ask.isShowing());
        assertEquals(LiveActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Sends one two-finger gesture. The first distance comes as the second finger going down and
     * each later one as a move. The fingers are placed on y=200, around x=160, exactly that far
     * apart; for example, 100 puts them at x=110 and x=210.
     */
    private static void pinch(MyLiveViewGLMonitor monitor, int... distances) {
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < distances.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT) : MotionEvent.ACTION_MOVE;
            MotionEvent.PointerProperties[] fingers = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
            MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
            for (int f = 0; f < 2; f++) {
                fingers[f].id = f;
                at[f].x = 160 + (f == 0 ? -1 : 1) * distances[i] / 2f;
                at[f].y = 200;
            }
            // Event times step by 1 ms from the same down time, so each move follows the event
            // before it.
            monitor.dispatchTouchEvent(MotionEvent.obtain(t, t + i, action, 2, fingers, at, 0, 0, 1, 1, 0, 0, 0, 0));
        }
    }

    @Test
    public void pinchZoomsInUntilPastTwiceTheScreenAndBackToFullScreen() {
        ActivityController<LiveActivity> controller = live(shopWithDevice(1));
        MyLiveViewGLMonitor monitor = controller.get().findViewById(R.id.himonitor_live_view);
        // At full screen the frame is as wide as the view, whose width onSizeChanged keeps in
        // screen_width.
        int full = monitor.screen_width;
        pinch(monitor, 100, 200);
        assertTrue(monitor.width > full);
        pinch(monitor, 100, 200, 300, 400, 500, 600, 700, 800);
        int most = monitor.width;
        assertTrue(most > 2 * full);
        // A further widening pinch leaves the width where it was, so most is the zoom's upper
        // limit.
        pinch(monitor, 100, 200);
        assertEquals(most, monitor.width);
        // Closing the fingers all the way returns to the view's width, with the frame's left edge
        // at 0.
        pinch(monitor, 800, 700, 600, 500, 400, 300, 200, 100);
        assertEquals(full, monitor.width);
        assertEquals(0, monitor.left);
        controller.pause().stop().destroy();
    }
}
