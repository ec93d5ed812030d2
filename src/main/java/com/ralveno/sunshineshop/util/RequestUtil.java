/*
 * Holds the service endpoint and the page size, kept as text.
 */
package com.ralveno.sunshineshop.util;

public class RequestUtil {
    public static final String BASE_URL = "https://api.example/gov/fda/rest.htm";
    public static final String PER_ROW_COUNT = "20";
}
