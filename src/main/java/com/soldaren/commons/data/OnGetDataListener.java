/*
 * A single-method callback that receives a result typed only as Object.
 */
package com.soldaren.commons.data;

public interface OnGetDataListener {
    void onGetData(Object data);
}
