/*
 * Saves a sale record whose fields are packed as one JSON string in param, using the one-argument
 * BasicRequest constructor.
 */
package com.ralveno.sunshineshop.request;

import com.soldaren.commons.data.BasicRequest;

/**
 * 保存交易记录信息
 */
public class RecordSaveRequest extends BasicRequest {

    public String method = "org.fda.apparSale.save";

    public String param;//记录信息JSONString

    public RecordSaveRequest() {
        super("https://www.drug-portal.example/gov/fda/rest.htm");
    }
}
