package com.ralveno.sunshineshop;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.ralveno.sunshineshop.request.GetLoginTypeRequest;
import com.ralveno.sunshineshop.response.GetLoginTypeResponse;
import com.soldaren.commons.data.DataServer;
import com.soldaren.commons.errorreport.ErrorReportDialogActivity;
import com.soldaren.commons.errorreport.ErrorReportDumpModule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The common library's crash report and its request cache. */
@RunWith(RobolectricTestRunner.class)
public class LibraryTest {

    @Rule
    public Backend backend = new Backend();

    @Test
    public void uncaughtExceptionWritesTheDumpAndOpensTheReport() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        try {
            new ErrorReportDumpModule(app);
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(),
                    new IllegalStateException("库存数据异常"));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        File dump = new File(Environment.getExternalStorageDirectory(), "noodle/err.log");
        assertTrue(new String(Files.readAllBytes(dump.toPath()), StandardCharsets.UTF_8).contains("库存数据异常"));

        Intent report = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ErrorReportDialogActivity.class.getName(), report.getComponent().getClassName());
        ErrorReportDialogActivity dialog = Robolectric.buildActivity(ErrorReportDialogActivity.class, report).setup().get();
        View trace = dialog.findViewById(R.id.exception_scroll_view);
        assertEquals(View.GONE, trace.getVisibility());
        dialog.findViewById(R.id.error_report_detail).performClick();
        assertEquals(View.VISIBLE, trace.getVisibility());
        assertTrue(((TextView) dialog.findViewById(R.id.exception_context)).getText().toString().contains("库存数据异常"));
        dialog.findViewById(R.id.error_report_detail).performClick();
        assertEquals(View.GONE, trace.getVisibility());
    }

    private static GetLoginTypeResponse loginType(boolean cached, int freshSeconds) {
        GetLoginTypeRequest request = new GetLoginTypeRequest();
        request.setNeedCache(cached);
        request.setAvailablescope(freshSeconds);
        return DataServer.getData(request, GetLoginTypeResponse.class);
    }

    @Test
    public void cachedRepliesAreServedWhileFreshAndWhenOffline() {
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
}
