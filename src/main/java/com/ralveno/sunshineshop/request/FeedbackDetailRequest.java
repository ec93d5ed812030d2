/*
 * Paged request for reply details that carries only paging fields; page starts null, while rows
 * takes the shared RequestUtil.PER_ROW_COUNT default.
 */
package com.ralveno.sunshineshop.request;

import com.ralveno.sunshineshop.util.RequestUtil;
import com.soldaren.commons.data.BasicRequest;

/**
 * 回复详情
 */
public class FeedbackDetailRequest extends BasicRequest {

    public String method = "org.fda.notice.queryFeedback";

    public String page;//页码
    public String rows = RequestUtil.PER_ROW_COUNT;

    public FeedbackDetailRequest() {
        super("https://www.drug-portal.example/gov/fda/rest.htm");
    }
}
