/*
 * Carries a status code, a message and one WriteNewFormModel result; code starts at -1 until set.
 */
package com.ralveno.sunshineshop.response;

import com.ralveno.sunshineshop.model.WriteNewFormModel;
import com.soldaren.commons.data.BasicResponse;

public class WriteFormResponse extends BasicResponse {
    public int code = -1;
    public String msg;
    public WriteNewFormModel result;
}
