/*
 * Carries a status code, a message and a string result; code starts at -1.
 */
package com.ralveno.sunshineshop.response;

import com.soldaren.commons.data.BasicResponse;

public class OffLineShopResponse extends BasicResponse {
    public int code= -1;
    public String msg;
    public String result;
}
