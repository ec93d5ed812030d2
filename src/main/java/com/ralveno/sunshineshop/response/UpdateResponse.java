/*
 * Carries a status code, a message and one UpdateModel result; code starts at -1 until set.
 */
package com.ralveno.sunshineshop.response;

import com.ralveno.sunshineshop.model.UpdateModel;
import com.soldaren.commons.data.BasicResponse;

public class UpdateResponse extends BasicResponse {
    public int code= -1;
    public String msg;
    public UpdateModel result;
}
