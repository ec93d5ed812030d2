/*
 * Exercises the shared library under Robolectric: the crash dump and its report screen,
 * DataServer's reply cache, RxNetworkHelper's per-request offline cache, CommonHandler under
 * concurrent change, LFHttpUtil's stream copy, LFHttpClient headers, downloads and Basic auth, the
 * pull header's reset, and Glide caching with CropTopTransFormation. Network tests go to the
 * Backend rule's server, whose store holds settings and files and whose per-method request counts
 * are asserted. Offline is simulated by clearing ConnectivityManager's active network. Tests that
 * change process-wide state put it back in finally blocks: the default uncaught-exception handler,
 * the default Authenticator, the real-animation flag and CommonHandler's entries.
 */
package com.ralveno.sunshineshop;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.internal.NLoadingLayout;
import com.ralveno.sunshineshop.request.GetLoginTypeRequest;
import com.ralveno.sunshineshop.response.GetLoginTypeResponse;
import com.soldaren.commons.data.DataServer;
import com.soldaren.commons.errorreport.ErrorReportDialogActivity;
import com.soldaren.commons.errorreport.ErrorReportDumpModule;
import com.soldaren.commons.imageloader.transformation.CropTopTransFormation;
import com.soldaren.commons.net.ILFHttpClientListener;
import com.soldaren.commons.net.LFHttpBuilder;
import com.soldaren.commons.net.LFHttpClient;
import com.soldaren.commons.net.LFHttpUtil;
import com.soldaren.commons.net.network.Request;
import com.soldaren.commons.net.network.RxNetworkHelper;
import com.soldaren.commons.net.network.dynamic.CommonHandler;
import com.soldaren.commons.net.network.dynamic.HeaderCouple;
import com.soldaren.commons.net.network.dynamic.ParameterCouple;

import com.sun.net.httpserver.BasicAuthenticator;
import com.sun.net.httpserver.HttpServer;

import org.apache.http.auth.AuthScope;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The common library's crash report and its request cache. */
@RunWith(RobolectricTestRunner.class)
public class LibraryTest {

    @Rule
    public Backend backend = new Backend();

    @Test
    public void uncaughtExceptionWritesTheDumpAndOpensTheReport() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The previous handler is saved here and restored below, so the runner's own handler is
        // back in place for later tests.
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        try {
            new ErrorReportDumpModule(app);
            // The handler is called directly on this thread rather than letting an exception
            // escape, so the test process keeps running.
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(),
                    new IllegalStateException("库存数据异常"));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        File dump = new File(Environment.getExternalStorageDirectory(), "noodle/err.log");
        assertTrue(new String(Files.readAllBytes(dump.toPath()), StandardCharsets.UTF_8).contains("库存数据异常"));

