/*
 * Carries a status code, a message and one Record result; code starts at -1.
 */
package com.ralveno.sunshineshop.response;

import com.ralveno.sunshineshop.model.Record;
import com.soldaren.commons.data.BasicResponse;

public class RDResponse extends BasicResponse {
    public int code= -1;
    public String msg;
    public Record result;
}
