/*
 * Carries a status code, a message and one FormScoreResultModel result; code starts at -1 until
 * set.
 */
package com.ralveno.sunshineshop.response;

import com.ralveno.sunshineshop.model.FormScoreResultModel;
import com.soldaren.commons.data.BasicResponse;

public class FormScoreResultResponse extends BasicResponse {
    public int code = -1;
    public String msg;
    public FormScoreResultModel result;
}
