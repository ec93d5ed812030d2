/*
 * Fetches the sign-off details of one form for a shop by pharmacyId and form id, passing "POST" to
 * BasicRequest.
 */
package com.ralveno.sunshineshop.request;

import com.soldaren.commons.data.BasicRequest;

/**
 * 签批
 */
public class FormSignRequest extends BasicRequest {

    public String method = "org.fda.form.signList";//签批详情
    public String pharmacyId;
    public String id;//表单ID

    public FormSignRequest() {
        super("https://www.drug-portal.example/gov/fda/rest.htm", "POST");
    }
}
