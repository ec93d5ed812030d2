/*
 * Loads the home screen's top-section data; it has no parameters of its own and hands its required
 * listener to FreeRequest.
 */
package com.ralveno.sunshineshop.request;

import com.soldaren.commons.data.FreeRequest;
import com.soldaren.commons.data.OnGetDataListener;

/**
 * 获取数据
 */
public class HomeTopRequest extends FreeRequest {

    public String method = "org.fda.notice.homeTopPage";

    public HomeTopRequest(OnGetDataListener onGetDataListener) {
        super("https://www.drug-portal.example/gov/fda/rest.htm", onGetDataListener);
    }
}
