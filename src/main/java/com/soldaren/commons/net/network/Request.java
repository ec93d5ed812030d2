/*
 * Base for request descriptions: subclasses supply the URL and their own parameters, and
 * finalParams merges these with the caller's before a subclass hook may rewrite the map.
 */
package com.soldaren.commons.net.network;

import java.util.HashMap;
import java.util.Map;

public abstract class Request {
    protected Request() {
    }

    protected abstract Map<String, String> getParams();

    public abstract String getUrl();

    public final Map<String, String> finalParams(Map<String, String> params) {
        Map<String, String> finalRequestParams = new HashMap<>();
        if (params != null) {
            finalRequestParams.putAll(params);
        }
        Map<String, String> requestParams = getParams();
        if (requestParams != null) {
            // These are added after the caller's map, so on a duplicate key the subclass's value
            // wins.
            finalRequestParams.putAll(requestParams);
        }
        return finalInvoke(finalRequestParams);
    }

    protected Map<String, String> finalInvoke(Map<String, String> params) {
        return params;
    }
}
