/*
 * Creates a new online form of formType for the shop in pharmacyId, passing "POST" to BasicRequest
 * along with the endpoint URL.
 */
package com.ralveno.sunshineshop.request;

import com.soldaren.commons.data.BasicRequest;

/**
 * 保存在线填表
 */
public class WriteFormRequest extends BasicRequest {

    public String method = "org.fda.form.create";
    public String pharmacyId;
    public String formType;//表格类型

    public WriteFormRequest() {
        super("https://www.drug-portal.example/gov/fda/rest.htm", "POST");
    }
}
