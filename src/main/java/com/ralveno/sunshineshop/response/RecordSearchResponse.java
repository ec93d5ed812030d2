/*
 * Carries a status code, a message, LawStatusSearchBean results with totalPage, and two Record
 * lists; code starts at -1.
 */
package com.ralveno.sunshineshop.response;

import com.ralveno.sunshineshop.model.LawStatusSearchBean;
import com.ralveno.sunshineshop.model.Record;
import com.google.gson.annotations.SerializedName;
import com.soldaren.commons.data.BasicResponse;

import java.util.List;

public class RecordSearchResponse extends BasicResponse {
    public int code = -1;
    public String msg;
    public List<LawStatusSearchBean> result;
    public int totalPage;

    /**
     * Gson fills this list and the next from the JSON keys named in their annotations, not from
     * the field names, so renaming a field keeps its mapping.
     */
    @SerializedName(value = "2020-04")
    public List<Record> recordsApril2020;

    @SerializedName(value = "2020-05")
    public List<Record> recordsMay2020;
}
