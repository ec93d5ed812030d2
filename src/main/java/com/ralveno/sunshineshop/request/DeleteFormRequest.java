/*
 * Deletes a draft form identified by id through the shared rest.htm endpoint; id starts null and
 * must be set before sending.
 */
package com.ralveno.sunshineshop.request;

import com.soldaren.commons.data.BasicRequest;

/**
 *删除草稿
 */
public class DeleteFormRequest extends BasicRequest {

    public String method = "org.fda.form.rebuild";
    public String id;

    public DeleteFormRequest() {
        super("https://www.drug-portal.example/gov/fda/rest.htm");
    }
}
