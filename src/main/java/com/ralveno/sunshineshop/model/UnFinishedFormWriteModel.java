/*
 * Saved state of an unfinished form: its question list, a detail wrapper holding the form id, and
 * a method string.
 */
package com.ralveno.sunshineshop.model;

import java.io.Serializable;
import java.util.List;

public class UnFinishedFormWriteModel implements Serializable {
    public List<FormItemQueModel> questionList;
    public FormDetail detail;
    public String method;

    public static class FormDetail implements Serializable {
        public int id;
    }
}
