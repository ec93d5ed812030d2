/*
 * Carries a status code, a message and one Checks result holding two integer counts and two
 * strings; code starts at -1 until set.
 */
package com.ralveno.sunshineshop.response;

import com.soldaren.commons.data.FreeResponse;

import java.io.Serializable;

public class CheckResultResponse extends FreeResponse {
    public static class Checks implements Serializable{
        public int 已检查药店;
        public int 未检查药店;
        public String inspect;
        public String unInspect;
    }

    public int code = -1;
    public String msg;
    public Checks result;
}
