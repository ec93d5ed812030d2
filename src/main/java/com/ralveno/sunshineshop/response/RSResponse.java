/*
 * Carries only a status code and a message, with no result field; code starts at -1.
 */
package com.ralveno.sunshineshop.response;

import com.soldaren.commons.data.BasicResponse;

public class RSResponse extends BasicResponse {
    public int code= -1;
    public String msg;
}
