package com.ralveno.sunshineshop.model;

import java.io.Serializable;

/**
 * @desc 表格分类model
 */

public class FormTypeItemModel implements Serializable {
    /**
     * Values for type, where 0 stands for all. Codes 2 and 3 have no constant here.
     */
    public static final int FORM_TYPE_ALL = 0; //全部
    public static final int FORM_TYPE_SHOP_CHECK = 1; //门店检查表
    public static final int FORM_TYPE_MARKET_CHECK = 4; //市场监管表
    public static final int FORM_TYPE_DRUG_CHECK = 6; //药品类质量检查


    public static final int FORM_TYPE_DEVICE_CHECK = 5; //手持设备类质量检查


    public int formId; //表格id
    public int type;//表格类型，1门店检查表；2销售管理检查表；3调剂检查表 ；4市场监管表 456为监督管理表
    public String name;//表格名称
    public String desc;//表格描述
    public String method;//表格加载方式 get/post
}
