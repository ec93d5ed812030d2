/*
 * Plain holder for a reply's status code, headers and body.
 */
package com.soldaren.commons.net;

import java.util.List;
import java.util.Map;

public class LFHttpResponse {
    public int code;
    public Map<String, List<String>> headers;
    public String body;
}
