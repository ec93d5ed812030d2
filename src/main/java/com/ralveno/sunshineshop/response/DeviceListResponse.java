/*
 * Carries a status code, a message and a page of ShopItemModel entries; totalPage starts at 0 and
 * code at -1 until set.
 */
package com.ralveno.sunshineshop.response;

import com.ralveno.sunshineshop.model.ShopItemModel;
import com.soldaren.commons.data.BasicResponse;

import java.util.List;

public class DeviceListResponse extends BasicResponse {
    public int code = -1;
    public String msg;
    public List<ShopItemModel> result;
    public int totalPage=0;
}
