/*
 * Walks once through the app under Robolectric, printing each screen instead of asserting: the
 * launcher splash, the privacy dialog, the SMS-code login against the Backend rule's server, the
 * home list and the first shop. Each step waits with Backend.until for the server call or screen
 * change it depends on. The helper next builds every activity the previous one started, so the
 * screens have to come in this order.
 */
package com.ralveno.sunshineshop;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.ralveno.sunshineshop.activity.SplashActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start: runs the app under Robolectric from the manifest's launcher activity against
 * the stand-in backend, as a first-time user who agrees to the privacy policy and logs in with an
 * SMS code, then opens the nearest shop, and prints what each screen shows. Not part of the test
 * run (see the pom).
 */
@RunWith(RobolectricTestRunner.class)
public class AppTour {

    @Rule
    public Backend backend = new Backend();

    /**
     * The mobile that logs in, taken from the tour.mobile system property when it is set.
     */
    private static final String MOBILE = System.getProperty("tour.mobile", "13800000003");

    @Test
    public void tour() {
        // Granting these up front makes the app's permission checks pass, so no system prompt
        // stops the tour.
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.CAMERA, Manifest.permission.INTERNET, Manifest.permission.CALL_PHONE,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION);
        HomeTest.locate();
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The launcher intent from the package manager is handed to the splash, as if the home
        // screen had started it.
        Activity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        Screen.print("SplashActivity", Screen.texts(splash));
        Dialog privacy = ShadowDialog.getLatestDialog();
        Screen.print("privacy dialog", Screen.texts(privacy));
        System.out.println(">> tap 同意");
        Screen.withText(privacy.getWindow().getDecorView(), "同意").performClick();

        // Advances the main looper's clock by 2.1 seconds and runs whatever was posted to run by
        // then, before asking which activity the splash started.
        shadowOf(Looper.getMainLooper()).idleFor(2100, TimeUnit.MILLISECONDS);
        Activity login = next(splash);
        Backend.until(() -> backend.server.calls("org.fda.user.loginType") > 0);
        Screen.print(login.getClass().getSimpleName(), Screen.texts(login));

        System.out.println(">> type " + MOBILE + ", tap 获取验证码");
        ((EditText) login.findViewById(R.id.et_phone)).setText(MOBILE);
        SystemClock.sleep(1000);
        login.findViewById(R.id.tv_get_code).performClick();
        // Polls until the server has issued a code for this mobile; that code is typed into the
        // form, so no SMS is needed.
        Backend.until(() -> backend.server.lastCode(MOBILE) != null);
        System.out.println(">> toast: " + Screen.toast());
        String code = backend.server.lastCode(MOBILE);
        System.out.println(">> type the code " + code + ", tap 登录");
        ((EditText) login.findViewById(R.id.et_message_code)).setText(code);
        SystemClock.sleep(1000);
        login.findViewById(R.id.rl_over).performClick();

        // A one-element array, because the lambda can only assign through an effectively final
        // reference; each poll builds the next activity once one has been started.
        final Activity[] main = new Activity[1];
        Backend.until(() -> (main[0] = next(login)) != null);
        Backend.until(() -> HomeTest.list(main[0]).getAdapter().getItemCount() > 2);
        Screen.print(main[0].getClass().getSimpleName() + " (home tab)", Screen.texts(main[0]));
        RecyclerView list = HomeTest.list(main[0]);
        // Row 0 is not a shop, so the shop rows are printed from 1.
        for (int i = 1; i < list.getAdapter().getItemCount(); i++) {
            Screen.print("  shop row " + i, Screen.texts(HomeTest.row(list, i)));
        }

        System.out.println(">> scroll to the first shop and tap it");
        list.scrollToPosition(1);
        // Waits until the scrolled list has laid out a view at position 1 before that row is
        // tapped.
        Backend.until(() -> list.getLayoutManager().findViewByPosition(1) != null);
        HomeTest.tapRow(list, 1);
        Activity shop = next(main[0]);
        Backend.until(() -> backend.server.calls("org.fda.pharmacy.Status") > 0);
        SystemClock.sleep(1000);
        // A condition that already holds just idles the main looper once more before printing.
        Backend.until(() -> true);
        Screen.print(shop.getClass().getSimpleName(), Screen.texts(shop));
    }

    /** Starts the activity the given one asked to start, or returns null. */
    private static Activity next(Activity from) {
        // getNextStartedActivity removes the intent it returns, so each started activity is built
        // once, and a second call gives null until something new starts.
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            return null;
        }
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            // A component class that cannot be loaded fails the tour as an AssertionError.
            throw new AssertionError(e);
        }
    }
}
