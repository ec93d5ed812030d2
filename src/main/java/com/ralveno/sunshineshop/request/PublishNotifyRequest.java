/*
 * Publishes a notice to the shops listed in pharIds, with a title, type, content and an
 * image-attachment JSON string, all of which start null.
 */
package com.ralveno.sunshineshop.request;

import com.soldaren.commons.data.BasicRequest;

/**
 * 发布通知公告
 */
public class PublishNotifyRequest extends BasicRequest {

    public String method = "org.fda.notice.add";

    public String title;//标题
    public String pharIds;//门店ID
    public String ntype;//类型
    public String content;//发布内容
    public String attach;//上传图片json

    public PublishNotifyRequest() {
        super("https://www.drug-portal.example/gov/fda/rest.htm");
    }
}
