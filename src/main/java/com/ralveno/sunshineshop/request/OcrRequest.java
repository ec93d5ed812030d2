/*
 * Uploads one licence image as a Base64 string in imgBase64 for OCR, passing "POST" to
 * BasicRequest; type selects the licence kind.
 */
package com.ralveno.sunshineshop.request;

import com.soldaren.commons.data.BasicRequest;

public class OcrRequest extends BasicRequest {

    public OcrRequest() {
        super("https://www.drug-portal.example/gov/fda/rest.htm", "POST");
    }

    public String method = "org.fda.licence.base64.ocr";

    public String pharmacyId;
    public String imgBase64;
    public String type;//证件类型：0营业执照、1GSP证书、2药品种类分类列表、3药品经营范围'
}
