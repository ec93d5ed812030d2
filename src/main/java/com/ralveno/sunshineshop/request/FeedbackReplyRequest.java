/*
 * Sends replyContent as a reply tied to both a shop, by pharmacyId, and a notice, by noticeId; all
 * three fields start null.
 */
package com.ralveno.sunshineshop.request;

import com.soldaren.commons.data.BasicRequest;

/**
 * 回复接口
 */
public class FeedbackReplyRequest extends BasicRequest {

    public String method = "org.fda.notice.fdaReply";

    public String pharmacyId;
    public String noticeId;
    public String replyContent;

    public FeedbackReplyRequest() {
        super("https://www.drug-portal.example/gov/fda/rest.htm");
    }
}
