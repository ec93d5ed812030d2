/*
 * Endpoint and page-size constants used by the request classes.
 */
package com.soldaren.view.imageselector.request;

public class SwitchRequest {

    public static final String BASE_URL = "https://api.upload.example/gov/fda/rest.htm";

    public static final String PER_ROW_COUNT = "20";
}
