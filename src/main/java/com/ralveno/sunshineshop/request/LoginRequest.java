/*
 * SMS-code login that sends mobile, smsCode, device uuid and link id together, matching the fields
 * GetMessageCodeRequest uses when requesting the code.
 */
package com.ralveno.sunshineshop.request;

import com.soldaren.commons.data.BasicRequest;

public class LoginRequest extends BasicRequest {

    public String method = "org.fda.user.login";

    public String mobile;//手机号
    public String smsCode;//短信验证
    public String uuid;//设备码
    public String id;//链接ID

    public LoginRequest() {
        super("https://www.drug-portal.example/gov/fda/rest.htm");
    }
}
