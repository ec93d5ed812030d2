/*
 * One entry of LawDetailBean.statuteSubs, holding plot, stage and benchmark strings.
 */
package com.ralveno.sunshineshop.model;

public class LawDetailSubBean {
    public String plot;
    public String stage;
    public String benchmark;

}
