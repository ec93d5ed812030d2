/*
 * Fetches the summary figures shown above the supervision results, taking the same area, year and
 * inspection-type filter fields as CheckResultRequest and CheckResultShopListRequest; its listener
 * goes to FreeRequest.
 */
package com.ralveno.sunshineshop.request;

import com.soldaren.commons.data.FreeRequest;
import com.soldaren.commons.data.OnGetDataListener;

/**
 * 监管结果-顶部数据
 */
public class CheckResultTopInfoRequest extends FreeRequest {

    public String method = "org.fda.notice.examineCount";

    public String areaId;
    public String year;
    public String examType;//检查类型

    public CheckResultTopInfoRequest(OnGetDataListener onGetDataListener) {
        super("https://www.drug-portal.example/gov/fda/rest.htm", onGetDataListener);
    }
}
