package com.ralveno.sunshineshop.model;

import java.io.Serializable;

/**
 * @desc 营业执照图片识别
 */

public class OcrModel implements Serializable {
    /**
     * All values are plain strings, dates and registered capital included; nothing is parsed here.
     */
    public String enterpriseName;//企业名称
    public String creditCode;//社会信用代码
    public String buildDate; //成立日期
    public String regAddr;//注册地址
    public String bizScope;//经营范围
    public String regFee;//注册资金
    public String storeAddr;//仓库地址
    public String licenceNo;//药品经营许可证编号
    public String issuingDate;//发证日期
    public String bizMode;//经营方式
    public String issuingOrgan;//发证机构
    public String validityDate;//有效期
    public String legalPerson;//法定代表人
    public String qualityLeader;//质量负责人
    public String leader;//企业负责人
    public String address;//经营场所
    /**
     * Kept as text, so compare it with "5", "3" or "4" as strings.
     */
    public String ltype;//证件类型 5营业执照，3药品经营许可证，4GSP证
    public String imgPath;//图片本地路径
    public String id;


}
