package com.ralveno.sunshineshop.model;

import java.io.Serializable;

/**
 * @desc 商户简单信息 model
 */

public class ShopItemModel implements Serializable {
    public String id;
    public String logo;
    public String name;//商户名称
    public String address; //商户地址
    public String getCheckTime; //最后一次检查时间(如果有

    /**
     * Coordinates arrive as strings; parse them before using them as numbers.
     */
    public String latitude;
    public String longitude;

    public String grade;//评分等级 如 A B C
    public String grade_risk;//检查问题分数

    public String level;//一级灰色 二级橙色 三级红色
    /**
     * The readings are text; whether they are in range is carried by the Stauts fields below.
     */
    public String temperature;//温度  单位: 摄氏度(℃)
    public String humidity;//相对湿度  百分比
    public int temperatureStauts;//0高于最大值；1在取值范围内；2低于最小值
    public int humidityStauts;//0高于最大值；1在取值范围内；2低于最小值
    public int scanStatus;//扫码状态: 1未扫码,2已扫码,3超2小时
    public int shopStatus;//商户状态 :0离线,1在线

    public String risk;//风险等级  如  低  中  高
}
