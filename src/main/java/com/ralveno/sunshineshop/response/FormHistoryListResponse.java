/*
 * Carries a status code, a message, a page of FormHistoryItemModel entries and the totalPage
 * count; code starts at -1.
 */
package com.ralveno.sunshineshop.response;

import com.ralveno.sunshineshop.model.FormHistoryItemModel;
import com.soldaren.commons.data.BasicResponse;

import java.util.List;

public class FormHistoryListResponse extends BasicResponse {
    public int code = -1;
    public String msg;
    public List<FormHistoryItemModel> result;
    public int totalPage;
}
