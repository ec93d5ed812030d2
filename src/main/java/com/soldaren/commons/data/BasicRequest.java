/*
 * Describes one HTTP request: URL, method, cache settings, gzip and cookie flags, set through
 * chainable setters and read back through obtain methods. obtainPostData turns the object into a
 * parameter map, either from public fields by reflection or as one JSON entry, then adds subclass
 * extras and a sign computed over the whole map. obtainRequestHeader supplies device, version,
 * channel and login-token headers.
 */
package com.soldaren.commons.data;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.EncryptUtils;
import com.google.gson.annotations.SerializedName;
import com.soldaren.NAccountManager;
import com.soldaren.commons.utils.AppUtils;
import com.ralveno.sunshineshop.util.DateUtils;
import com.soldaren.commons.utils.DeviceUtils;
import com.soldaren.commons.utils.UGson;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class BasicRequest implements Serializable{

    private String mMethod;
    private String mUrlAddr;
    private boolean mNeedCache;
    /**
     * Default cache freshness window of 600 seconds; DBStringCache treats a row as usable while it
     * is younger than this.
     */
    private int mAvailablescope = 10 * 60;
    private int mSavetime;
    private boolean usegzip;

    /**
     * These fields are public, so the reflection in obtainPostData sends v and t as parameters. t
     * is fixed when the object is built, and the cache key leaves it out.
     */
    public String v = "1.0";
    public String t = DateUtils.getParametersTime();

    /**
     * When non-empty, obtainPostData sends the whole object as JSON under this single key instead
     * of one entry per field.
     */
    private String mPostDataKey;
    private boolean cookieCacheEnabled;
    private boolean cookieCachepersistent;

    public BasicRequest(String url) {
        mUrlAddr = url;
        mMethod = "GET";
    }

    public BasicRequest(String url, String method) {
        mUrlAddr = url;
        mMethod = method;
    }

    public BasicRequest setUrlAddr(String mUrlAddr) {
        this.mUrlAddr = mUrlAddr;
        return this;
    }

    public BasicRequest setMethod(String mMethod) {
        this.mMethod = mMethod;
        return this;
    }

    public BasicRequest setNeedCache(boolean mNeedCache) {
        this.mNeedCache = mNeedCache;
        return this;
    }

    public BasicRequest setSavetime(int mSavetime) {
        this.mSavetime = mSavetime;
        return this;
    }

    public BasicRequest setAvailablescope(int mAvailablescope) {
        this.mAvailablescope = mAvailablescope;
        return this;
    }

    public BasicRequest setPostDataKey(String mPostDataKey) {
        this.mPostDataKey = mPostDataKey;
        return this;
    }

    public BasicRequest setUsegzip(boolean usegzip) {
        this.usegzip = usegzip;
        return this;
    }

    public BasicRequest setCookieCacheEnabled(boolean cookieCacheEnabled) {
        this.cookieCacheEnabled = cookieCacheEnabled;
        return this;
    }

    public BasicRequest setCookieCachepersistent(boolean cookieCachepersistent) {
        this.cookieCachepersistent = cookieCachepersistent;
        return this;
    }


    public String obtainMethod() {
        return mMethod.toUpperCase();
    }

    public String obtainUrlAddr() {
        return mUrlAddr;
    }

    public boolean obtainNeedCache() {
        return mNeedCache;
    }

    public int obtainSavetime() {
        return mSavetime;
    }

    public int obtainAvailablescope() {
        return mAvailablescope;
    }

    public boolean obtainUseGzip() {
        return usegzip;
    }

    public boolean obtainCookieCacheEnabled() {
        return cookieCacheEnabled;
    }

    public boolean obtainCookieCachepersistent() {
        return cookieCachepersistent;
    }


    public String toJson() {
        return UGson.toJson(this);
    }

    public HashMap<String, String> obtainPostData() {
        HashMap<String, String> maps = new HashMap<String, String>();
        try {
            if (mPostDataKey == null || mPostDataKey.equals("")) {
                // getFields also returns public static fields, so a public constant on a subclass
                // is sent as a parameter too.
                Field[] fields = getClass().getFields();//Gets all public fields, including inherited ones
                for (int i = 0; i < fields.length; i++) {
                    Field field = fields[i];
                    String key = null;
                    // Key choice example: @SerializedName("user_id") public String userId = "7"
                    // gives user_id=7. Without the annotation, or with an empty name, the key is
                    // userId.
                    SerializedName serializedName = field.getAnnotation(SerializedName.class);
                    if (serializedName != null){
                        key = serializedName.value();
                    }
                    if (key == null || key.equals("")) {
                        key = field.getName();
                    }

                    Object value = field.get(this);
                    // Null fields are left out, so they take no part in the cache key or the sign.
                    if (value != null) {
                        maps.put(key, value.toString());
                    }
                }

            } else {
                maps.put(mPostDataKey, toJson());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Extra entries from addParamMap overwrite same-named field entries.
        Map<String, String> map = addParamMap();
        if (null != map) {
            maps.putAll(map);
        }

        // The sign covers every entry gathered so far and uses the method parameter, which is null
        // if absent. It is added afterwards, so it never signs itself.
        String sign = EncryptUtils.generateSign(maps, maps.get("method"));
        maps.put("sign", sign);

        return maps;
    }

    /**
     * Hook for subclasses to add parameters; null means none.
     */
    public Map<String, String> addParamMap() {
        return null;
    }

    public HashMap<String, String> obtainRequestHeader(Context context) {
        if (context == null) {
            return null;
        }
        HashMap<String, String> headers = new HashMap<>();

        headers.put("imei", DeviceUtils.getDeviceID());
        headers.put("imei0", DeviceUtils.getImei());
        headers.put("platform", "android");
        headers.put("versionName", AppUtils.getVersionNameInManifest());
        headers.put("channelName", DeviceUtils.getChannelId());

        headers.put("loginToken", NAccountManager.getLoginToken());
        Log.e("ssss",DeviceUtils.getDeviceID());
        Log.e("ssss0",DeviceUtils.getImei());
        return headers;
    }

    public static String getUUID() {
        // Builds "35" followed by 13 digits, each a Build string's length mod 10; for example, a
        // BRAND six characters long yields the digit 6.
        String m_szDevIDShort = "35" + (Build.BOARD.length() % 10) + (Build.BRAND.length() % 10) + (Build.CPU_ABI.length() % 10) + (Build.DEVICE.length() % 10) + (Build.DISPLAY.length() % 10) + (Build.HOST.length() % 10) + (Build.ID.length() % 10) + (Build.MANUFACTURER.length() % 10) + (Build.MODEL.length() % 10) + (Build.PRODUCT.length() % 10) + (Build.TAGS.length() % 10) + (Build.TYPE.length() % 10) + (Build.USER.length() % 10);

        String serial = null;
        try {
            // From API 26 the serial comes from Build.getSerial, which can throw without
            // phone-state permission. Any throw, including one from a null serial, falls back to
            // the literal "serial" for the low half.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                serial = Build.getSerial();
            } else {
                serial = Build.SERIAL;
            }
            // The prefix's hashCode forms the UUID's high 64 bits and the serial's hashCode the
            // low 64 bits, each sign-extended from int.
            return new UUID(m_szDevIDShort.hashCode(), serial.hashCode()).toString();
        } catch (Exception e) {
            serial = "serial";
            return new UUID(m_szDevIDShort.hashCode(), serial.hashCode()).toString();
        }
    }

}
