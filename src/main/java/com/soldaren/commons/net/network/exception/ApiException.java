/*
 * Unchecked exception that carries a server error code next to its message, optionally wrapping a
 * cause; callers read the code with getServerCode, for example to compare it with CODE_TIME_ERROR.
 */
package com.soldaren.commons.net.network.exception;

/**
 * Api异常
 */
public class ApiException extends RuntimeException {
    /**
     * 手机时间异常
     */
    public static final int CODE_TIME_ERROR = 1007;
    private int serverCode;

    public ApiException(String errorMsg, int serverCode) {
        super(errorMsg);
        this.serverCode = serverCode;

    }

    public ApiException(String errorMsg, int serverCode, Exception exception) {
        super(errorMsg, exception);
        this.serverCode = serverCode;
    }

    /**
     * 返回服务器错误码
     * @return
     */
    public int getServerCode() {
        return serverCode;
    }
}
