/*
 * Builds a signed request to BASE_URL with a caller-given path appended. finalInvoke adds the
 * timestamp, version and a fixed method name, then computes sign from the finished map, so sign
 * must stay the last entry added.
 */
package com.soldaren.view.imageselector.request;

import android.support.annotation.NonNull;

import com.EncryptUtils;
import com.soldaren.commons.net.network.Request;
import com.ralveno.sunshineshop.util.DateUtils;

import java.util.HashMap;
import java.util.Map;

public class NormalPicUploadRequest extends Request {
    private Map<String, String> params;
    private String path;

    public NormalPicUploadRequest(String path) {
        // Starts with an empty mutable map, since finalInvoke puts keys into the map it is given.
        this(path, new HashMap<String, String>());
    }

    public NormalPicUploadRequest(String path, @NonNull Map<String, String> params) {
        this.params = params;
        this.path = path;
    }

    @Override
    public String getUrl() {
        // The path is joined with no separator added, so it must carry its own.
        return SwitchRequest.BASE_URL + path;
    }

    @Override
    public Map<String, String> getParams() {
        return this.params;
    }


    @Override
    protected Map<String, String> finalInvoke(Map<String, String> params) {
        params.put("t", DateUtils.getParametersTime());
        params.put("v", "1.0");
        params.put("method", "org.fda.notice.uploadNoticeImg");
        // Computed after t, v and method are in the map so the signature covers them; a key put
        // after this line would go unsigned.
        params.put("sign", EncryptUtils.generateSign(params, params.get("method")));
        return params;
    }

}