        // The report screen is started through the application, so the intent is read from the
        // application's shadow.
        Intent report = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ErrorReportDialogActivity.class.getName(), report.getComponent().getClassName());
        ErrorReportDialogActivity dialog = Robolectric.buildActivity(ErrorReportDialogActivity.class, report).setup().get();
        View trace = dialog.findViewById(R.id.exception_scroll_view);
        // The trace starts hidden, and each tap on error_report_detail toggles it.
        assertEquals(View.GONE, trace.getVisibility());
        dialog.findViewById(R.id.error_report_detail).performClick();
        assertEquals(View.VISIBLE, trace.getVisibility());
        assertTrue(((TextView) dialog.findViewById(R.id.exception_context)).getText().toString().contains("库存数据异常"));
        dialog.findViewById(R.id.error_report_detail).performClick();
        assertEquals(View.GONE, trace.getVisibility());
    }

    private static GetLoginTypeResponse loginType(boolean cached, int freshSeconds) {
        GetLoginTypeRequest request = new GetLoginTypeRequest();
        // The cache switch, and how many seconds a cached reply counts as fresh.
        request.setNeedCache(cached);
        request.setAvailablescope(freshSeconds);
        return DataServer.getData(request, GetLoginTypeResponse.class);
    }

    @Test
    public void cachedRepliesAreServedWhileFreshAndWhenOffline() {
        // Call 1 reaches the server, and the later "1" comes from the cache while it is fresh.
        // Call 2 bypasses the cache and gets "2". With zero seconds of freshness, call 3 reaches
        // the server again. Offline, the cached "2" is served with GET_DATA_CODE_NO_NET, so the
        // count stays at 3.
        assertEquals("1", loginType(true, 600).result);
        backend.server.store().settings().put("loginType", 2);
        assertEquals("1", loginType(true, 600).result);
        assertEquals(1, backend.server.calls("org.fda.user.loginType"));
        assertEquals("2", loginType(false, 600).result);

        assertEquals("2", loginType(true, 0).result);
        backend.server.store().settings().put("loginType", 1);
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        GetLoginTypeResponse offline = loginType(true, 600);
        assertEquals("2", offline.result);
        assertEquals(DataServer.GET_DATA_CODE_NO_NET, offline.getErrCode());
        assertEquals(3, backend.server.calls("org.fda.user.loginType"));
    }

    /** RxNetworkHelper takes code 1000 as success, which no stand-in method answers: /files serves such a reply. */
    private static JSONObject served(String file, String shopId) {
        Request request = new Request() {
            @Override
            protected Map<String, String> getParams() {
                // shopId is the only parameter, and it is what tells the two requests in the
                // offline test apart.
                return new HashMap<>(Collections.singletonMap("shopId", shopId));
            }

            @Override
            public String getUrl() {
                return "http://127.0.0.1/files/" + file;
            }
        };
        // blockingGet waits for the single result on the test thread.
        return RxNetworkHelper.getNetModel(request, JSONObject.class, true).blockingGet();
    }

    @Test
    public void offlineTheHelperAnswersEachRequestFromItsOwnCachedReply() {
        // The same URL serves different content to the two shopIds. Offline, each gets back its
        // own earlier reply, which shows the cache is keyed by the parameters as well as the URL.
        backend.server.store().putFile("shop.json", "{\"code\":1000,\"result\":{\"name\":\"仁和药房\"}}".getBytes(StandardCharsets.UTF_8));
        assertEquals("仁和药房", served("shop.json", "1").getString("name"));
        backend.server.store().putFile("shop.json", "{\"code\":1000,\"result\":{\"name\":\"百草堂\"}}".getBytes(StandardCharsets.UTF_8));
        assertEquals("百草堂", served("shop.json", "2").getString("name"));

        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertEquals("仁和药房", served("shop.json", "1").getString("name"));
        assertEquals("百草堂", served("shop.json", "2").getString("name"));
    }

    @Test
    public void commonParametersAndHeadersStayWholeWhileOthersAreAddedAndRemoved() throws Exception {
        // CommonHandler is a singleton shared process-wide, so the entries added here are removed
        // in finally.
        CommonHandler common = CommonHandler.getInstance();
        ParameterCouple channel = new ParameterCouple("channel", () -> "shop");
        HeaderCouple platform = new HeaderCouple("platform", () -> "android");
        common.addParameter(channel);
        common.addHeader(platform);
        AtomicBoolean done = new AtomicBoolean();
        Thread other = new Thread(() -> {
            // Names repeat every 20 turns, so the other thread keeps adding and removing entries
            // with the same keys until done is set.
            for (int i = 0; !done.get(); i++) {
                ParameterCouple parameter = new ParameterCouple("p" + i % 20, () -> "1");
                HeaderCouple header = new HeaderCouple("h" + i % 20, () -> "1");
                common.addParameter(parameter);
                common.addHeader(header);
                common.removeParameter(parameter);
                common.removeHeader(header);
            }
        });
        other.start();
        try {
            // Over 20000 reads, both fixed entries must always be present and no header value may
            // be null while the other thread changes the maps.
            for (int i = 0; i < 20000; i++) {
                assertEquals("shop", common.getCommonParameters().get("channel"));
                Map<String, String> headers = common.getCommonHeaders();
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    assertTrue(header.getValue() != null);
                }
                assertEquals("android", headers.get("platform"));
            }
        } finally {
            done.set(true);
            other.join();
            common.removeParameter(channel);
            common.removeHeader(platform);
        }
    }

    @Test
    public void aCopyThatFailsPartwayStillClosesBothStreams() throws Exception {
        AtomicBoolean inClosed = new AtomicBoolean();
        InputStream in = new InputStream() {
            int sent;

            @Override
            public int read() throws IOException {
                // The first four reads return 'x', and the fifth throws.
                if (sent++ >= 4) {
                    throw new IOException("连接中断");
                }
                return 'x';
            }

            @Override
            public void close() {
                inClosed.set(true);
            }
        };
        FileOutputStream out = new FileOutputStream(new File(RuntimeEnvironment.getApplication().getCacheDir(), "copy.part"));
        try {
            // The helper must pass the IOException on, so reaching fail means the error was
            // swallowed.
            LFHttpUtil.readAndCloseInputStream(in, out);
            fail();
        } catch (IOException expected) {
            assertEquals("连接中断", expected.getMessage());
        }
        assertTrue(inClosed.get());
        // FileOutputStream's channel reports closed once the stream is closed.
        assertFalse(out.getChannel().isOpen());
    }

    /** A client over the params LFHttpBuilder makes (they can't be made outside its package). */
    private static LFHttpClient lfClient(String url, HashMap<String, String> headers, File download, String method) throws Exception {
        LFHttpBuilder builder = LFHttpBuilder.createLFHttpBuilder(RuntimeEnvironment.getApplication(), url, headers, null, null, download, method);
        // httpParams is a private field of the builder, read reflectively and handed to
        // LFHttpClient's public constructor.
        Field params = LFHttpBuilder.class.getDeclaredField("httpParams");
        params.setAccessible(true);
        return (LFHttpClient) LFHttpClient.class.getConstructors()[0].newInstance(params.get(builder));
    }

    @Test
    public void headerValuesGoAsTheyAreAndADownloadKeepsTheServedName() throws Exception {
        String files = "http://127.0.0.1:" + backend.server.port() + "/files/";
        HashMap<String, String> headers = new HashMap<>();
        // The value holds a space, '/', '+' and '=', all of which URL or form encoding would
        // change, so equality shows the header goes out raw.
        headers.put("loginToken", "Bearer ab/c+d=");
        String[] sent = new String[1];
        LFHttpClient client = lfClient(files + "shop.jpg", headers, null, "POST");
        client.setILFHttpClientListener(new ILFHttpClientListener() {
            @Override
            public void shouldOverridePostData(HttpURLConnection connection, HashMap<String, String> postData,
                                               HashMap<String, File> uploadFiles) {
                // The hook receives the connection, which is where the request property is read
                // back.
                sent[0] = connection.getRequestProperty("loginToken");
            }

            @Override
            public void shouldOverrideDownloadFile(InputStream in, OutputStream out) {
            }
        });
        client.getReponseToString();
        assertEquals("Bearer ab/c+d=", sent[0]);

        File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "downloads");
        // mkdirs returning true means the directory did not exist before this test.
        assertTrue(dir.mkdirs());
        lfClient(files + "shop.jpg", null, dir, "GET").downloadFile();
        // The saved file is named after the served shop.jpg, and its bytes must equal a direct
        // fetch of the same URL.
        assertArrayEquals(Backend.fetch(files + "shop.jpg"), Files.readAllBytes(new File(dir, "shop.jpg").toPath()));
    }

    @Test
    public void basicAuthForAScopeAnswersTheServersChallenge() throws Exception {
        // The stand-in asks no Basic auth: a server of the test's own does, for one user.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The length 2 declared up front matches the two bytes written.
        server.createContext("/", ex -> {
            ex.sendResponseHeaders(200, 2);
            ex.getResponseBody().write("ok".getBytes(StandardCharsets.UTF_8));
            ex.close();
        }).setAuthenticator(new BasicAuthenticator("shop") {
            @Override
            public boolean checkCredentials(String user, String password) {
                // Only this one user and password pair is accepted in realm "shop".
                return "li".equals(user) && "li123456".equals(password);
            }
        });
        server.start();
        try {
            int port = server.getAddress().getPort();
            LFHttpClient client = lfClient("http://127.0.0.1:" + port + "/", null, null, "GET");
            // The scope's host and port match the server's, so the credentials apply to this
            // request.
            client.authenticateBasic("li", "li123456", new AuthScope("127.0.0.1", port));
            assertEquals("ok", client.getReponseToString());
        } finally {
            server.stop(0);
            // java.net.Authenticator's default is process-wide, so it is cleared for later tests.
            Authenticator.setDefault(null);
        }
    }

    @Test
    public void theFallbackResetOfThePullHeaderTakesANullOwner() {
        NLoadingLayout header = new NLoadingLayout(RuntimeEnvironment.getApplication(), PullToRefreshBase.Mode.PULL_FROM_START,
                PullToRefreshBase.Orientation.VERTICAL, null);
        header.refreshing();
        // refreshing shows the animation image.
        View animation = header.findViewById(R.id.animation_image);
        assertEquals(View.VISIBLE, animation.getVisibility());
        // Off screen a view animation never ends (as on a device), so the delayed reset runs.
        ShadowView.setUseRealViewAnimations(true);
        try {
            // The null owner exercises the fallback path, and idling the main looper for two
            // seconds lets the delayed reset run.
            header.startTranslateAnimation(null);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        } finally {
            // The flag is static, so it is restored for the tests that follow.
            ShadowView.setUseRealViewAnimations(false);
        }
        assertEquals(View.INVISIBLE, animation.getVisibility());
    }

    @Test
    public void topCornersOfAnotherRadiusAreNotServedFromTheCachedPicture() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        String url = "http://127.0.0.1:" + backend.server.port() + "/files/shop.jpg";
        ImageView square = new ImageView(activity);
        ImageView rounded = new ImageView(activity);
        // Same URL and size, with radius 0 here and 12 below: the second load must not reuse the
        // first bitmap, so the transformation must be part of the cache key.
        Glide.with(activity).load(url).override(60, 40).bitmapTransform(new CropTopTransFormation(activity, 0)).into(square);
        Backend.waitFor(() -> square.getDrawable() instanceof GlideBitmapDrawable);
        Glide.with(activity).load(url).override(60, 40).bitmapTransform(new CropTopTransFormation(activity, 12)).into(rounded);
        Backend.waitFor(() -> rounded.getDrawable() instanceof GlideBitmapDrawable);
        assertNotSame(((GlideBitmapDrawable) square.getDrawable()).getBitmap(), ((GlideBitmapDrawable) rounded.getDrawable()).getBitmap());
    }
}
