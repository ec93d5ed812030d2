/*
 * Carries a status code, a message and one ReadShopListModel result; code starts at -1 until set.
 */
package com.ralveno.sunshineshop.response;

import com.ralveno.sunshineshop.model.ReadShopListModel;
import com.soldaren.commons.data.FreeResponse;

public class ReadShopListResponse extends FreeResponse {
    public int code= -1;
    public String msg;
    public ReadShopListModel result;
}
