/*
 * Carries a status code, a message and the UserModel result; code starts at -1.
 */
package com.ralveno.sunshineshop.response;

import com.ralveno.sunshineshop.model.UserModel;
import com.soldaren.commons.data.BasicResponse;

public class LoginResponse extends BasicResponse {
    public int code= -1;
    public String msg;
    public UserModel result;
}
