/*
 * Thin facade that holds one DBStringCache, built from the given Context, and forwards each cache
 * check, read, write and clear to it unchanged.
 */
package com.soldaren.commons.cache;

import android.content.Context;

import com.soldaren.commons.data.BasicRequest;

import java.util.HashMap;

public class CacheManager {

    private DBStringCache dbscache;

    public CacheManager(Context cxt) {
        dbscache = new DBStringCache(cxt);
    }

    /**
     * The freshness window is the request's own obtainAvailablescope value, compared in seconds
     * against the row's last update time.
     */
    public boolean requestisavalidate(BasicRequest request) {
        return dbscache.cacheIsAvailableForRequest(request, request.obtainAvailablescope());
    }

    public boolean requestisavailable(String url, HashMap<String, String> data, int availablescope) {
        return dbscache.cacheIsAvailable(url, data, availablescope);
    }

    public String getCache4Request(BasicRequest request) {
        return dbscache.getCache4Request(request);
    }

    public String getCache(String url, HashMap<String, String> data) {
        return dbscache.getCache(url, data);
    }

    public void putCache4Reqeust(BasicRequest request, String returnvalue) {
        dbscache.putCache4Request(request, returnvalue);
    }

    /**
     * Drops and recreates the cache table, so all stored entries are lost.
     */
    public void clearToCache(Context cxt) {
        dbscache.clearToCache(cxt);
    }
}
