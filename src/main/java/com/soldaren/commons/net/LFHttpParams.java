/*
 * Holds the settings for one HTTP request, assembled by a nested builder that fills in defaults at
 * build time. build() first derives the user agent and defaults the method, then copies every
 * builder field into the params. Only url can be changed afterwards. Maps and files are stored by
 * reference, so later changes to a caller's map show up in the params.
 */
package com.soldaren.commons.net;

import android.content.Context;
import android.os.Build;

import java.io.File;
import java.util.HashMap;

final class LFHttpParams {

    final Context context;
    final int readTimeOut;
    final int connectTimeOut;
    /**
     * Left non-final so setUrl can point an existing params object at a new URL.
     */
    String url;
    String method;
    HashMap<String, String> headers = null;
    HashMap<String, String> postData = null;
    HashMap<String, File> uploadFiles = null;
    File downloadFile = null;
    final String userAgent;

    private LFHttpParams(Builder builder) {
        context = builder.context;
        readTimeOut = builder.readTimeOut;
        connectTimeOut = builder.connectTimeOut;
        url = builder.url;
        method = builder.method;
        headers = builder.headers;
        postData = builder.postData;
        uploadFiles = builder.uploadFiles;
        downloadFile = builder.downloadFile;
        userAgent = builder.userAgent;

    }

    public void setUrl(String url) {
        this.url = url;
    }

    public static class Builder {
        private Context context;
        /**
         * No setter exists for either timeout, so every params object gets 60000 for read and
         * 30000 for connect.
         */
        private int readTimeOut = 60000;
        private int connectTimeOut = 30000;
        private String url;
        private String userAgent;
        private String method;
        private HashMap<String, String> headers = null;
        private HashMap<String, String> postData = null;
        private HashMap<String, File> uploadFiles = null;
        private File downloadFile = null;

        public Builder(Context context) {
            this.context = context;

        }

        public Builder setUrl(String url) {
            this.url = url;
            return this;
        }

        public Builder setMethod(String method) {
            this.method = method;
            return this;
        }

        public Builder setHeaders(HashMap<String, String> headers) {
            this.headers = headers;
            return this;
        }

        public Builder setPostData(HashMap<String, String> postData) {
            this.postData = postData;
            return this;
        }

        public Builder setUploadFiles(HashMap<String, File> uploadFiles) {
            this.uploadFiles = uploadFiles;
            return this;
        }

        public Builder setDownloadFile(File downloadFile) {
            this.downloadFile = downloadFile;
            return this;
        }

        public Builder setUserAgent(String userAgent) {
            this.userAgent = userAgent;
            return this;
        }

        public LFHttpParams build() {
            initHttpParams();
            return new LFHttpParams(this);

        }

        /**
         * Runs inside build() before the constructor copies fields, so the built params hold the
         * derived user agent and the defaulted method.
         */
        private void initHttpParams() {
            // Gives e.g. "com.ralveno (Android 13; Pixel Build/ABC)". A second build() on the same
            // Builder appends the suffix again to the stored value.
            userAgent = (userAgent != null ? userAgent : "com.ralveno") +
                    " (Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + " Build/" + Build.ID + ")";

            // Callers that pass a null method, such as getUrl, end up with GET.
            if (method == null) {
                method = "GET";
            }


        }
    }

}
