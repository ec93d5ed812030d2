/*
 * Carries a status code, a message, a page of ShopItemModel entries and both totalPage and total
 * counts; code starts at -1.
 */
package com.ralveno.sunshineshop.response;

import com.ralveno.sunshineshop.model.ShopItemModel;
import com.soldaren.commons.data.FreeResponse;

import java.util.List;

public class ShopListResponse extends FreeResponse {
    public int code= -1;
    public String msg;
    public List<ShopItemModel> result;
    public int totalPage;
    public int total;
}
