/*
 * Robolectric tests of SplashActivity's start-up path. Each test grants the listed permissions,
 * sets or leaves the isFirstEnter flag and the login token in PreferUtils, builds the splash
 * screen, and advances the main looper 2.1 seconds through afterTwoSeconds to see which screen, if
 * any, is started. Without the flag a privacy dialog appears that back cannot close; agreeing
 * stores the flag and leads to LoginActivity, disagreeing finishes the splash. With the flag set
 * no dialog appears, and a stored token leads to MainActivity.
 */
package com.ralveno.sunshineshop;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;

import com.ralveno.sunshineshop.activity.LoginActivity;
import com.ralveno.sunshineshop.activity.MainActivity;
import com.ralveno.sunshineshop.activity.SplashActivity;
import com.soldaren.NAccountManager;
import com.soldaren.commons.utils.PreferUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app's start: privacy dialog on the first launch, permissions, then login or main screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void grantPermissions() {
        // Granted before each test so permission checks on the start path pass.
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.CAMERA, Manifest.permission.INTERNET, Manifest.permission.CALL_PHONE,
                Manifest.permission.READ_PHONE_STATE);
    }

    /**
     * Runs the main looper 2.1 seconds ahead, just past two seconds, and returns the next started
     * intent, or null when nothing was started.
     */
    private static Intent afterTwoSeconds(SplashActivity splash) {
        shadowOf(Looper.getMainLooper()).idleFor(2100, TimeUnit.MILLISECONDS);
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void firstLaunchAgreedReachesLogin() {
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        // Neither an outside touch nor a full back press may close the dialog.
        assertFalse(shadowOf(dialog).isCancelableOnTouchOutside());
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(dialog.isShowing());

        Screen.withText(dialog.getWindow().getDecorView(), "同意").performClick();
        // Agreeing stores a flag whose value equals its key; the later tests preset the same value
        // to skip the dialog.
        assertEquals("isFirstEnter", PreferUtils.getString("isFirstEnter"));
        Intent next = afterTwoSeconds(controller.get());
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        assertTrue(Screen.texts(login).size() > 0);
    }

    @Test
    public void disagreeClosesTheApp() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Screen.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "不同意").performClick();
        assertTrue(splash.isFinishing());
        // Disagreeing leaves the flag empty, and nothing is started after the delay.
        assertEquals("", PreferUtils.getString("isFirstEnter"));
        assertNull(afterTwoSeconds(splash));
    }

    @Test
    public void backTwiceWhileWaitingExitsWithoutOpeningTheNextScreen() {
        // The flag is preset, so no dialog shows; two back presses during the delay finish the
        // splash and nothing is started afterwards.
        PreferUtils.putString("isFirstEnter", "isFirstEnter");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        for (int i = 0; i < 2; i++) {
            splash.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            splash.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        }
        assertTrue(splash.isFinishing());
        assertNull(afterTwoSeconds(splash));
    }

    @Test
    public void laterLaunchSkipsTheDialogAndGoesToMainWithAToken() {
        PreferUtils.putString("isFirstEnter", "isFirstEnter");
        // The flag plus a stored token make the splash skip the dialog and start MainActivity.
        PreferUtils.putString(NAccountManager.KEY_LOGINTOKEN, "token");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(MainActivity.class.getName(), afterTwoSeconds(splash).getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }
}
