package com.ralveno.sunshineshop.model;

import java.io.Serializable;

/**
 * @desc 用户bean
 */

public class UserModel implements Serializable {
    public String loginToken; //	登录状态
    public String mobile;   //	手机号
    public String name;    //	用户姓名
    public String bureauId;//执法局id:multivalue
    public String bureauName;//执法局名字
    public String bureauLogo;//执法局logo
    /**
     * Only 1 and 2 are described, and no constants name them.
     */
    public int userLevel;//1为一线执法人员,2为管理人员
}
