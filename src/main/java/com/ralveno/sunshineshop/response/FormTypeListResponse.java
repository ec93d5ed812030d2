/*
 * Carries a status code, a message and a list of FormTypeItemModel entries as result; code starts
 * at -1.
 */
package com.ralveno.sunshineshop.response;

import com.ralveno.sunshineshop.model.FormTypeItemModel;
import com.soldaren.commons.data.BasicResponse;

import java.util.List;

public class FormTypeListResponse extends BasicResponse {
    public int code = -1;
    public String msg;
    public List<FormTypeItemModel> result;
}
