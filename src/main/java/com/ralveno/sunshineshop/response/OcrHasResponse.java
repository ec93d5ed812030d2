/*
 * Carries a status code, a message and an integer result; code starts at -1.
 */
package com.ralveno.sunshineshop.response;

import com.soldaren.commons.data.BasicResponse;

public class OcrHasResponse extends BasicResponse {
    public int code = -1;
    public String msg;
    public int result;
}
