/*
 * Paged online-form list for a shop by form type and year; page starts null and must be set, while
 * rows uses RequestUtil.PER_ROW_COUNT.
 */
package com.ralveno.sunshineshop.request;

import com.ralveno.sunshineshop.util.RequestUtil;
import com.soldaren.commons.data.BasicRequest;

/**
 * 在线填表
 */
public class FormHistoryListRequest extends BasicRequest {

    public String method = "org.fda.form.new.list";
    public String pharmacyId;
    public String formType;//表格类型
    public String year;//年度

    public String page;//页码
    public String rows = RequestUtil.PER_ROW_COUNT;

    public FormHistoryListRequest() {
        super("https://www.drug-portal.example/gov/fda/rest.htm");
    }
}
