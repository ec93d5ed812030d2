/*
 * Paged rectification results for one shop under one notice, keyed by pharmacyId and noticeId;
 * page starts null, and rows uses RequestUtil.PER_ROW_COUNT.
 */
package com.ralveno.sunshineshop.request;

import com.ralveno.sunshineshop.util.RequestUtil;
import com.soldaren.commons.data.BasicRequest;

public class ShopCorrectRequest extends BasicRequest {

    public String method = "org.fda.notice.rectificationResults";

    public String pharmacyId;
    public String noticeId;

    public String page;//页码
    public String rows = RequestUtil.PER_ROW_COUNT;

    public ShopCorrectRequest() {
        super("https://www.drug-portal.example/gov/fda/rest.htm");
    }
}
