/*
 * Carries a status code, a message and a list of YearReportBean rows with ids, year, status,
 * creator, time and comment; code has no initializer, so it starts at 0.
 */
package com.ralveno.sunshineshop.response;

import com.soldaren.commons.data.BasicResponse;

import java.io.Serializable;
import java.util.List;

public class YearReportListResponse extends BasicResponse implements Serializable {
    public int code;
    public String msg;
    public List<YearReportBean> result;

    /**
     * Serializable inner class: each bean holds a reference to its enclosing response, so
     * serializing a bean also writes that response.
     */
    public class YearReportBean implements Serializable {
        public int id;
        public String reportYear;
        public int dr;
        public int reportStatus;
        public String creator;
        public String createTime;
        public String pharName;
        public int pharId;
        public String comment;

    }
}
