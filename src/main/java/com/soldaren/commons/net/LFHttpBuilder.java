/*
 * Provides one-call helpers that turn a URL, headers, form data and cookie flags into a response
 * string. Each call builds an LFHttpParams, wraps it in an LFHttpBuilder and hands it to a fresh
 * LFHttpClient that performs the request. CheckMD5 then drops anything before the first brace of
 * the text result. An LFHttpBuilder keeps one params object for its whole life, and getInputStream
 * changes that object's URL.
 */
package com.soldaren.commons.net;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import java.io.BufferedInputStream;
import java.io.File;
import java.util.HashMap;

public final class LFHttpBuilder {
    /**
     * Shared by every call on this instance, so a URL set by getInputStream is also used by a
     * later getString.
     */
    final LFHttpParams httpParams;

    private LFHttpBuilder(Builder builder) {
        httpParams = builder.httpParams;
    }

    /**
     * The params hold only the context plus builder defaults: no URL, and GET as the method, so a
     * URL has to be supplied later, e.g. through getInputStream.
     */
    public static LFHttpBuilder createSimpleLFHttpBuilder(Context mContext) {
        LFHttpParams httpParams = new LFHttpParams.Builder(mContext)
                .build();
        return new LFHttpBuilder.Builder().setHttpParams(httpParams)
                .build();
    }

    /**
     * Any of headers, postData, uploadFiles, downloadFile and method may be null; a null method
     * becomes GET when the params are built.
     */
    public static final LFHttpBuilder createLFHttpBuilder(Context mContext, String url, HashMap<String, String> headers, HashMap<String, String> postData, HashMap<String, File> uploadFiles, File downloadFile, String method) {
        LFHttpParams httpParams = new LFHttpParams.Builder(mContext).setUrl(url)
                .setMethod(method).setHeaders(headers).setPostData(postData)
                .setUploadFiles(uploadFiles).setDownloadFile(downloadFile)
                .build();

        LFHttpBuilder hb = new LFHttpBuilder.Builder().setHttpParams(httpParams).build();
        return hb;

    }

    /**
     * 用POST方法进行数据请求
     *
     * @param context        context
     * @param url            请求的URL地址
     * @param headers        请求头信息
     * @param postData       请求参数
     * @param cookieEnabled  是否启用cookie
     * @param isPersistent   cookie是否持久化
     */

    public static String postUrl(Context context, String url, HashMap<String, String> headers, HashMap<String, String> postData, boolean enableCacheing, boolean cookieEnabled, boolean isPersistent) throws LFHttpException {
        return CheckMD5(createLFHttpBuilder(context, url, headers, postData, null, null, "POST").getString(enableCacheing, cookieEnabled, isPersistent));

    }

    /**
     * 用GET方法进行数据请求
     *
     * @param headers      请求头信息
     * @param postData     请求参数
     * @param cookieEnabled  是否启用cookie
     * @param isPersistent   cookie是否持久化
     */

    public static String getUrl(Context context, String url, HashMap<String, String> headers, HashMap<String, String> postData, boolean enableCacheing, boolean cookieEnabled, boolean isPersistent) throws LFHttpException {
        // A null method relies on the params builder defaulting it to GET.
        return CheckMD5(createLFHttpBuilder(context, url, headers, postData, null, null, null).getString(enableCacheing, cookieEnabled, isPersistent));
    }

    /**
     * Returns null for null or empty input, otherwise cuts any prefix before the first '{', e.g.
     * ok{"a":1} gives {"a":1}; text with no brace comes back unchanged.
     */
    public static String CheckMD5(String retString) {
        if (TextUtils.isEmpty(retString)) {
            return null;
        }

        if (retString.startsWith("{")) {
            return retString;
        }

        if (retString.contains("{")) {
            return retString.substring(retString.indexOf("{"));
        }

        return retString;
    }

    /**
     * 返回处理后的InputStream
     */
    public Pair<Integer, BufferedInputStream> getInputStream(String url) throws LFHttpException {
        // Changes the shared params rather than a copy, so the new URL stays for later calls on
        // this builder.
        httpParams.setUrl(url);
        return new LFHttpClient(httpParams).getInputStream();
    }

    /**
     * 返回请求后的Response的String结果
     *
     * @param cookieEnabled  是否启用cookie
     * @param isPersistent   cookie是否持久化
     */
    public final String getString(boolean enableCacheing, boolean cookieEnabled, boolean isPersistent) throws LFHttpException {

        // A new client per call, but the cookie jar it uses is a static shared by all clients.
        LFHttpClient httpClient = new LFHttpClient(httpParams);
        // Runs before the request so the worker holds the shared jar, or null when cookies are
        // off, by the time it sends.
        httpClient.setCookieCacheEnabled(cookieEnabled, isPersistent);

        return httpClient.getReponseToString();
    }


    public static class Builder {

        private LFHttpParams httpParams;

        public Builder setHttpParams(LFHttpParams httpParams) {
            this.httpParams = httpParams;
            return this;
        }

        public LFHttpBuilder build() {
            return new LFHttpBuilder(this);
        }
    }

}
