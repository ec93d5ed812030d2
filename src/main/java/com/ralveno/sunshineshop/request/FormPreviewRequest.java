/*
 * Leaves method null for the caller to choose, and passes "POST" to BasicRequest together with the
 * endpoint URL.
 */
package com.ralveno.sunshineshop.request;

import com.soldaren.commons.data.BasicRequest;

/**
 * 在线填表
 */
public class FormPreviewRequest extends BasicRequest {

    public String method;
    public String param;//序号

    public FormPreviewRequest() {
        super("https://www.drug-portal.example/gov/fda/rest.htm", "POST");
    }
}
