/*
 * Request for one page of the shop search. SearchHomeListActivity fills in page and name, and rows
 * comes from the shared per-page count.
 */
package com.ralveno.sunshineshop.update;

import com.ralveno.sunshineshop.util.RequestUtil;
import com.soldaren.commons.data.BasicRequest;

public class SearchHomeListRequest extends BasicRequest {
    public String method = "org.fda.pharmacy.search";
    public String page;
    public String rows = RequestUtil.PER_ROW_COUNT;
    public String name;


    public SearchHomeListRequest() {
        super("https://api.example/gov/fda/rest.htm");
    }

}
