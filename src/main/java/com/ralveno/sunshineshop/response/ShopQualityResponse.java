/*
 * Carries a status code, a message and one ShopQualityModel result; code starts at -1 until set.
 */
package com.ralveno.sunshineshop.response;

import com.ralveno.sunshineshop.model.ShopQualityModel;
import com.soldaren.commons.data.FreeResponse;

public class ShopQualityResponse extends FreeResponse {
    public int code = -1;
    public String msg;
    public ShopQualityModel result;
}
