/*
 * Paged notification list filtered by ntype; the caller supplies a listener for FreeRequest and
 * sets page, while rows defaults to RequestUtil.PER_ROW_COUNT.
 */
package com.ralveno.sunshineshop.request;

import com.ralveno.sunshineshop.util.RequestUtil;
import com.soldaren.commons.data.FreeRequest;
import com.soldaren.commons.data.OnGetDataListener;

/**
 * 通知详情
 */
public class NotifyDetailRequest extends FreeRequest {

    public String method = "org.fda.notice.queryNotification";

    public String ntype;//类型
    public String page;//页码
    public String rows = RequestUtil.PER_ROW_COUNT;

    public NotifyDetailRequest(OnGetDataListener onGetDataListener) {
        super("https://www.drug-portal.example/gov/fda/rest.htm", onGetDataListener);
    }
}
