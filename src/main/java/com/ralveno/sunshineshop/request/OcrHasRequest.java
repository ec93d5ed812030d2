/*
 * Checks whether the shop given by pharmacyId already has licence records, using the licence count
 * operation.
 */
package com.ralveno.sunshineshop.request;

import com.soldaren.commons.data.BasicRequest;

public class OcrHasRequest extends BasicRequest {

    public String method = "org.fda.licence.count";//是否有证件

    public String pharmacyId;

    public OcrHasRequest() {
        super("https://www.drug-portal.example/gov/fda/rest.htm");
    }

}
