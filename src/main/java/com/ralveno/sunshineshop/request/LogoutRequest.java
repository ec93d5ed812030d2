/*
 * Takes its URL from the caller and presets no method, so all six fields, including prama, start
 * null until the caller sets them.
 */
package com.ralveno.sunshineshop.request;

import com.soldaren.commons.data.BasicRequest;

public class LogoutRequest extends BasicRequest {

    public LogoutRequest(String url) {
        super(url);
    }

    public String  method;

    public String  mobile;

    public String  id;

    public String  uuid;

    public String  smsCode;

    public String  prama;
}
