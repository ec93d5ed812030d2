/*
 * Lists the shop replies for one notice, selected by noticeId; unlike the paged list requests, it
 * carries no page or rows fields.
 */
package com.ralveno.sunshineshop.request;

import com.soldaren.commons.data.BasicRequest;

/**
 * 回复列表
 */
public class FeedbackShopListRequest extends BasicRequest {

    public String method = "org.fda.notice.queryFeedbackDetails";//门店回复数量

    public String noticeId;

    public FeedbackShopListRequest() {
        super("https://www.drug-portal.example/gov/fda/rest.htm");
    }
}
