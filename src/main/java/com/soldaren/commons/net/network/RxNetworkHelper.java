/*
 * Turns Request objects into RxJava streams of parsed models. getRequestData performs the POST, or
 * reads a SharedPreferences cache when offline, and emits the raw body. getUnWarpedData checks the
 * server code, optionally caches, unwraps the result string and retries on one server error code.
 * getNetListModel parses that string with fastjson into a list, and getNetModel reduces the list
 * to one item. uploadImage has its own path with a different success code and no cache or retry,
 * and the first successful response carrying a Date header calibrates ServerTimeCalibrate.
 */
package com.soldaren.commons.net.network;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.parser.Feature;
import com.soldaren.R;
import com.soldaren.commons.net.network.exception.ApiException;
import com.soldaren.commons.net.network.exception.NetErrorException;
import com.soldaren.commons.net.network.exception.NoNetworkException;
import com.soldaren.view.imageselector.model.ImageUploadModel;

import io.reactivex.Flowable;
import io.reactivex.Maybe;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import okhttp3.Response;

import org.reactivestreams.Publisher;

public class RxNetworkHelper {

    private static final String TAG = "RxNetworkHelper";

    /**
     * SharedPreferences file holding cached responses, keyed by the URL plus the params map's
     * string form, each value stored as expiryMillis|body.
     */
    private static final String SP_NETWORK_CACHE = "sp_network_cache";

    /**
     * 缓存七天有效时长
     */
    private static final long EXPIRED_TIME_MILLIS = 7 * 24 * 3600 * 1000L;

    public static <T> Maybe<T> getNetModel(Request request, Class<T> tClass) {
        return getNetModel(request, tClass, false);
    }

    /**
     * 获取网络请求并转成一条实体
     */
    public static <T> Maybe<T> getNetModel(Request request, Class<T> tClass, boolean hasCache) {
        return getNetListModel(request, tClass, hasCache)
                .flatMapObservable(new Function<List<T>, ObservableSource<T>>() {
                    @Override
                    public ObservableSource<T> apply(@NonNull List<T> list) throws Exception {
                        if (list == null || list.size() == 0) {
                            return Observable.just(JSON.parseObject("{}",tClass));
                        }
                        return Observable.fromIterable(list);
                    }
                }).firstElement();
    }

    public static <T> Single<List<T>> getNetListModel(Request request, Class<T> tClass) {
        return getNetListModel(request, tClass, false);
    }

