/*
 * Paged query for the shops under a supervision result, using the same area, year and
 * inspection-type filters as CheckResultRequest plus a shop-status type.
 */
package com.ralveno.sunshineshop.request;

import com.ralveno.sunshineshop.util.RequestUtil;
import com.soldaren.commons.data.FreeRequest;
import com.soldaren.commons.data.OnGetDataListener;

/**
 * 获取监管结果门店列表
 */
public class CheckResultShopListRequest extends FreeRequest {

    public String method = "org.fda.notice.examineList";

    public String areaId;
    public String year;
    public String examType;//检查类型
    public String type;//0.限期整改门店 1.责令停业门店 3.整改完成门店

    public String page;//页码
    /**
     * Page size defaults to the shared RequestUtil.PER_ROW_COUNT, so changing that constant
     * resizes every list request that uses it.
     */
    public String rows = RequestUtil.PER_ROW_COUNT;

    public CheckResultShopListRequest(OnGetDataListener onGetDataListener) {
        super("https://www.drug-portal.example/gov/fda/rest.htm", onGetDataListener);
    }
}
