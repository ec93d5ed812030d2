/*
 * Unchecked exception that carries only a message, with no code or cause.
 */
package com.soldaren.commons.net.network.exception;

/**
 * 无网络异常
 */
public class NoNetworkException extends RuntimeException {

    public NoNetworkException(String errorMsg) {
        super(errorMsg);

    }
}
