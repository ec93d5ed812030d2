/*
 * Fetches one sale record by its id through the apparSale detail operation; id starts null.
 */
package com.ralveno.sunshineshop.request;

import com.soldaren.commons.data.BasicRequest;

/**
 * 记录详情
 */
public class RecordDetailsRequest extends BasicRequest {

    public String method = "org.fda.apparSale.detail";

    public String id;//记录ID

    public RecordDetailsRequest() {
        super("https://www.drug-portal.example/gov/fda/rest.htm");
    }
}
