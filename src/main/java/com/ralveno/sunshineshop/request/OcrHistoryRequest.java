/*
 * Fetches the previously stored licences of the shop identified by pharmacyId through the licence
 * detail operation.
 */
package com.ralveno.sunshineshop.request;

import com.soldaren.commons.data.BasicRequest;

//OCR列表
public class OcrHistoryRequest extends BasicRequest {

    public String method = "org.fda.licence.detail";//历史证件

    public String pharmacyId;

    public OcrHistoryRequest() {
        super("https://www.drug-portal.example/gov/fda/rest.htm");
    }

}
