/*
 * Holds one option of a check-result question with its share as percentage text and its count.
 */
package com.ralveno.sunshineshop.model;

import java.io.Serializable;

/**
 * @desc 检查结果单个选项model
 */

public class CheckResultItemOptionModel implements Serializable {
    public String percentage; //百分比
    public String inspectResult; //选项内容
    public int count; //个数
    public String color; //需要指定的颜色

    /**
     * color is not set here and stays null until assigned.
     */
    public CheckResultItemOptionModel(String percentage, String inspectResult, int count) {
        this.percentage = percentage;
        this.inspectResult = inspectResult;
        this.count = count;
    }
}
