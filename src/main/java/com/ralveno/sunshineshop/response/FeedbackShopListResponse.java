/*
 * Carries a status code, a message and one FeedbackShopListModel result; code starts at -1 until
 * set.
 */
package com.ralveno.sunshineshop.response;

import com.ralveno.sunshineshop.model.FeedbackShopListModel;
import com.soldaren.commons.data.FreeResponse;

public class FeedbackShopListResponse extends FreeResponse {
    public int code= -1;
    public String msg;
    public FeedbackShopListModel result;
}
