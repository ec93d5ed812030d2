/*
 * Paged shop search by keyword around the given longitude and latitude; keyword and coordinates
 * start null, page must be set, and rows uses RequestUtil.PER_ROW_COUNT.
 */
package com.ralveno.sunshineshop.request;

import com.ralveno.sunshineshop.util.RequestUtil;
import com.soldaren.commons.data.BasicRequest;

/**
 * 搜索门店
 */
public class SearchShopListRequest extends BasicRequest {

    public String method = "org.fda.pharmacy.checkList";
    public String longitude;//经度
    public String latitude;//维度
    public String keyword;

    public String page;//页码
    public String rows = RequestUtil.PER_ROW_COUNT;

    public SearchShopListRequest() {
        super("https://www.drug-portal.example/gov/fda/rest.htm");
    }
}
