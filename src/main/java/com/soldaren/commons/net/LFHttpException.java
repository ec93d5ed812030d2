/*
 * Carries an HTTP status code with body text, or wraps a lower-level cause, using -1 as the code
 * when none is known.
 */
package com.soldaren.commons.net;

public class LFHttpException extends Exception {

    private static final long serialVersionUID = 1L;
    private int respCode = -1;

    public LFHttpException(int responseCode, String responseBody) {
        super(responseBody);
        respCode = responseCode;
    }

    public LFHttpException(Throwable throwable) {
        super(throwable);
    }

    public int getResponseCode() {
        return respCode;
    }

    @Override
    public String toString() {
        // The Throwable constructor leaves -1; otherwise code 404 with body x prints "Response
        // code: 404, body: x".
        if (respCode != -1) {
            return "Response code: " + respCode + ", body: " + this.getMessage();
        } else {
            return super.toString();
        }
    }
}
