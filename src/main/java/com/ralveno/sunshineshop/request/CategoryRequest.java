/*
 * Enforcement-screening history request with no parameters beyond its method string; the
 * constructor requires a listener, which it hands to FreeRequest together with the endpoint URL.
 */
package com.ralveno.sunshineshop.request;

import com.soldaren.commons.data.FreeRequest;
import com.soldaren.commons.data.OnGetDataListener;

/**
 * 执法筛查-执法历史分页
 */
public class CategoryRequest extends FreeRequest {

    public String method = "org.fda.pharmacy.Screening";

    public CategoryRequest(OnGetDataListener onGetDataListener) {
        super("https://www.drug-portal.example/gov/fda/rest.htm", onGetDataListener);
    }
}
