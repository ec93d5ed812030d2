/*
 * Displays one annual report, identified by whatever the caller places in the single param string.
 */
package com.ralveno.sunshineshop.request;

import com.soldaren.commons.data.BasicRequest;

/**
 *年报详情
 */
public class YearReportDetailRequest extends BasicRequest {

    public String method = "org.fda.gov.yearlyReport.display";
    public String param;

    public YearReportDetailRequest() {
        super("https://www.drug-portal.example/gov/fda/rest.htm");
    }
}
