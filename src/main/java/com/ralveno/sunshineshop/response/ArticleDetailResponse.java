/*
 * Holds a status code, a message and one ArticleDetailModel result; code starts at -1 until set.
 */
package com.ralveno.sunshineshop.response;

import com.ralveno.sunshineshop.model.ArticleDetailModel;
import com.soldaren.commons.data.FreeResponse;

public class ArticleDetailResponse extends FreeResponse {
    public int code= -1;
    public String msg;
    public ArticleDetailModel result;
}
