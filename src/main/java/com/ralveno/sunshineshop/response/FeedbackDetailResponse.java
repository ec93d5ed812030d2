/*
 * Carries a status code, a message and a list of FeedBackItemModel entries as result; code starts
 * at -1 until set.
 */
package com.ralveno.sunshineshop.response;

import com.ralveno.sunshineshop.model.FeedBackItemModel;
import com.soldaren.commons.data.BasicResponse;

import java.util.List;

public class FeedbackDetailResponse extends BasicResponse {
    public int code = -1;
    public String msg;
    public List<FeedBackItemModel> result;
}
