/*
 * Identical to OffLineShopRequest in method and fields; status starts null, so the caller must set
 * inline to bring the shop online.
 */
package com.ralveno.sunshineshop.request;

import com.soldaren.commons.data.BasicRequest;

public class OnLineShopRequest extends BasicRequest {

    public String method = "org.fda.pharmacy.maintain";

    public String status;//inline 上线 offline 下线
    public String pharmacyId;//门店ID

    public OnLineShopRequest() {
        super("https://www.drug-portal.example/gov/fda/rest.htm");
    }
}
