/*
 * Serializable row pairing a pharmacy id and name with a riskGrade string and an integer sum.
 */
package com.ralveno.sunshineshop.model;

import java.io.Serializable;

/**
 * @desc 检查结果单个问题，对应商户列表
 */

public class CheckResultItemShopModel implements Serializable {
    public String riskGrade;//分数
    public int sum;
    public String pharmacyId;
    public String pharmacyName;
}
