package com.ralveno.sunshineshop;

import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.soldaren.NAccountManager;
import com.soldaren.commons.utils.PreferUtils;

import org.junit.rules.ExternalResource;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.concurrent.Callable;

import backend.Cameras;
import backend.StubServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the stand-in backend (stubs/) on a free port of this machine for each test, seeded from
 * stubs/data, points the app's requests at it through the setting the app reads, and lets the
 * shops' online camera devices answer the camera stand-in.
 */
public class Backend extends ExternalResource {

    public StubServer server;

    @Override
    protected void before() throws Throwable {
        server = StubServer.start(0, "stubs/data");
        System.setProperty("sunshineshop.server", "http://127.0.0.1:" + server.port());
        Cameras.answer(server.store());
    }

    @Override
    protected void after() {
        System.clearProperty("sunshineshop.server");
        System.clearProperty("camera.online.uids");
        server.stop();
    }

    /** Stores a login of the user with that mobile as LoginActivity does after a successful login. */
    public JSONObject loginAs(String mobile) {
        JSONObject user = server.store().find("users", "mobile", mobile);
        PreferUtils.putString(NAccountManager.KEY_LOGINTOKEN, server.store().issueToken(user));
        PreferUtils.putString(NAccountManager.NICK_NAME, user.getString("name"));
        PreferUtils.putString(NAccountManager.PHONE, mobile);
        PreferUtils.putString(NAccountManager.KEY_USER_ID, user.getString("bureauId"));
        PreferUtils.putInt(NAccountManager.KEY_USER_LEVEL, user.getIntValue("userLevel"));
        return user;
    }

    /** Runs the main looper until the condition holds (the app's requests answer on other threads). */
    public static void until(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 15000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("timed out waiting for the app");
                }
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            shadowOf(Looper.getMainLooper()).idle();
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper with its clock moving: image loading, layout and animations wait on it. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 300 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        assertTrue(condition.call());
    }

    /** What the stand-in answers for the URL, read as the app's WebView or image loader would get it. */
    public static byte[] fetch(String url) throws IOException {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }
}
