/*
 * Lists the shops that have read the notice given by noticeId; it has no paging fields.
 */
package com.ralveno.sunshineshop.request;

import com.soldaren.commons.data.BasicRequest;

public class ReadShopListRequest extends BasicRequest {

    public String method = "org.fda.notice.queryReadDetails";

    public String noticeId;

    public ReadShopListRequest() {
        super("https://www.drug-portal.example/gov/fda/rest.htm");
    }
}
