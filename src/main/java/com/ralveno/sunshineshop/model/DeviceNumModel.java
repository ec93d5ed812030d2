package com.ralveno.sunshineshop.model;

import java.io.Serializable;

/**
 * @desc 设备概况  正常 & 异常设备数量
 */

public class DeviceNumModel implements Serializable {
    /**
     * Both counts are strings, not ints, so parse them before doing arithmetic.
     */
    public String normalStatusNum;//正常个数
    public String excepStatusNum;//异常个数
}
