/*
 * Calls the version update operation on the shared endpoint with no parameters of its own.
 */
package com.ralveno.sunshineshop.request;

import com.soldaren.commons.data.BasicRequest;

public class UpdateRequest extends BasicRequest {

    public String method = "org.fda.version.update";

    public UpdateRequest() {
        super("https://www.drug-portal.example/gov/fda/rest.htm");
    }
}
