/*
 * Defines the request lifecycle that subclasses fill in. commitHttp runs three hooks in a fixed
 * order: open the connection, set headers, then write the body. The parameters and an optional
 * listener are shared with the subclass. Two helpers are provided: one that appends parameters as
 * a query string, and one that treats codes from 400 up as errors.
 */
package com.soldaren.commons.net;

import android.util.Pair;

import com.soldaren.commons.log.NLog;

import java.io.BufferedInputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

import org.apache.http.auth.AuthScope;

public abstract  class baseLFHttp {
    protected LFHttpParams httpParams;
    protected ILFHttpClientListener mILFHttpClientListener;


    public baseLFHttp(LFHttpParams mHttpParams) {
        httpParams=mHttpParams;
    }
    /**
     * The order matters: headers need the connection made by onMakeHttp, and writing the body
     * commits the headers, so the body must come last.
     */
    public final void commitHttp() throws Exception{
        onMakeHttp();
        onSetRequestHead();
        onPostData();
    }
    protected abstract void onMakeHttp() throws Exception;
    protected abstract void onSetRequestHead() throws Exception;
    protected abstract void onPostData() throws  Exception;
    public abstract boolean cancel();
    public abstract LFHttpResponse getReponse() throws LFHttpException;
    public abstract Pair<Integer, BufferedInputStream> getInputStream() throws LFHttpException;
    public abstract String getReponseToString() throws LFHttpException;
    public abstract void downloadFile() throws LFHttpException;

    public abstract void authenticateBasic(String name, String password, AuthScope authScope);

    public abstract void setCookieJar(CookieJar cookiestore);

    public void setILFHttpClientListener(ILFHttpClientListener mILFHttpClientListener) {
        this.mILFHttpClientListener = mILFHttpClientListener;
    }

    public String mergeUrl( String mUrl,Map<String, String> param) {
        StringBuffer sb = new StringBuffer(mUrl);
        try {
            if (param != null && param.size() > 0) {
                sb.append("?");
                for (Map.Entry<String, String> p : param.entrySet()) {
                    String append = p.getKey() + "=" + URLEncoder.encode(p.getValue(), "UTF-8") + "&";
                    sb.append(append);
                }
                if (sb.length() != 0) {
                    sb.deleteCharAt(sb.length() - 1);
                }
            }
            mUrl=sb.toString().trim();
        } catch (UnsupportedEncodingException e) {
        }
            NLog.error("mergeurl= " + mUrl);
            return mUrl;
    }
    /**
     * Redirect and other 3xx codes are not errors here; only 400 and above count as errors.
     */
    protected final boolean isErrorResponseCode(int code) {
        return (code >= 400);
    }




}
