/*
 * Carries a status code, a message, a page of ShopItemModel entries and the totalPage count; code
 * starts at -1.
 */
package com.ralveno.sunshineshop.response;

import com.ralveno.sunshineshop.model.ShopItemModel;
import com.soldaren.commons.data.BasicResponse;

import java.util.List;

public class SearchShopListResponse extends BasicResponse {
    public int code = -1;
    public String msg;
    public List<ShopItemModel> result;
    public int totalPage;
}
