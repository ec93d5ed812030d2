package com.soldaren.commons.data;

/**
 * Raw outcome of one DataServer fetch. errcode stays GET_DATA_CODE_SUC unless a step fails.
 */
public class DataServerBean {
    public String data;
    public int errcode = DataServer.GET_DATA_CODE_SUC;
    public String errmsg;
    public boolean fromNet;
    public int httpResponseCode;
}
