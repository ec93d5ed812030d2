/*
 * Static entry point that installs the CrashHandler singleton from an Application, passing the
 * application context, the app_name string resource and the manifest version name.
 */
package com.soldaren.commons.crash;

import android.app.Application;
import android.content.Context;

import com.soldaren.R;
import com.soldaren.commons.utils.AppUtils;

public class LFCrashLogManager {

    public static void init(Application application) {

        Context context = application.getApplicationContext();
        String app_name = application.getString(R.string.app_name);
        String app_version = AppUtils.getVersionNameInManifest();
        CrashHandler crashHandler = CrashHandler.getInstance();
        crashHandler.init(context,
                app_name, app_version);

    }

}
