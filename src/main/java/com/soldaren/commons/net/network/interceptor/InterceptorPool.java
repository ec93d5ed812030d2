/*
 * Process-wide registry of Interceptor objects, kept in one list behind a lazily created
 * singleton. Because the newest interceptor sits at index 0, iterating getInterceptors visits
 * later registrations first. getInterceptors returns the live list itself, so changes made by
 * either side are seen by the other.
 */
package com.soldaren.commons.net.network.interceptor;

import java.util.ArrayList;
import java.util.List;

/**
 * 提供Interceptor的管理操作，以及提供拦截处理结果接口
 */
public class InterceptorPool {

    private List<Interceptor> interceptors = new ArrayList<>();

    private static class InstanceHolder {
        /**
         * The holder class delays creating the pool until the first static call, and the JVM
         * creates it only once.
         */
        private static InterceptorPool INSTANCE = new InterceptorPool();
    }

    private static InterceptorPool getInstance() {
        return InstanceHolder.INSTANCE;
    }

    //新Interceptor会添加到队列头
    public static void addInterceptor(Interceptor interceptor) {
        // A null interceptor is ignored, so the list never holds null.
        if (interceptor == null) {
            return;
        }
        getInstance().interceptors.add(0, interceptor);
    }

    public static void removeInterceptor(Interceptor interceptor) {
        if (interceptor == null) {
            return;
        }
        // Removes only the first equal entry, so an interceptor added twice stays registered once.
        getInstance().interceptors.remove(interceptor);
    }

    public static List<Interceptor> getInterceptors() {
        return getInstance().interceptors;
    }


}
