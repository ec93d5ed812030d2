package com.soldaren.commons.data;

import com.google.gson.Gson;

import java.io.Serializable;

/**
 * Base of every reply. Subclasses declare the reply's public fields (code, msg, result, ...),
 * which fromjson fills with Gson; errCode, errMsg and httpResponseCode are set by DataServer.
 */
public class BasicResponse implements Serializable {

    private int errCode;
    private String errMsg;
    private int httpResponseCode;

    public BasicResponse() {
    }

    /**
     * Returns a new instance of the runtime class parsed from json, or null for null or empty
     * text. Malformed json throws.
     */
    public BasicResponse fromjson(String json) {
        return new Gson().fromJson(json, getClass());
    }

    public int getErrCode() {
        return errCode;
    }

    public void setErrCode(int errCode) {
        this.errCode = errCode;
    }

    public String getErrMsg() {
        return errMsg;
    }

    public void setErrMsg(String errMsg) {
        this.errMsg = errMsg;
    }

    public int getHttpResponseCode() {
        return httpResponseCode;
    }

    public void setHttpResponseCode(int httpResponseCode) {
        this.httpResponseCode = httpResponseCode;
    }
}
