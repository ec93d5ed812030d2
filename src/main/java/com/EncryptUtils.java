package com;

import com.soldaren.commons.utils.MD5Util;

import java.util.Map;
import java.util.TreeMap;

/**
 * sign = lowercase hex MD5 of the UTF-8 text made of every parameter except "sign" and those with
 * a null key or value, sorted by key, written key=value and joined with "&", followed directly by
 * the method (nothing when it is null). {v=1.0, method=a.b} gives md5("method=a.b&v=1.0a.b").
 */
public final class EncryptUtils {

    private EncryptUtils() {
    }

    public static String generateSign(Map<String, String> params, String method) {
        TreeMap<String, String> sorted = new TreeMap<String, String>();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (entry.getKey() != null && entry.getValue() != null && !"sign".equals(entry.getKey())) {
                    sorted.put(entry.getKey(), entry.getValue());
                }
            }
        }
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, String> entry : sorted.entrySet()) {
            if (builder.length() > 0) {
                builder.append('&');
            }
            builder.append(entry.getKey()).append('=').append(entry.getValue());
        }
        if (method != null) {
            builder.append(method);
        }
        return MD5Util.md5Hex(builder.toString());
    }
}
