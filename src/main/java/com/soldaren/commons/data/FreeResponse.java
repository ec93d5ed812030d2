/*
 * A reply that carries an OnGetDataListener beside its parsed fields. The listener is transient,
 * so Gson neither reads nor writes it.
 */
package com.soldaren.commons.data;

public class FreeResponse extends BasicResponse {

    private transient OnGetDataListener mOnGetDataListener;

    public FreeResponse() {
    }

    public OnGetDataListener getOnGetDataListener() {
        return mOnGetDataListener;
    }

    public void setOnGetDataListener(OnGetDataListener onGetDataListener) {
        mOnGetDataListener = onGetDataListener;
    }
}
