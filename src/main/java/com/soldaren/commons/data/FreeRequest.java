package com.soldaren.commons.data;

/**
 * A request that carries its own listener; DataServer hands it on to the FreeResponse. The field
 * is not public, so it is never sent as a parameter, and transient, so it is never serialized.
 */
public class FreeRequest extends BasicRequest {

    private transient OnGetDataListener mOnGetDataListener;

    public FreeRequest(String url, OnGetDataListener onGetDataListener) {
        super(url);
        mOnGetDataListener = onGetDataListener;
    }

    public OnGetDataListener getOnGetDataListener() {
        return mOnGetDataListener;
    }
}
