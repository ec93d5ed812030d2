package com.soldaren.commons.utils;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.soldaren.commons.net.network.App;

/**
 * Version of the running app as its manifest declares it.
 */
public class AppUtils {

    /**
     * Empty when the package can't be read.
     */
    public static String getVersionNameInManifest() {
        PackageInfo info = getPackageInfo();
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    /**
     * 0 when the package can't be read.
     */
    public static int getVersionCodeInManifest() {
        PackageInfo info = getPackageInfo();
        return info == null ? 0 : info.versionCode;
    }

    private static PackageInfo getPackageInfo() {
        try {
            return App.INSTANCE.getPackageManager().getPackageInfo(App.INSTANCE.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
