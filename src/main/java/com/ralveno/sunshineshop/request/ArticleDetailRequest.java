/*
 * Asks the shared rest.htm endpoint for one notice's detail; noticeId starts null, so the caller
 * fills it before sending.
 */
package com.ralveno.sunshineshop.request;

import com.soldaren.commons.data.BasicRequest;

/**
 * 通知公告详情
 */
public class ArticleDetailRequest extends BasicRequest {

    public String method = "org.fda.notice.documentView";
    public String noticeId;//通知公告ID

    public ArticleDetailRequest() {
        super("https://www.drug-portal.example/gov/fda/rest.htm");
    }
}
