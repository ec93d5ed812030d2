package com.ralveno.sunshineshop.model;

import java.io.Serializable;
import java.util.List;

/**
 * @desc 表格填写 model
 */

public class WriteNewFormModel implements Serializable {
    public int id; //用于  formId
    /**
     * Uses the same question model as UnFinishedFormWriteModel.
     */
    public List<FormItemQueModel> questionList;
}
