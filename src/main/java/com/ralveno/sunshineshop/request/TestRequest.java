/*
 * Bare BasicRequest with a caller-supplied URL and no fields of its own.
 */
package com.ralveno.sunshineshop.request;

import com.soldaren.commons.data.BasicRequest;

public class TestRequest extends BasicRequest {

    public TestRequest(String url) {
        super(url);
    }
}
