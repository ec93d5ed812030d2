/*
 * Carries a status code, a message and one DeviceNumModel result; code starts at -1 until set.
 */
package com.ralveno.sunshineshop.response;

import com.ralveno.sunshineshop.model.DeviceNumModel;
import com.soldaren.commons.data.FreeResponse;

public class DeviceNumResponse extends FreeResponse {
    public int code= -1;
    public String msg;
    public DeviceNumModel result;
}
