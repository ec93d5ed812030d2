package com.soldaren.commons.net.network.interceptor;

import java.util.List;

/**
 * 网络层拦截器
 */
public interface Interceptor {
    /**
     * 处理拦截code
     */
    void onCode(int code, String msg);

    /**
     * 返回需要处理的code集合
     * @return
     */
    public List<Integer> triggerCodes();
}
