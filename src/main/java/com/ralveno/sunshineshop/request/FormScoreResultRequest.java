/*
 * Sends the filled form objects, packed as one string in param, to the pharmacy risk-grade
 * calculation operation.
 */
package com.ralveno.sunshineshop.request;

import com.soldaren.commons.data.BasicRequest;

/**
 * 在线填表
 */
public class FormScoreResultRequest extends BasicRequest {

    public String method = "org.fda.form.pharRiskGrade.cacl";

    public String param;//对象集合

    public FormScoreResultRequest() {
        super("https://www.drug-portal.example/gov/fda/rest.htm");
    }
}
