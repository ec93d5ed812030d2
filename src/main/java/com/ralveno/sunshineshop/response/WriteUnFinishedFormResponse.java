/*
 * Carries a status code, a message and one UnFinishedFormWriteModel result; code starts at -1
 * until set.
 */
package com.ralveno.sunshineshop.response;

import com.ralveno.sunshineshop.model.UnFinishedFormWriteModel;
import com.soldaren.commons.data.BasicResponse;

public class WriteUnFinishedFormResponse extends BasicResponse {
    public int code = -1;
    public String msg;
    public UnFinishedFormWriteModel result;
}
