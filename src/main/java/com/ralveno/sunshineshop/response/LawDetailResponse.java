/*
 * Carries a status code, a message and one LawDetailBean result; code starts at -1 until set.
 */
package com.ralveno.sunshineshop.response;

import com.ralveno.sunshineshop.model.LawDetailBean;
import com.soldaren.commons.data.BasicResponse;

public class LawDetailResponse extends BasicResponse {
    public int code = -1;
    public String msg;
    public LawDetailBean result;

}
