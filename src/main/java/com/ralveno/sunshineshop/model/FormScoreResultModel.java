/*
 * Holds a form's total score and risk grade, both as strings.
 */
package com.ralveno.sunshineshop.model;

import java.io.Serializable;

/**
 * @desc 表格分数结果Model
 */

public class FormScoreResultModel implements Serializable {
    public String totalScore;//总分数
    public String riskGrade;//风险等级
}
