/*
 * Carries a status code, a message and a list of SortOption entries as result; code starts at -1.
 */
package com.ralveno.sunshineshop.response;

import com.ralveno.sunshineshop.model.SortOption;
import com.soldaren.commons.data.FreeResponse;

import java.util.List;

public class CategoryResponse extends FreeResponse {
    public int code = -1;
    public String msg;
    public List<SortOption> result;
}
