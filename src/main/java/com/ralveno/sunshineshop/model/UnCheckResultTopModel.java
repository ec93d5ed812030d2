package com.ralveno.sunshineshop.model;

import java.io.Serializable;

/**
 * @desc 未检查 表格 检查结果 最上边统计图信息
 */

public class UnCheckResultTopModel implements Serializable {
    /**
     * The counts are ints, while the percentages arrive as ready-made text.
     */
    public int unCheckedNum; //未检查数
    public int checkedNum; //已检查数
    public String unCheckedPercent;//未检查百分比
    public String checkedPercent;//已检查百分比
}
