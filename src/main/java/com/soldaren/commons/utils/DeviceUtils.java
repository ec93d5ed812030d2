package com.soldaren.commons.utils;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.soldaren.commons.data.BasicRequest;
import com.soldaren.commons.net.network.App;

/**
 * Facts about this device for request headers and layout. The String answers are never null,
 * since they are sent as header values.
 */
public class DeviceUtils {

    /**
     * The ANDROID_ID, or BasicRequest.getUUID() when the device has none.
     */
    public static String getDeviceID() {
        String id = Settings.Secure.getString(App.INSTANCE.getContentResolver(), Settings.Secure.ANDROID_ID);
        return TextUtils.isEmpty(id) ? BasicRequest.getUUID() : id;
    }

    /**
     * The IMEI; empty when it can't be read (no telephony, no READ_PHONE_STATE, or Android 10
     * and later, which keep it from apps).
     */
    public static String getImei() {
        try {
            TelephonyManager manager = (TelephonyManager) App.INSTANCE.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = manager == null ? null : manager.getDeviceId();
            return imei == null ? "" : imei;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * The build's product flavor (BuildConfig.FLAVOR of the app's package); empty when absent.
     */
    public static String getChannelId() {
        try {
            Object flavor = Class.forName(App.INSTANCE.getPackageName() + ".BuildConfig").getField("FLAVOR").get(null);
            return flavor == null ? "" : flavor.toString();
        } catch (Exception e) {
            return "";
        }
    }

    public static float getDensity() {
        return App.INSTANCE.getResources().getDisplayMetrics().density;
    }

    public static int getScreenWidth() {
        return App.INSTANCE.getResources().getDisplayMetrics().widthPixels;
    }
}
