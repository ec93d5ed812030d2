package com.ralveno.sunshineshop.request;

import com.soldaren.commons.data.BasicRequest;

public class ShopCorrectRequest extends BasicRequest {

    public String method = "org.fda.notice.rectificationResults";

    /**
     * Takes both a shop id and a notice id, plus the usual paging fields.
     */
    public String pharmacyId;
    public String noticeId;

    public String page;//页码
    public String rows = "20";

    public ShopCorrectRequest() {
        super("https://www.drug-portal.example/gov/fda/rest.htm");
    }
}
