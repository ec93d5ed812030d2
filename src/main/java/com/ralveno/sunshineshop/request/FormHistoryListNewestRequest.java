/*
 * Latest online forms of one type for a shop; page is preset to "1", so unless it is changed the
 * request fetches only the first page of RequestUtil.PER_ROW_COUNT rows.
 */
package com.ralveno.sunshineshop.request;

import com.ralveno.sunshineshop.util.RequestUtil;
import com.soldaren.commons.data.BasicRequest;

/**
 * 最新的在线填表
 */
public class FormHistoryListNewestRequest extends BasicRequest {

    public String method = "org.fda.phar.form.list";
    public String pharmacyId;
    public String formType;//表格类型

    public String page = "1";//页码
    public String rows = RequestUtil.PER_ROW_COUNT;

    public FormHistoryListNewestRequest() {
        super("https://www.drug-portal.example/gov/fda/rest.htm");
    }
}
