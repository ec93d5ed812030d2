/*
 * Carries a status code, a message and one HomeTopModel result; code starts at -1 until set.
 */
package com.ralveno.sunshineshop.response;

import com.ralveno.sunshineshop.model.HomeTopModel;
import com.soldaren.commons.data.FreeResponse;

public class HomeTopResponse extends FreeResponse {
    public int code= -1;
    public String msg;
    public HomeTopModel result;
}
