/*
 * Runs HTTP requests synchronously through one shared OkHttpClient with 20-second timeouts and a
 * custom DNS lookup. Each request takes its headers from CommonHandler's shared headers. The two
 * post methods also pass the shared parameters through Request.finalParams into the body and send
 * to NetUtil.serverUrl of the request URL. Each method returns the raw Response, or null when a
 * caught exception stops it, and the caller must read and close that Response.
 */
package com.soldaren.commons.net.network.engineimpl;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.soldaren.NAccountManager;
import com.soldaren.commons.net.network.NetUtil;
import com.soldaren.commons.net.network.NetworkEngine;
import com.soldaren.commons.net.network.Request;
import com.soldaren.commons.net.network.dynamic.CommonHandler;
import com.soldaren.commons.utils.AppUtils;
import com.soldaren.commons.utils.DeviceUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.Response;

public class OkHttpEngine extends NetworkEngine {
    private static final int DEFAULT_TIMEOUT = 20000;
    /**
     * Volatile lets the double-checked locking in getInstance publish a fully built engine to
     * other threads.
     */
    private static volatile OkHttpEngine httpEngine = null;
    /**
     * Static, and assigned only by the private constructor, so it is usable only after getInstance
     * has run.
     */
    private static OkHttpClient mOKHttpClient = null;

    private OkHttpEngine() {
        mOKHttpClient = getInitBuilder().build();
    }

    private OkHttpClient.Builder getInitBuilder() {
        OkHttpClient.Builder initBuilder = new OkHttpClient.Builder();
        initBuilder.connectTimeout(DEFAULT_TIMEOUT, TimeUnit.MILLISECONDS);
        initBuilder.readTimeout(DEFAULT_TIMEOUT, TimeUnit.MILLISECONDS);
        initBuilder.writeTimeout(DEFAULT_TIMEOUT, TimeUnit.MILLISECONDS);

        // Each host this client connects to is resolved through OptimizeDNS first.
        initBuilder.dns(new OptimizeDNS());
        return initBuilder;
    }

    public static NetworkEngine getInstance() {
        if (null == httpEngine) {
            synchronized (OkHttpEngine.class) {
                if (null == httpEngine) {
                    httpEngine = new OkHttpEngine();
                }
            }
        }
        return httpEngine;
    }

    @Override
    public Response synchPost(Request request) {
        FormBody.Builder mBuilder = new FormBody.Builder();
        // The map that finalParams returns becomes the form fields, and its values may be
        // generated again on this call.
        Map<String, String> params = request.finalParams(CommonHandler.getInstance().getCommonParameters());

        Iterator it = params.keySet().iterator();
        while (it.hasNext()) {
            String key = (String) it.next();
            String value = params.get(key);
            // Null or empty values are sent as empty fields, so a null never reaches FormBody.
            mBuilder.add(key, TextUtils.isEmpty(value)?"":value);
        }

        //创建一个Request
        okhttp3.Request mRequest = addCommonHeader(new okhttp3.Request.Builder()
                , CommonHandler.getInstance().getCommonHeaders())
                .url(NetUtil.serverUrl(request.getUrl()))
                .post(mBuilder.build())
                .build();

        okhttp3.Response response = null;
        try {
            // Only IOException is caught; on failure the method returns null.
            response = mOKHttpClient.newCall(mRequest).execute();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return response;
    }

    @Override
    public Response syncPost(Request request, Bitmap bitmap, String fileKeyName) {
        Map<String, String> params = request.finalParams(CommonHandler.getInstance().getCommonParameters());
        ByteArrayOutputStream baos = null;
        okhttp3.Response response = null;
        try {
            baos = new ByteArrayOutputStream();
            // A null bitmap throws here, and the outer catch makes the method return null. The
            // full-quality JPEG is held in memory for the whole upload.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            MultipartBody.Builder requestBody = new MultipartBody.Builder().setType(MultipartBody.FORM)
                    .addFormDataPart("file", fileKeyName, RequestBody.create(MediaType.parse("image/jpeg"), baos.toByteArray()));
            Iterator it = params.keySet().iterator();
            while (it.hasNext()) {
                String key = (String) it.next();
                String value = params.get(key);
                requestBody.addFormDataPart(key, TextUtils.isEmpty(value)?"":value);
            }

            //创建一个Request
            okhttp3.Request mRequest =  addCommonHeader(new okhttp3.Request.Builder(), CommonHandler.getInstance().getCommonHeaders())
                    .addHeader("connection", "keep-alive")
                    .addHeader("imei", DeviceUtils.getDeviceID())
                    .addHeader("imei0", DeviceUtils.getImei())
                    .addHeader("platform", "android")
                    .addHeader("versionName", AppUtils.getVersionNameInManifest())
                    .addHeader("loginToken", NAccountManager.getLoginToken())
                    .addHeader("channelName", DeviceUtils.getChannelId())
                    .url(NetUtil.serverUrl(request.getUrl()))
                    .post(requestBody.build())
                    .build();

            try {
                response = mOKHttpClient.newCall(mRequest).execute();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (baos != null) {
                try {
                    baos.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return response;
    }

    @Override
    public Response syncGet(String url) {
        okhttp3.Response response = null;
        try {
            okhttp3.Request request = addCommonHeader(new okhttp3.Request.Builder(), CommonHandler.getInstance().getCommonHeaders())
                    .url(url)
                    .build();
            Call call = mOKHttpClient.newCall(request);
            response = call.execute();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return response;
    }

    private okhttp3.Request.Builder addCommonHeader(okhttp3.Request.Builder builder, Map<String, String> headers) {
        // headers must not be null. Each entry is appended rather than set, so any value already
        // on the builder stays.
        if (builder != null) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                builder.addHeader(entry.getKey(), entry.getValue());
            }
        }
        return builder;
    }

}
