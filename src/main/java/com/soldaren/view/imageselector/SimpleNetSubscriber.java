/*
 * Turns a raw Throwable into a code-and-message onError call and forwards items to the abstract
 * onResult. An ApiException goes first to the first interceptor whose trigger codes contain its
 * server code, and that interceptor takes it without onError being called. Otherwise the server
 * code is passed on; NoNetworkException maps to NET_ERROR_CODE and anything else to -1.
 */
package com.soldaren.view.imageselector;

import android.text.TextUtils;

import com.soldaren.commons.net.network.exception.ApiException;
import com.soldaren.commons.net.network.exception.NoNetworkException;
import com.soldaren.commons.net.network.interceptor.Interceptor;
import com.soldaren.commons.net.network.interceptor.InterceptorPool;

public abstract class SimpleNetSubscriber<T> {
    public static final int NET_ERROR_CODE = -2;
    public final void onError(Throwable e) {
        e.printStackTrace();
        if (e instanceof ApiException) {
            int serverCode = ((ApiException) e).getServerCode();
            for (Interceptor interceptor : InterceptorPool.getInterceptors()) {
                // Only the first matching interceptor runs, and the return skips onError(int,
                // String).
                if (interceptor.triggerCodes() != null && interceptor.triggerCodes().contains(serverCode)) {
                    interceptor.onCode(serverCode, e.getMessage());
                    return;
                }
            }
            onError(serverCode, e.getMessage());
        } else if (e instanceof NoNetworkException) {
            onError(NET_ERROR_CODE, e.getMessage());
        } else {
            // A null or empty message becomes "", so the length check below cannot fail on null.
            String msg = "";
            if (!TextUtils.isEmpty(e.getMessage())) {
                msg = e.getMessage();
            }
            // A message longer than 50 characters, say a 60-character trace text, is replaced with
            // a fixed short message.
            if(msg.length() > 50) {
                msg = "网络错误";
            }
            onError(-1, msg);
        }
    }

    public void onError(int code, String msg) {

    }

    public final void onNext(T t) {
        onResult(t);
    }


    public abstract void onResult(T t);

    public void onCompleted() {

    }
}
