/*
 * Carries a status code, a message and a list of CheckResultItemOptionModel entries as result;
 * code starts at -1 until set.
 */
package com.ralveno.sunshineshop.response;

import com.ralveno.sunshineshop.model.CheckResultItemOptionModel;
import com.soldaren.commons.data.FreeResponse;

import java.util.List;

public class CheckResultTopInfoResponse extends FreeResponse {
    public int code= -1;
    public String msg;
    public List<CheckResultItemOptionModel> result;
}
