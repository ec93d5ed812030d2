/*
 * Shared string key constants for a pharmacy id and a form type.
 */
package com.ralveno.sunshineshop;

/**
 * Describe :       首页常量
 */
public class DDConstants {
    public final static String PHARMACY_ID = "pharmacy_id";
    public final static String FORM_TYPE = "form_type";
}
