/*
 * Fetches the qualification documents of the shop given by pharmacyId via the pharmacy
 * qualification operation.
 */
package com.ralveno.sunshineshop.request;

import com.soldaren.commons.data.BasicRequest;

public class ShopQualityRequest extends BasicRequest {

    public String method = "org.fda.pharmacy.qualification";//门店资质

    public String pharmacyId;

    public ShopQualityRequest() {
        super("https://www.drug-portal.example/gov/fda/rest.htm");
    }
}
