/*
 * Checked exception for network errors, holding a message and optionally the underlying exception
 * as its cause.
 */
package com.soldaren.commons.net.network.exception;

/**
 * 网络异常
 */
public class NetErrorException extends Exception {
    public NetErrorException(String errorMsg) {
        super(errorMsg);
    }

    public NetErrorException(String errorMsg, Exception exception) {
        super(errorMsg, exception);
    }

}
