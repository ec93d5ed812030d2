/*
 * Searches sale records by one text field; page and rows are ints, so an unset page is 0 and rows
 * is fixed at 10.
 */
package com.ralveno.sunshineshop.request;

import com.soldaren.commons.data.BasicRequest;

/**
 * 搜索交易信息
 */
public class RecordSearchRequest extends BasicRequest {

    public String method = "org.fda.apparSale.search";

    public String searchContent;//搜索字段：姓名、身份证、设备编号

    public int page;//页码
    public int rows = 10;

    public RecordSearchRequest() {
        super("https://www.drug-portal.example/gov/fda/rest.htm");
    }
}
