/*
 * Carries a status code, a message, a page of Record entries and the totalPage count; code starts
 * at -1.
 */
package com.ralveno.sunshineshop.response;

import com.ralveno.sunshineshop.model.Record;
import com.soldaren.commons.data.BasicResponse;

import java.util.List;

public class RecordListResponse extends BasicResponse {
    public int code = -1;
    public String msg;
    public List<Record> result;
    public int totalPage;
}
