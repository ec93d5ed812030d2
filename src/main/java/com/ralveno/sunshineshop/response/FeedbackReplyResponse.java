/*
 * Carries a status code, a message and a plain string result; code starts at -1.
 */
package com.ralveno.sunshineshop.response;

import com.soldaren.commons.data.FreeResponse;

public class FeedbackReplyResponse extends FreeResponse {
    public int code= -1;
    public String msg;
    public String result;
}
