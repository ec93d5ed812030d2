/*
 * Paged shop list filtered by type and the caller's longitude and latitude, all passed as strings
 * and unset by default.
 */
package com.ralveno.sunshineshop.request;

import com.ralveno.sunshineshop.util.RequestUtil;
import com.soldaren.commons.data.BasicRequest;

/**
 *门店列表
 */
public class DeviceListRequest extends BasicRequest {

    public String method = "org.fda.pharmacy.strutsList";
    public String type;
    public String longitude;
    public String latitude;

    public String page;//页码
    /**
     * Defaults to RequestUtil.PER_ROW_COUNT, while page has no default.
     */
    public String rows = RequestUtil.PER_ROW_COUNT;

    public DeviceListRequest() {
        super("https://www.drug-portal.example/gov/fda/rest.htm");
    }
}
