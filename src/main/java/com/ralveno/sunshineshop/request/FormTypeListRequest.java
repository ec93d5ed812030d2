/*
 * Gets the online form types available to the shop given by pharmacyId, through the shared
 * endpoint.
 */
package com.ralveno.sunshineshop.request;

import com.soldaren.commons.data.BasicRequest;

/**
 * 获取在线填表类型
 */
public class FormTypeListRequest extends BasicRequest {

    public String method = "org.fda.form.new.typeList";
    public String pharmacyId;

    public FormTypeListRequest() {
        super("https://www.drug-portal.example/gov/fda/rest.htm");
    }
}
