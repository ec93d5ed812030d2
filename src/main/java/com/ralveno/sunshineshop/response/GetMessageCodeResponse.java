/*
 * Carries a status code, a message and one UserModel result; code starts at -1 until set.
 */
package com.ralveno.sunshineshop.response;

import com.ralveno.sunshineshop.model.UserModel;
import com.soldaren.commons.data.BasicResponse;

public class GetMessageCodeResponse extends BasicResponse {
    public int code= -1;
    public String msg;
    public UserModel result;
}
