/*
 * Carries a status code, a message, one page of FormHistoryItemModel entries and a totalPage
 * count; code starts at -1.
 */
package com.ralveno.sunshineshop.response;

import com.ralveno.sunshineshop.model.FormHistoryItemModel;
import com.soldaren.commons.data.FreeResponse;

import java.util.List;

public class FormHistoryByTimeResponse extends FreeResponse {
    public int code = -1;
    public String msg;
    public List<FormHistoryItemModel> result;
    public int totalPage;
}
