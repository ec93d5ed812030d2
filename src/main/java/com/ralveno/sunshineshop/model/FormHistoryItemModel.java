package com.ralveno.sunshineshop.model;

import java.io.Serializable;

/**
 * @desc 表格记录列表
 */

public class FormHistoryItemModel implements Serializable {
    /**
     * Values for status. finishTime stays empty while status is FORM_STATUS_UNFINISH.
     */
    public static final int FORM_STATUS_UNFINISH = 0; //未完成
    public static final int FORM_STATUS_FINISHED = 1; //已完成
    public int id;
    public String formName;//表格名
    public String createTime;//创建时间
    public String lastTime;//最后更改时间
    public int formType;//表格类型
    public String finishTime;//完成时间，未完成为空
    public int status;//	0 未提交 1已提交
    /**
     * The question count is text, not an int.
     */
    public String count;//问题数
    public String detailUrl;//查看详情已完成表格url
}
