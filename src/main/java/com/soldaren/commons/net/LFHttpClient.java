/*
 * Wraps an LFHttpURLConnection worker, forwards authentication, listener, request and cancel calls
 * to it, and adds cookie and response-cache setup. One CookieJar is created lazily from the first
 * client's context and then shared by every client in the process. On API 14 and above, each
 * construction removes any installed platform HttpResponseCache through reflection.
 * setCookieCacheEnabled passes the jar to the worker, so call it before getReponseToString or the
 * other request methods.
 */
package com.soldaren.commons.net;

import android.content.Context;
import android.os.Build;
import android.util.Pair;

import java.io.BufferedInputStream;
import java.io.File;
import java.lang.reflect.Method;

import org.apache.http.auth.AuthScope;

/**
 * 网络请求的入口class
 *
 */
public class LFHttpClient {
    /**
     * Static so cookies carry across client instances; volatile so threads see the lazily created
     * jar.
     */
    private static volatile CookieJar cookieJar;
    private final baseLFHttp mLFWorker;

    public LFHttpClient(LFHttpParams httpParams) {
        mLFWorker = new LFHttpURLConnection(httpParams);

        if (cookieJar == null) {
            cookieJar = new CookieJar(httpParams.context);
        }

        // Always called with false, so this only deletes an existing cache and never installs one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            setHttpResponseCacheEnabled(httpParams.context, false);
        }

    }

    /**
     * 启用cookie缓存
     */
    public void setCookieCacheEnabled(boolean enable, boolean isPersistent) {
        // Persistence is set on the shared jar, so it affects every client, even when enable is
        // false here.
        cookieJar.setPersistent(isPersistent);
        mLFWorker.setCookieJar(enable ? cookieJar : null);
    }

    /**
     * 设置basic认证的用户名和密码
     * 默认认证范围为AuthScope.ANY
     */
    public void authenticateBasic(String user, String pass) {
        mLFWorker.authenticateBasic(user, pass, AuthScope.ANY);

    }

    /**
     * 设置basic认证的用户名和密码
     */
    public void authenticateBasic(String user, String pass, AuthScope scope) {
        mLFWorker.authenticateBasic(user, pass, scope);
    }

    public void setILFHttpClientListener(ILFHttpClientListener l) {
        mLFWorker.setILFHttpClientListener(l);
    }

    /**
     * @param enableCacheing 是否启用Response Cache
     */
    private void setHttpResponseCacheEnabled(Context context, boolean enableCacheing) {

        File httpCacheDir = new File(context.getCacheDir(), "http");

        try {
            // Looked up by reflection; any failure, such as a missing class or method or an
            // invocation error, prints the stack trace and the constructor carries on.
            Class<?> httpResponseCache = Class.forName("android.net.http.HttpResponseCache");
            if (enableCacheing) {
                Method install = httpResponseCache.getMethod("install", File.class, long.class);
                // Cache directory is <cacheDir>/http with a 10485760-byte (10 MiB) limit.
                install.invoke(null, httpCacheDir, 10485760L);

            } else {
                Method getInstalled = httpResponseCache.getMethod("getInstalled");
                Object httpResponseCacheInstalled = getInstalled.invoke(null);

                // getInstalled returns null when no cache is installed, and then there is nothing
                // to delete.
                if (httpResponseCacheInstalled != null) {
                    Method delete = httpResponseCache.getMethod("delete");
                    delete.invoke(httpResponseCacheInstalled);
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public LFHttpResponse getReponse() throws LFHttpException {
        return mLFWorker.getReponse();
    }

    /**
     * 直接获取请求后的InputStream
     * Pair的形式返回Response Code 和 InputStream。
     */
    public Pair<Integer, BufferedInputStream> getInputStream() throws LFHttpException {
        return mLFWorker.getInputStream();
    }

    /**
     * 从服务器端返回结果，以String形式返回数据
     */
    public String getReponseToString() throws LFHttpException {
        return mLFWorker.getReponseToString();
    }

    public void downloadFile() throws LFHttpException {
        mLFWorker.downloadFile();
    }

    public void cancel() {
        mLFWorker.cancel();
    }
}
