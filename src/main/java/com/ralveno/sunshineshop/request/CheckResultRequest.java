/*
 * Carries area, year and inspection-type filters for the supervision-result query; all three start
 * null and are set by the caller, and the required listener goes to FreeRequest.
 */
package com.ralveno.sunshineshop.request;

import com.soldaren.commons.data.FreeRequest;
import com.soldaren.commons.data.OnGetDataListener;

/**
 * 监管结果
 */
public class CheckResultRequest extends FreeRequest {

    public String method = "org.fda.notice.examine";

    public String areaId;
    public String year;
    public String examType;//检查类型

    public CheckResultRequest(OnGetDataListener onGetDataListener) {
        super("https://www.drug-portal.example/gov/fda/rest.htm", onGetDataListener);
    }
}
