/*
 * Has the same method and fields as OnLineShopRequest; status is not preset, so taking a shop
 * offline depends on the caller setting offline.
 */
package com.ralveno.sunshineshop.request;

import com.soldaren.commons.data.BasicRequest;

public class OffLineShopRequest extends BasicRequest {

    public String method = "org.fda.pharmacy.maintain";

    public String status;//inline 上线 offline 下线
    public String pharmacyId;//门店ID

    public OffLineShopRequest() {
        super("https://www.drug-portal.example/gov/fda/rest.htm");
    }
}
