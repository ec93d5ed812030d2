package com.soldaren.commons.net.network;

/**
 * Envelope of an RxNetworkHelper reply, parsed by fastjson; result keeps the raw json text of
 * the payload.
 */
public class ServerModel {
    private int code;
    private String msg;
    private String result;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }
}
