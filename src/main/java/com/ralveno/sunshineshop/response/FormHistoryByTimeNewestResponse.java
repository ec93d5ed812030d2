/*
 * Carries a status code, a message and a list of year groups, each pairing a year string with its
 * FormHistoryItemModel list; code starts at -1.
 */
package com.ralveno.sunshineshop.response;

import com.ralveno.sunshineshop.model.FormHistoryItemModel;
import com.soldaren.commons.data.FreeResponse;

import java.io.Serializable;
import java.util.List;

public class FormHistoryByTimeNewestResponse extends FreeResponse implements Serializable {
    public int code = -1;
    public String msg;
    public List<FormHistoryByTime> result;

    /**
     * Non-static inner class, so each instance holds its enclosing response, and serializing a
     * group also serializes that response.
     */
    public class FormHistoryByTime implements Serializable{
        public String year;
        public List<FormHistoryItemModel> formList;
    }
}
