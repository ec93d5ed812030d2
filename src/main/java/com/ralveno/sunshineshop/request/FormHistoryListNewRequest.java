/*
 * Paged online-form history for one shop, narrowed by form type and year. It has the same fields
 * as FormHistoryListRequest but uses org.fda.form.formtype.list and the listener-based FreeRequest
 * base class.
 */
package com.ralveno.sunshineshop.request;

import com.ralveno.sunshineshop.util.RequestUtil;
import com.soldaren.commons.data.FreeRequest;
import com.soldaren.commons.data.OnGetDataListener;

/**
 * 最新的在线填表
 */
public class FormHistoryListNewRequest extends FreeRequest {

    public String method = "org.fda.form.formtype.list";
    public String pharmacyId;
    public String formType;//表格类型
    public String year;//年度

    public String page;//页码
    public String rows = RequestUtil.PER_ROW_COUNT;

    public FormHistoryListNewRequest(OnGetDataListener onGetDataListener) {
        super("https://www.drug-portal.example/gov/fda/rest.htm", onGetDataListener);
    }
}
