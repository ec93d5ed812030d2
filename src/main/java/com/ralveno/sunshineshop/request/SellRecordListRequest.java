/*
 * Paged sale-record list that can be limited to one month; page must be set by the caller, and
 * rows defaults to RequestUtil.PER_ROW_COUNT.
 */
package com.ralveno.sunshineshop.request;

import com.ralveno.sunshineshop.util.RequestUtil;
import com.soldaren.commons.data.BasicRequest;

/**
 * 交易记录
 */
public class SellRecordListRequest extends BasicRequest {

    public String method = "org.fda.apparSale.list";

    public String yearMonth;//日期 yyyy-MM格式，可以不传
    public String page;//页码
    public String rows = RequestUtil.PER_ROW_COUNT;

    public SellRecordListRequest() {
        super("https://www.drug-portal.example/gov/fda/rest.htm");
    }
}
