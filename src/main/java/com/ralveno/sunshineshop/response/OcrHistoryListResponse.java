/*
 * Carries a status code, a message and a list of ResultBean entries, each with an integer type,
 * two titles and an OcrModel detail; code has no initializer, so it starts at 0.
 */
package com.ralveno.sunshineshop.response;

import com.ralveno.sunshineshop.model.OcrModel;
import com.soldaren.commons.data.BasicResponse;

import java.util.List;

public class OcrHistoryListResponse extends BasicResponse {
    public int code;
    public String msg;
    public List<ResultBean> result;

    public static class ResultBean {

        public int type;
        public String typeTitle;
        public String subTitle;
        public OcrModel detail;
    }
}
