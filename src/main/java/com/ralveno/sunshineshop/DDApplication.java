package com.ralveno.sunshineshop;

import android.app.Application;
import android.content.Context;

import com.ralveno.sunshineshop.logic.CrashHandler;
import com.soldaren.commons.data.DataServer;

/**
 * Application context, assigned in onCreate before CrashHandler.init receives it. It stays null
 * until onCreate runs.
 */
public class DDApplication extends Application {

    public static Context mContext;
    @Override
    public void onCreate() {
        super.onCreate();

        new DataServer(this);
        mContext = getApplicationContext();

        CrashHandler.getInstance().init(mContext);
    }
}
