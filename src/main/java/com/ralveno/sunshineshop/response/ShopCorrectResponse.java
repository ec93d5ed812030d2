/*
 * Carries a status code, a message and a list of ShopCorrectItemModel entries as result; code
 * starts at -1.
 */
package com.ralveno.sunshineshop.response;

import com.ralveno.sunshineshop.model.ShopCorrectItemModel;
import com.soldaren.commons.data.FreeResponse;

import java.util.List;

public class ShopCorrectResponse extends FreeResponse {
    public int code= -1;
    public String msg;
    public List<ShopCorrectItemModel> result;
}
