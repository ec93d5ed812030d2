/*
 * Turns any object into JSON text with one shared Gson instance.
 */
package com.soldaren.commons.utils;

import com.google.gson.Gson;

public class UGson {

    private static final Gson GSON = new Gson();

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }
}
