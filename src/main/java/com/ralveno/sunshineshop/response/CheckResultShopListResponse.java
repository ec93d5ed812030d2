/*
 * Carries a status code, a message and one page of CheckResultItemShopModel items, with totalPage
 * and total counts beside the list; code starts at -1.
 */
package com.ralveno.sunshineshop.response;

import com.ralveno.sunshineshop.model.CheckResultItemShopModel;
import com.soldaren.commons.data.FreeResponse;

import java.util.List;

public class CheckResultShopListResponse extends FreeResponse {
    public int code= -1;
    public String msg;
    public List<CheckResultItemShopModel> result;
    public int totalPage;
    public int total;
}
