/*
 * Username-and-password login that sends username and pwd with the same device uuid and link id
 * fields LoginRequest uses for SMS login.
 */
package com.ralveno.sunshineshop.request;

import com.soldaren.commons.data.BasicRequest;

//用户名密码登录
public class PasswordLoginRequest extends BasicRequest {

    public String method = "org.fda.user.pwd.login";

    public String username;//手机号
    public String pwd;
    public String uuid;//设备码
    public String id;//链接ID

    public PasswordLoginRequest() {
        super("https://www.drug-portal.example/gov/fda/rest.htm");
    }
}
