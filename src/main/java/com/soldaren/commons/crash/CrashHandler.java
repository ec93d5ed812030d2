/*
 * Singleton that installs itself as the process-wide default uncaught-exception handler, keeping
 * the previous default. Any non-null throwable counts as handled, so the process logs, waits half
 * a second and exits with status 1. The earlier handler is called only when the throwable is null.
 */
package com.soldaren.commons.crash;

import android.content.Context;

import com.soldaren.R;
import com.soldaren.commons.log.NLog;
import com.soldaren.commons.utils.AppUtils;

/**
 * UncaughtException处理类,当程序发生Uncaught异常的时候,由该类来接管程序.
 * 需要在Application中注册，为了要在程序启动器就监控整个程序。
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    // CRASH错误日志文件
    public static String CrashFileName = "crash.noodle";
    public static boolean DEBUG = true;
    public static String POST_URL = "http://";

    private static CrashHandler INSTANCE = new CrashHandler();
    private Thread.UncaughtExceptionHandler mDefaultHandler;
    private Context mContext;
    private String app_name = "";
    private String app_version = "";
    private CrashList crashLogList = new CrashList();

    /**
     * 保证只有一个CrashHandler实例
     */
    private CrashHandler() {
    }

    private void debug(String e) {
        NLog.error("Crash", e);
    }

    private void error(String e) {
        NLog.error("Crash", e);
    }

    /**
     * 获取CrashHandler实例 ,单例模式
     */
    public static CrashHandler getInstance() {
        return INSTANCE;
    }

    /**
     * Takes the app name from the app_name string resource and the version from the manifest, then
     * runs the full init.
     */
    public void init(Context context) {
        init(context, context.getString(R.string.app_name), AppUtils.getVersionNameInManifest());
    }

    /**
     * 初始化
     */
    public void init(Context context, String app_name, String app_version) {
        // Stores the context and names, then reads the current default handler before replacing it
        // with this instance, so the earlier one stays reachable as mDefaultHandler.
        debug("init----------------------->" + app_name + app_version);
        mContext = context;
        this.app_name = app_name;
        this.app_version = app_version;

        // 获取系统默认的UncaughtException 处理器
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        // 设置该CrashHandler为程序的默认处理器
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    /**
     * 当UncaughtException发生时会转入该函数来处理
     */
    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // Example: a RuntimeException makes handleException return true, so the else branch runs.
        // A null throwable with no earlier handler also lands there.
        if (!handleException(ex) && mDefaultHandler != null) {
            // 如果用户没有处理则让系统默认的异常处理器来处理
            mDefaultHandler.uncaughtException(thread, ex);
            debug("uncaughtException----------------------->1");
        } else {
            debug("uncaughtException----------------------->2");
            try {
                // An interrupted sleep is only logged; the exit still follows.
                Thread.sleep(500); // 稍等片刻再退出
            } catch (InterruptedException e) {
                error("CrashHandler->ERROR：" + e.getMessage());
            }
            // 退出程序
            System.exit(1);
        }
    }

    /**
     * 自定义错误处理.
     *
     * @param ex
     * @return true:如果处理了该异常信息;否则返回false.
     */
    private boolean handleException(Throwable ex) {
        return ex != null;
    }


}
