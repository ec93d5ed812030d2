/*
 * Static URL helpers that extract the host part, replace the first regex match in a URL, and pick
 * a random index.
 */
package com.soldaren.commons.net.network.engineimpl;

public class DNSUtil {

    /**
     * 根据Url获取hostName
     */
    public static String getHostName(String url) {
        if (url == null)
            return "";

        String mUrl = url.trim();
        String sUrl = mUrl.toLowerCase();

        if (sUrl.startsWith("http://")) {
            int i = mUrl.indexOf("/", 8);
            if (i > 7)
                mUrl = mUrl.substring(7, i);
            else
                mUrl = mUrl.substring(7);
        } else if (sUrl.startsWith("https://")) {
            int i = mUrl.indexOf("/", 9);
            if (i > 8)
                mUrl = mUrl.substring(8, i);
            else
                mUrl = mUrl.substring(8);
        } else {
            if (mUrl.indexOf("/", 1) > 1)
                mUrl = mUrl.substring(0, mUrl.indexOf("/", 1));
        }
        return mUrl;

    }

    /**
     * 替换URL ip地址
     */
    public static String getIpUrl(String url, String reg, String replaceStr) {
        if (url == null || reg == null || replaceStr == null) {
            return url;
        }
        // reg is a regular expression, so a dot in a host name matches any character.
        return  url.replaceFirst(reg, replaceStr);
    }


    /**
     * Random Integer [0,i)
     */
    public static int randomInt(int i){
        return (int)(Math.random() * i);
    }

}
