/*
 * Saves recognised licence data packed as one string in param, passing "POST" to BasicRequest
 * along with the endpoint URL.
 */
package com.ralveno.sunshineshop.request;

import com.soldaren.commons.data.BasicRequest;

//证件保存
public class OcrSaveRequest extends BasicRequest {

    public OcrSaveRequest() {
        super("https://www.drug-portal.example/gov/fda/rest.htm", "POST");
    }

    public String method = "org.fda.licence.save";//保存证件

    public String param;

}
