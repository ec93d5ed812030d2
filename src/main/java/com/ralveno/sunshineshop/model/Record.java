/*
 * Serializable row of public fields, from purchase and manufacturer details through creator and
 * modifier stamps and dr. Only itemType is private and is reached through its getter and setter.
 */
package com.ralveno.sunshineshop.model;

import java.io.Serializable;

public class Record implements Serializable{
    /**
     * Defaults to 0 until set.
     */
    private int itemType;
    public int id;
    public String purchase;
    public String qualRegNo;
    public String qualProdName;
    public String manufacturer;
    public String checkCompany;
    public int userId;
    public String creator;
    public String createTime;
    public String modifier;
    public String modifyTime;
    public int dr;

    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }
}
