package com.soldaren.commons.net.network;

import android.app.Application;

/**
 * Base of the app's Application: INSTANCE is the running application once its onCreate has run.
 */
public class App extends Application {

    public static App INSTANCE;

    @Override
    public void onCreate() {
        super.onCreate();
        INSTANCE = this;
    }
}
