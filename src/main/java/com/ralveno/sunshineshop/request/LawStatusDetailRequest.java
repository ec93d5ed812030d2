/*
 * Fetches a single law or regulation by id from the statute detail operation on the shared
 * endpoint.
 */
package com.ralveno.sunshineshop.request;

import com.soldaren.commons.data.BasicRequest;

/**
 * 法律法规详情
 */
public class LawStatusDetailRequest extends BasicRequest {

    public String method = "org.fda.statute.detail";
    public String id;//法律ID

    public LawStatusDetailRequest() {
        super("https://www.drug-portal.example/gov/fda/rest.htm");
    }
}
