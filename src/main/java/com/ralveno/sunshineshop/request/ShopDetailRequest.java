/*
 * Loads the first-level patrol view for the shop given by pharmacyId through the pharmacy Status
 * operation.
 */
package com.ralveno.sunshineshop.request;

import com.soldaren.commons.data.BasicRequest;

public class ShopDetailRequest extends BasicRequest {

    public String method = "org.fda.pharmacy.Status";//门店巡查一级界面

    public String pharmacyId;

    public ShopDetailRequest() {
        super("https://www.drug-portal.example/gov/fda/rest.htm");
    }
}
