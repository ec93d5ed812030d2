/*
 * Asks the server which login modes are enabled; it has no parameters besides its method string.
 */
package com.ralveno.sunshineshop.request;

import com.soldaren.commons.data.BasicRequest;

//是否开启密码登录方式
public class GetLoginTypeRequest extends BasicRequest {

    public String method = "org.fda.user.loginType";

    public GetLoginTypeRequest() {
        super("https://www.drug-portal.example/gov/fda/rest.htm");
    }
}
