/*
 * Keyword search over laws and regulations; type stays 0 (title search), page as an int defaults
 * to 0, and rows is 10.
 */
package com.ralveno.sunshineshop.request;

import com.soldaren.commons.data.BasicRequest;

/**
 * 法律法规搜索记录
 */
public class StatuteSearchRequest extends BasicRequest {

    public String method = "org.fda.statute.search";

    public String keyword;//搜索关键字
    public int type = 0;//搜索类型，默认为0（0:title、1: fileNo、2: content），这里无需传递

    public int page;//页码
    public int rows = 10;

    public StatuteSearchRequest() {
        super("https://www.drug-portal.example/gov/fda/rest.htm");
    }
}
