/*
 * Loads supervision-result filter options; all is a primitive int, so an unset request asks for
 * the simple filter (0).
 */
package com.ralveno.sunshineshop.request;

import com.soldaren.commons.data.BasicRequest;

/**
 *监管结果筛选
 */
public class FilterRequest extends BasicRequest {

    public String method = "org.fda.inspect.year";

    public int all;//1：全部 0：简单筛选

    public FilterRequest() {
        super("https://www.drug-portal.example/gov/fda/rest.htm");
    }
}
