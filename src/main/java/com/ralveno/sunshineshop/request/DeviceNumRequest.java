/*
 * Requests patrol-device counts; it sends no parameters of its own, and the constructor passes the
 * required listener to FreeRequest along with the endpoint URL.
 */
package com.ralveno.sunshineshop.request;

import com.soldaren.commons.data.FreeRequest;
import com.soldaren.commons.data.OnGetDataListener;

/**
 * 巡查设备数量
 */
public class DeviceNumRequest extends FreeRequest {

    public String method = "org.fda.pharmacy.DeviceStatus";

    public DeviceNumRequest(OnGetDataListener onGetDataListener) {
        super("https://www.drug-portal.example/gov/fda/rest.htm", onGetDataListener);
    }
}
