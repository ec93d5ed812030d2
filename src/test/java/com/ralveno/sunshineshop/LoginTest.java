/*
 * Drives the login screen, the home screen's drawer and logout through Robolectric, using the
 * backend rule to read sent codes, call counts and settings. Each test builds an activity, types
 * into EditTexts and clicks views, then hands a condition to Backend.until before it asserts.
 * Robolectric does not launch started activities itself, so each test takes the next started
 * Intent off the activity's shadow and builds the target from it. One test skips the UI and posts
 * a login request whose parameters were changed after obtainPostData produced them, and expects
 * the server's 签名错误 reply.
 */
package com.ralveno.sunshineshop;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.ralveno.sunshineshop.activity.FinishedFormPreviewActivity;
import com.ralveno.sunshineshop.activity.LoginActivity;
import com.ralveno.sunshineshop.activity.MainActivity;
import com.ralveno.sunshineshop.request.LoginRequest;
import com.ralveno.sunshineshop.response.LoginResponse;
import com.soldaren.NAccountManager;
import com.soldaren.commons.net.LFHttpBuilder;
import com.soldaren.commons.net.network.NetUtil;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Login by SMS code or password, the drawer, the update check and logout, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Rule
    public Backend backend = new Backend();

    @Before
    public void grant() {
        // Granted before every test, so code that checks READ_PHONE_STATE finds it granted.
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
    }

    private static LoginActivity openLogin(final String title) {
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Waiting for the exact title makes a test fail here, not later, if the screen is in the
        // other login mode; passwordLogin sets loginType 2 first and expects 密码登录.
        Backend.until(() -> title.equals(((TextView) login.findViewById(R.id.tv_title)).getText().toString()));
        return login;
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static void tap(Activity activity, int id) {
        // Under Robolectric, SystemClock.sleep moves the simulated clock forward instead of
        // blocking, so taps made through this helper are a second apart in app time.
        SystemClock.sleep(1000);
        activity.findViewById(id).performClick();
    }

    private static Intent started(final Activity activity) {
        // A one-element array lets the lambda keep what it found, because getNextStartedActivity
        // removes the Intent it returns and a second call would not return it again.
        final Intent[] next = new Intent[1];
        Backend.until(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    @Test
    public void codeLoginOpensMainWithTheUserInTheDrawerAndLogoutReturnsToLogin() throws Exception {
        LoginActivity login = openLogin("验证码登录");
        type(login, R.id.et_phone, "13800000003");
        tap(login, R.id.tv_get_code);
        // The button text is read right after the toast, so the countdown must start at 60 as soon
        // as the code is sent.
        Backend.until(() -> "验证码已发送".equals(Screen.toast()));
        assertEquals("60秒后重新获取", ((TextView) login.findViewById(R.id.tv_get_code)).getText().toString());
        // The code comes from what the server recorded for this number, so the test does not
        // depend on how codes are generated.
        type(login, R.id.et_message_code, backend.server.lastCode("13800000003"));
        tap(login, R.id.rl_over);

        Intent main = started(login);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(login.isFinishing());
        // Built from the started Intent so MainActivity receives whatever extras the login
        // attached.
        MainActivity home = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        assertEquals("王芳", ((TextView) home.findViewById(R.id.tv_name)).getText().toString());
        assertTrue(((TextView) home.findViewById(R.id.tv_phone)).getText().toString().contains("13800000003"));
        assertTrue(((TextView) home.findViewById(R.id.tv_version)).getText().toString().contains("2.1.1"));

        // ImageIO.read returns null when the bytes are not a readable image, so this checks that
        // the avatar URL serves a real picture.
        assertNotNull(ImageIO.read(new ByteArrayInputStream(Backend.fetch(NAccountManager.getUserAvatarUrl()))));

        home.findViewById(R.id.rl_privacy).performClick();
        Intent privacy = started(home);
        assertEquals(FinishedFormPreviewActivity.class.getName(), privacy.getComponent().getClassName());
        WebView page = Robolectric.buildActivity(FinishedFormPreviewActivity.class, privacy).setup().get().findViewById(R.id.webview);
        String url = shadowOf(page).getLastLoadedUrl();
        // The expected URL uses the test server's port, so the privacy link must be built from the
        // configured server address.
        assertEquals("http://127.0.0.1:" + backend.server.port() + "/app/privacy.html", url);
        assertTrue(new String(Backend.fetch(url), StandardCharsets.UTF_8).contains("我们不会向第三方出售或提供您的个人信息"));

        home.findViewById(R.id.tv_logout).performClick();
        // Logout leaves an empty token, not null.
        assertEquals("", NAccountManager.getLoginToken());
        assertEquals(LoginActivity.class.getName(), started(home).getComponent().getClassName());
    }

    @Test
    public void wrongCodeIsRefused() {
        LoginActivity login = openLogin("验证码登录");
        type(login, R.id.et_phone, "13800000001");
        tap(login, R.id.tv_get_code);
        Backend.until(() -> backend.server.lastCode("13800000001") != null);
        String code = backend.server.lastCode("13800000001");
        // Picks a code that cannot match: if the real code is 111111 it sends 222222, otherwise
        // 111111.
        type(login, R.id.et_message_code, code.equals("111111") ? "222222" : "111111");
        tap(login, R.id.rl_over);
        Backend.until(() -> "验证码错误".equals(Screen.toast()));
        // No activity was started and no token was stored, so the refused login left no trace.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertEquals("", NAccountManager.getLoginToken());
    }

    @Test
    public void aRequestChangedAfterSigningIsRefused() throws Exception {
        LoginRequest request = new LoginRequest();
        request.mobile = "13800000001";
        request.smsCode = "123456";
        HashMap<String, String> params = request.obtainPostData();
        // Changed after obtainPostData built the map, so the body no longer matches what the
        // request produced for 13800000001.
        params.put("mobile", "13800000002");
        String reply = LFHttpBuilder.getUrl(RuntimeEnvironment.getApplication(), NetUtil.serverUrl(request.obtainUrlAddr()),
                request.obtainRequestHeader(RuntimeEnvironment.getApplication()), params, false, false, false);
        LoginResponse response = (LoginResponse) new LoginResponse().fromjson(reply);
        // Any non-zero code counts as a refusal; the message pins down the reason.
        assertTrue(response.code != 0);
        assertEquals("签名错误", response.msg);
    }

    @Test
    public void localChecksSendNothing() {
        LoginActivity login = openLogin("验证码登录");
        // With the phone field still empty the tap only shows phone_null_tip; "12345" then fails
        // the format check.
        tap(login, R.id.tv_get_code);
        assertEquals(login.getString(R.string.phone_null_tip), Screen.toast());
        type(login, R.id.et_phone, "12345");
        tap(login, R.id.tv_get_code);
        assertEquals(login.getString(R.string.phone_code_error), Screen.toast());
        type(login, R.id.et_phone, "13800000001");
        tap(login, R.id.rl_over);
        assertEquals(login.getString(R.string.code_null_tip), Screen.toast());
        // A null lastCode proves none of the three taps reached the code endpoint.
        assertNull(backend.server.lastCode("13800000001"));
    }

    @Test
    public void passwordLogin() {
        // Setting loginType 2 in the server settings before the screen opens switches it to
        // password login, with rl_password visible.
        backend.server.store().settings().put("loginType", 2);
        LoginActivity login = openLogin("密码登录");
        assertEquals(View.VISIBLE, login.findViewById(R.id.rl_password).getVisibility());
        type(login, R.id.et_phone, "13800000002");
        type(login, R.id.et_password, "wrong");
        tap(login, R.id.rl_over);
        Backend.until(() -> "用户名或密码错误".equals(Screen.toast()));
        type(login, R.id.et_password, "zhang123456");
        tap(login, R.id.rl_over);
        assertEquals(MainActivity.class.getName(), started(login).getComponent().getClassName());
        // This account's level is only-control-shop, stored by NAccountManager on login.
        assertEquals(NAccountManager.USER_LEVEL_ONLY_CONTROL_SHOP, NAccountManager.getUserLevel());
    }

    @Test
    public void expiredTokenOpensLogin() {
        backend.loginAs("13800000001");
        // Tokens expire after loginAs has stored one, so MainActivity starts with a token the
        // server now rejects and must send the user to LoginActivity.
        backend.server.expireTokens();
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(LoginActivity.class.getName(), started(home).getComponent().getClassName());
    }

    @Test
    public void updateDialogOnlyForANewerVersion() {
        backend.loginAs("13800000001");
        Robolectric.buildActivity(MainActivity.class).setup();
        // Waits for exactly one version call, then moves the clock half a second and runs one more
        // wait whose condition is already true, so a dialog triggered by the reply has a chance to
        // appear before the test asserts there is none.
        Backend.until(() -> backend.server.calls("org.fda.version.update") == 1);
        SystemClock.sleep(500);
        Backend.until(() -> true);
        assertNull(updateDialog());

        // 2.2.0 is newer than the 2.1.1 shown in the drawer, and mustUpdate 1 makes the dialog
        // non-cancelable, which the last assert checks.
        backend.server.store().settings().getJSONObject("version").put("versionName", "2.2.0");
        backend.server.store().settings().getJSONObject("version").put("mustUpdate", 1);
        Robolectric.buildActivity(MainActivity.class).setup();
        Backend.until(() -> updateDialog() != null);
        Dialog dialog = updateDialog();
        assertTrue(dialog.isShowing());
        assertFalse(shadowOf(dialog).isCancelable());
    }

    private static Dialog updateDialog() {
        String update = RuntimeEnvironment.getApplication().getString(R.string.update_tip_to_update);
        // Returns the first showing dialog that contains update_tip_to_update, or null if none
        // does; the first half of the test relies on the null.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && Screen.texts(dialog).contains(update)) {
                return dialog;
            }
        }
        return null;
    }
}
