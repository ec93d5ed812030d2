/*
 * Carries a status code, a message and a list of NotifyDetailItemModel entries as result; code
 * starts at -1.
 */
package com.ralveno.sunshineshop.response;

import com.ralveno.sunshineshop.model.NotifyDetailItemModel;
import com.soldaren.commons.data.FreeResponse;

import java.util.List;

public class NotifyDetailListResponse extends FreeResponse {
    public int code = -1;
    public String msg;
    public List<NotifyDetailItemModel> result;
}
