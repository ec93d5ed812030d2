/*
 * Loads an unfinished form by id, passing "POST" to BasicRequest alongside the shared endpoint
 * URL.
 */
package com.ralveno.sunshineshop.request;

import com.soldaren.commons.data.BasicRequest;

/**
 * 在线填表
 */
public class WriteUnFinishedFormRequest extends BasicRequest {

    public String method = "org.fda.form.load";
    public String id;//序号

    public WriteUnFinishedFormRequest() {
        super("https://www.drug-portal.example/gov/fda/rest.htm", "POST");
    }
}
