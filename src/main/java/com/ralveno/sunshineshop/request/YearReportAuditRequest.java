/*
 * Submits an annual-report audit with all its data packed into the single param string; param
 * starts null.
 */
package com.ralveno.sunshineshop.request;

import com.soldaren.commons.data.BasicRequest;

/**
 *年报审核
 */
public class YearReportAuditRequest extends BasicRequest {

    public String method = "org.fda.gov.yearlyReport.audit";
    public String param;

    public YearReportAuditRequest() {
        super("https://www.drug-portal.example/gov/fda/rest.htm");
    }
}
