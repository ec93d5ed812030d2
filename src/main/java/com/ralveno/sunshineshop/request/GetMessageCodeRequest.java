/*
 * Requests an SMS code for a mobile number, sending the device uuid, link id and image captcha;
 * LoginRequest carries the same mobile, uuid and id fields.
 */
package com.ralveno.sunshineshop.request;

import com.soldaren.commons.data.BasicRequest;

public class GetMessageCodeRequest extends BasicRequest {

    public String method = "org.fda.user.getCode";

    public String mobile;//手机号
    public String uuid;//设备码
    public String id;//链接ID
    public String imgCode;//验证码

    public GetMessageCodeRequest() {
        super("https://www.drug-portal.example/gov/fda/rest.htm");
    }
}
