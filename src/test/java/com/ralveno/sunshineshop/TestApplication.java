package com.ralveno.sunshineshop;

import com.soldaren.commons.data.DataServer;
import com.soldaren.commons.utils.CheckUtils;
import com.soldaren.commons.utils.PreferUtils;

import org.greenrobot.eventbus.EventBus;

import java.lang.reflect.Field;

/**
 * The app's own application for Robolectric, which creates a new one for every test in the same
 * process: the process-wide singletons the app builds once at start (and the screens of earlier
 * tests registered on the event bus) are set up again, and an
 * uncaught exception fails the test instead of ending the JVM through the crash handler.
 */
public class TestApplication extends DDApplication {

    @Override
    public void onCreate() {
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        setStatic(DataServer.class, "mDataServer", null);
        super.onCreate();
        setStatic(PreferUtils.class, "instance", new PreferUtils());
        setStatic(CheckUtils.class, "lastClickTime", 0L);
        setStatic(EventBus.class, "defaultInstance", null);
        Thread.setDefaultUncaughtExceptionHandler(before);
    }

    private static void setStatic(Class<?> type, String name, Object value) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
