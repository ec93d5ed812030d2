/*
 * Carries a status code, a message, a page of LawStatusSearchBean entries and the totalPage count;
 * code starts at -1.
 */
package com.ralveno.sunshineshop.response;

import com.ralveno.sunshineshop.model.LawStatusSearchBean;
import com.soldaren.commons.data.BasicResponse;

import java.util.List;

public class StatusSearchResponse extends BasicResponse {
    public int code = -1;
    public String msg;
    public List<LawStatusSearchBean> result;
    public int totalPage;
}
