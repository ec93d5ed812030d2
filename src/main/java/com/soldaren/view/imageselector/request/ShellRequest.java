/*
 * Builds the signed form-file upload request sent to BASE_URL with no path. finalInvoke adds
 * timestamp, version, form id and method, plus an inline base64 image when a Bitmap was given, and
 * signs last so the signature covers every parameter.
 */
package com.soldaren.view.imageselector.request;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;

import com.EncryptUtils;
import com.soldaren.commons.net.network.Request;
import com.soldaren.commons.utils.BitmapUtils;
import com.ralveno.sunshineshop.util.DateUtils;

import java.util.HashMap;
import java.util.Map;

public class ShellRequest extends Request {
    private Map<String, String> params;
    /**
     * Set only by the Bitmap constructor; the other constructors leave it null.
     */
    private Bitmap bitmap = null;
    private String formId;

    public ShellRequest(String formId, @NonNull Map<String, String> params) {
        this.params = params;
        this.formId = formId;
    }

    public ShellRequest(String formId) {
        this(formId, new HashMap<String, String>());
    }

    public ShellRequest(Bitmap bitmap, String formId) {
        this(formId, new HashMap<String, String>());
        this.bitmap = bitmap;
    }

    @Override
    public Map<String, String> getParams() {
        return this.params;
    }


    @Override
    protected Map<String, String> finalInvoke(Map<String, String> params) {
        params.put("t", DateUtils.getParametersTime());
        params.put("v", "1.0");
        params.put("id", formId);
        params.put("method", "org.fda.form.file.base64.upload");
        // Without a bitmap the picture goes only as the upload's file part.
        if (bitmap != null) {
            // Encoded before signing, so the image data is part of the signature.
            params.put("imgBase64", BitmapUtils.bitmapToBase64(bitmap));
        }
        // Must stay after every other put for the signature to cover the full map.
        params.put("sign", EncryptUtils.generateSign(params, params.get("method")));
        return params;
    }

    @Override
    public String getUrl() {
        return SwitchRequest.BASE_URL;
    }
}
