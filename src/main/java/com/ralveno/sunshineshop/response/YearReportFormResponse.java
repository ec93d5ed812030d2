/*
 * Carries a status code, a message and a list of YearReportFormBeanInfo entries, each describing
 * one field with its text, value, flags and an optional OptionInfo list.
 */
package com.ralveno.sunshineshop.response;

import com.soldaren.commons.data.BasicResponse;

import java.util.List;

public class YearReportFormResponse extends BasicResponse {
    /**
     * Has no initializer, so code starts at 0 rather than -1.
     */
    public int code;
    public String msg;
    public List<YearReportFormBeanInfo> result;

    /**
     * Inner, not static: each instance needs an enclosing YearReportFormResponse, and each
     * OptionInfo in turn needs an enclosing YearReportFormBeanInfo.
     */
    public class YearReportFormBeanInfo {
        public String field;
        public String subject;
        public String remark;
        public int type;
        public String value;
        public boolean hide;
        public int id;
        public int passed;
        public int cacl;

        public class OptionInfo {
            public boolean check = false;
            public String id;
            public String name;
        }
        public int number = 0;
        public List<OptionInfo> items;
        public int length = 0;
    }
}