    /**
     * 获取网络请求并转成List实体
     */
    public static <T> Single<List<T>> getNetListModel(final Request request, final Class<T> tClass, final boolean hasCache) {
        return getUnWarpedData(request, hasCache)
                .map(new Function<String, List<T>>() {
                    @Override
                    public List<T> apply(@NonNull String data) throws Exception {
                        List<T> list = new ArrayList<>();
                        // 服务器返回的可能是 Json Array  也可能是 Json Object
                        // 是数组的情况 [.....]
                        if (data.startsWith("[")) {
                            JSONArray array = JSONArray.parseArray(data);
                            if (array != null && array.size() > 0) {
                                for (int i = 0; i < array.size(); i++) {
                                    Object item = array.get(i);
                                    try {
                                        // Each element is re-serialized with toString and parsed
                                        // on its own, so one bad element does not discard the
                                        // others.
                                        list.add(JSON.parseObject(item.toString(), tClass));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                        // 是JsonObj 的情况 {}
                        else if (data.startsWith("{")) {
                            try {
                                list.add(JSON.parseObject(data, tClass));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // 其他的情况  按对象解析，空字符串按 {} 解析
                        else {
                            try {
                                list.add(JSON.parseObject(TextUtils.isEmpty(data) ? "{}" : data, tClass));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        return list;
                    }
                });
    }

    /**
     * Only server code 1000 counts as success. The whole raw response, not just the result, is
     * cached per URL and parameters, and only after this check passes and only when it came from
     * the network. Cached copies served offline go through the same check again.
     */
    private static Single<String> getUnWarpedData(final Request request, final boolean hasCache) {

        // A retry resubscribes to getRequestData, so each retry issues a fresh POST, or rereads
        // the cache when offline.
        return getRequestData(request)
                .map(new Function<String, String>() {
                    @Override
                    public String apply(@NonNull String response) throws Exception {
                        // 直接解析 ServerModel
                        ServerModel resultBean = JSON.parseObject(response, ServerModel.class, Feature.InitStringFieldAsEmpty);
                        // A rejected code becomes an ApiException carrying the server message and
                        // code, which the retry handler below inspects.
                        if (resultBean.getCode() != 1000) {
                            throw new ApiException(resultBean.getMsg(),resultBean.getCode() );
                        }
                        // Replays from the cache happen only offline, so they fail this check and
                        // are neither written back nor given a later expiry.
                        if (hasCache && NetUtil.checkedNetwork()) {
                            // A later lookup hits only when getUrl and getParams produce this same
                            // concatenated string again.
                            saveNetworkData(App.INSTANCE, request.getUrl() + request.getParams(), response, EXPIRED_TIME_MILLIS);
                        }
                        return resultBean.getResult();
                    }
                }).retryWhen(new Function<Flowable<Throwable>, Publisher<?>>() {
                    @Override
                    public Publisher<?> apply(Flowable<Throwable> throwableFlowable) throws Exception {
                        // Each error is paired with an attempt number from 1 to 4, and zipping
                        // with a four-item range lets the handler see at most four errors.
                        return throwableFlowable.zipWith(Flowable.range(1, 4), new BiFunction<Throwable, Integer, ZipBean>() {
                            @Override
                            public ZipBean apply(Throwable throwable, Integer times) throws Exception {
                                return new ZipBean(throwable, times);
                            }
                        }).flatMap(new Function<ZipBean, Publisher<?>>() {
                            @Override
                            public Publisher<?> apply(ZipBean zipBean) throws Exception {
                                Throwable throwable = zipBean.getThrowable();
                                // Emitting an item here triggers a resubscription, while passing
                                // the error on ends the stream. Example: the first request and
                                // three retries all return the time-error code; the fourth error
                                // arrives with times 4 and is rethrown. Any other error is
                                // rethrown on its first occurrence.
                                if (zipBean.getTimes() < 4 && throwable instanceof ApiException && ((ApiException) throwable).getServerCode() == ApiException.CODE_TIME_ERROR) {
                                    // 服务器返回 1007 时立即重新请求，最多三次
                                    return Flowable.just("");
                                }
                                return Flowable.error(throwable);
                            }
                        });
                    }
                });
    }

    /**
     * When offline, an unexpired cache entry for the URL and parameters is returned even if the
     * caller passed hasCache false. NoNetworkException is raised only when there is no such entry.
     */
    private static Single<String> getRequestData(final Request request) {
        return Single.create(new SingleOnSubscribe<String>() {
            @Override
            public void subscribe(@NonNull SingleEmitter<String> e) throws Exception {
                // When offline, an unexpired cache entry is emitted instead of making a request,
                // whatever hasCache the caller gave. Expired entries are deleted by loadCacheData
                // and count as missing.
                if (!NetUtil.checkedNetwork()) {
                    String cacheData = loadCacheData(App.INSTANCE, request.getUrl() + request.getParams());
                    if (TextUtils.isEmpty(cacheData)) {
                        Log.e(TAG, App.INSTANCE.getString(R.string.network_state_no) + ",request:" + request.getUrl());
                        e.onError(new NoNetworkException(App.INSTANCE.getString(R.string.network_state_no)));
                    } else {
                        e.onSuccess(cacheData);
                    }
                    return;
                }
                // A null Response from the engine is reported as NetErrorException, not as the
                // offline case.
                final Response response = Network.synchPost(request);
                if (response == null) {
                    Log.e(TAG, App.INSTANCE.getString(R.string.no_network_label) + ",request:" + request.getUrl());
                    e.onError(new NetErrorException(App.INSTANCE.getString(R.string.no_network_label)));
                } else {
                    try {
                        if (response.isSuccessful()) {
                            // Calibration happens only while the clock is still uncalibrated and
                            // the header is present. An unparseable header makes the Date
                            // constructor throw, which the catch below turns into an error for the
                            // whole request.
                            if (!ServerTimeCalibrate.getInstance().isCalibrated() && !TextUtils.isEmpty(response.header("Date"))) {
                                String secondResponseDate = response.header("Date");
                                Date secondResponseDateParseDate = new Date(secondResponseDate);
                                ServerTimeCalibrate.getInstance().calibrate(secondResponseDateParseDate.getTime());
                            }
                            // The body is read fully into a String before the Single succeeds, and
                            // closing it afterwards releases the connection.
                            e.onSuccess(response.body().string());
                            response.body().close();
                        } else {
                            Log.e(TAG, "net connect fail," + response.message() + ",request:" + request.getUrl());
                            // A non-2xx response is closed before the error is signalled, so its
                            // connection is released.
                            response.close();
                            e.onError(new NetErrorException("net connect fail," + response.message()));
                        }
                    } catch (Exception ex) {
                        // Any exception while reading, such as an IOException from the body,
                        // becomes the Single's error.
                        e.onError(ex);
                    }
                }
            }
        });
    }

    private static void saveNetworkData(Context context, String requestUrl, String responseData, long durationMillis) {
        // The value is stored as expiry|body. Example: saved at 1,000 ms with a duration of
        // 604,800,000 gives 604801000| followed by the body.
        String cacheContent = (System.currentTimeMillis() + durationMillis) + "|" + responseData;
        SharedPreferences preferences = context.getSharedPreferences(SP_NETWORK_CACHE, Context.MODE_PRIVATE);
        preferences.edit().putString(requestUrl, cacheContent).apply();
    }

    private static String loadCacheData(Context context, String requestUrl) {
        SharedPreferences preferences = context.getSharedPreferences(SP_NETWORK_CACHE, Context.MODE_PRIVATE);
        String cache = preferences.getString(requestUrl, null);
        if (null == cache) {
            return null;
        }
        // Only the part before the first | is the expiry, and the body is taken by substring
        // rather than split[1] because it may itself contain |. Example: 5000|a|b gives expiry
        // 5000 and body a|b.
        String[] split = cache.split("\\|");
        String expiredTime = split[0];
        String cacheData = cache.substring(expiredTime.length() + 1);
        long expiredTimeMillis = Long.parseLong(expiredTime);
        // An entry is usable only strictly before its expiry; once that has passed it is removed,
        // so later lookups find nothing.
        if (expiredTimeMillis > System.currentTimeMillis()) {
            return cacheData;
        } else {
            preferences.edit().remove(requestUrl).apply();
            return null;
        }
    }

    /**
     * Unlike getNetListModel, this path has no cache fallback and no retry, and success here is
     * server code 0 rather than 1000. When offline it fails at once with NoNetworkException.
     */
    public static <T> Single<T> uploadImage(final Request request, final Bitmap bitmap, final Class<T> tClass) {
        return Single.create(new SingleOnSubscribe<String>() {
            @Override
            public void subscribe(@NonNull SingleEmitter<String> e) throws Exception {
                if (!NetUtil.checkedNetwork()) {
                    e.onError(new NoNetworkException(App.INSTANCE.getString(R.string.network_state_no)));
                    return;
                }
                final Response response = Network.syncPost(request, bitmap);
                if (response == null) {
                    e.onError(new NetErrorException(App.INSTANCE.getString(R.string.no_network_label)));
                } else {
                    try {
                        if (response.isSuccessful()) {
                            e.onSuccess(response.body().string());
                            response.body().close();
                        } else {
                            response.close();
                            e.onError(new NetErrorException(App.INSTANCE.getString(R.string.no_network_label)));
                        }
                    } catch (Exception ex) {
                        e.onError(ex);
                    }
                }
            }
        }).map(new Function<String, String>() {
            @Override
            public String apply(@NonNull String response) throws Exception {
                ServerModel resultBean = JSON.parseObject(response, ServerModel.class, Feature.InitStringFieldAsEmpty);
                if (resultBean.getCode() == 0) {
                    return resultBean.getResult();
                }
                throw new ApiException(resultBean.getMsg(),resultBean.getCode() );
            }
        }).map(new Function<String, T>() {
            @Override
            public T apply(@NonNull String result) throws Exception {
                // The result string is placed in an ImageUploadModel's url, serialized, then
                // parsed into tClass, so tClass receives whatever fields match that model's JSON
                // form.
                ImageUploadModel model = new ImageUploadModel();
                model.setUrl(result);
                return JSON.parseObject(JSON.toJSONString(model), tClass, Feature.InitStringFieldAsEmpty);
            }
        });
    }

    /**
     * Pairs an error with its attempt number for the retry handler in getUnWarpedData.
     */
    private static class ZipBean {
        Throwable throwable;
        int times;

        public ZipBean(Throwable throwable, int times) {
            this.throwable = throwable;
            this.times = times;
        }

        public Throwable getThrowable() {
            return throwable;
        }

        public int getTimes() {
            return times;
        }
    }
}
