/*
 * Static helpers that query the Android ConnectivityManager through App.INSTANCE and rewrite
 * request URLs. checkedNetwork says whether the active network is usable, and RxNetworkHelper
 * calls it before every request. currentNetwork classifies the link, and serverUrl swaps a URL's
 * origin for one taken from a system property.
 */
package com.soldaren.commons.net.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import java.util.regex.Matcher;

public class NetUtil {
    /**
     * Returns false when there is no active network, and also when the lookup throws, for example
     * because the service cast or call fails.
     */
    public static boolean checkedNetwork() {
        try {
            ConnectivityManager connectivity = (ConnectivityManager) App.INSTANCE.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivity.getActiveNetworkInfo() != null) {
                return connectivity.getActiveNetworkInfo().isAvailable();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Wi-Fi is checked first, then mobile, then Ethernet, so a device with both Wi-Fi and mobile
     * up reports WIFI. Any exception is swallowed and leaves NONE.
     */
    public static NetDefine.MCNetworkStatus currentNetwork() {
        NetDefine.MCNetworkStatus status = NetDefine.MCNetworkStatus.MC_NETWORK_STATUS_NONE;
        try {
            ConnectivityManager connectivity = (ConnectivityManager) App.INSTANCE.getSystemService(Context.CONNECTIVITY_SERVICE);

            //check wifi or wwan
            NetworkInfo info = connectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (null != info && info.isConnectedOrConnecting()) {
                status = NetDefine.MCNetworkStatus.MC_NETWORK_STATUS_WIFI;
            } else {
                info = connectivity.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                if (null != info && info.isConnectedOrConnecting()) {
                    status = NetDefine.MCNetworkStatus.MC_NETWORK_STATUS_WWAN;
                } else {
                    //check Ethernet
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
                        info = connectivity.getNetworkInfo(ConnectivityManager.TYPE_ETHERNET);
                        if (null != info && info.isConnectedOrConnecting()) {
                            status = NetDefine.MCNetworkStatus.MC_NETWORK_STATUS_WIFI;
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
        return status;
    }

    /**
     * With the system property sunshineshop.server set (e.g. http://127.0.0.1:8765), the URL's
     * scheme://host[:port] is replaced by it; otherwise the URL is returned unchanged.
     */
    public static String serverUrl(String url) {
        String server = System.getProperty("sunshineshop.server");
        if (url == null || server == null || server.length() == 0) {
            return url;
        }
        return url.replaceFirst("^\\w+://[^/?#]*", Matcher.quoteReplacement(server.replaceAll("/+$", "")));
    }
}
