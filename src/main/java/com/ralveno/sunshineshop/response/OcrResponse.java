/*
 * Carries a status code, a message and one OcrModel result; code starts at -1.
 */
package com.ralveno.sunshineshop.response;

import com.ralveno.sunshineshop.model.OcrModel;
import com.soldaren.commons.data.BasicResponse;

public class OcrResponse extends BasicResponse {
    public int code = -1;
    public String msg;
    public OcrModel result;
}
