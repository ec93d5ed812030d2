package com.ralveno.sunshineshop.model;

import java.io.Serializable;

/**
 * @desc 首页 top model
 */

public class HomeTopModel implements Serializable {
    /**
     * Each checked count pairs with the unchecked count of the same category below.
     */
    public int shopCheckedNum; //完成门店检查
    public int drugCheckedNum; //完成药品质量检查
    public int deviceCheckedNum; //完成设备质量检查
    public int medicApparNewCheckedNum; //完成第二类新版检查


    public int shopUncheckNum;//待检查门店检查
    public int drugUncheckNum;//待检查药品质量检查
    public int deviceUncheckNum;//待检查设备质量检查
    public int medicApparNewUncheckNum;//待检查第二类新版检查
    public int feedbackUnreadNum;//反馈未读个数
    public int yearlyReportNum;//提交年报

}
