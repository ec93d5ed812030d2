/*
 * Lists the shops that can read notices; it carries no notice id or any parameter besides method.
 */
package com.ralveno.sunshineshop.request;

import com.soldaren.commons.data.BasicRequest;

/**
 * 可读门店列表
 */
public class WhoCanSeeRequest extends BasicRequest {

    public String method = "org.fda.notice.everyPhar";

    public WhoCanSeeRequest() {
        super("https://www.drug-portal.example/gov/fda/rest.htm");
    }
}
