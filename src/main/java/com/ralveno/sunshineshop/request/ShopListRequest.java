/*
 * Paged shop list filtered by area ids and grade_risk, located by longitude and latitude and
 * ordered by sortCode; every filter starts null, and the required listener goes to FreeRequest.
 */
package com.ralveno.sunshineshop.request;

import com.ralveno.sunshineshop.util.RequestUtil;
import com.soldaren.commons.data.FreeRequest;
import com.soldaren.commons.data.OnGetDataListener;

/**
 * 门店列表
 */
public class ShopListRequest extends FreeRequest {

    public String method = "org.fda.pharmacy.List";
    public String areaIds;//发布地区
    public String grade_risk;//风险程度
    public String longitude;//经度
    public String latitude;//纬度
    public String sortCode;//排序字段
    public String page;//页码
    public String rows = RequestUtil.PER_ROW_COUNT;

    public ShopListRequest(OnGetDataListener onGetDataListener) {
        super("https://www.drug-portal.example/gov/fda/rest.htm", onGetDataListener);
    }
}
