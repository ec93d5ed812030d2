/*
 * Application subclass that, at startup, creates a DataServer bound to itself, keeps the
 * application context in a static field, and initializes the crash handler with it.
 */
package com.ralveno.sunshineshop;

import android.content.Context;

import com.soldaren.commons.crash.CrashHandler;
import com.soldaren.commons.data.DataServer;
import com.soldaren.commons.net.network.App;

public class DDApplication extends App {

    public static Context mContext;
    @Override
    public void onCreate() {
        super.onCreate();

        new DataServer(this);
        mContext = getApplicationContext();

        CrashHandler.getInstance().init(mContext);
    }
}
