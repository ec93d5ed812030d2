/*
 * Lists annual reports; it carries no parameters besides its method string and uses the shared
 * endpoint.
 */
package com.ralveno.sunshineshop.request;

import com.soldaren.commons.data.BasicRequest;

/**
 *年报列表
 */
public class YearReportListRequest extends BasicRequest {

    public String method = "org.fda.gov.yearlyReport.list";

    public YearReportListRequest() {
        super("https://www.drug-portal.example/gov/fda/rest.htm");
    }
}
