/*
 * Holds one law search result: its id, the cause and the illegal act, plus an itemType kept behind
 * a getter and setter.
 */
package com.ralveno.sunshineshop.model;

import java.io.Serializable;

/**
 * @desc 法规搜索结果 model
 */
public class LawStatusSearchBean implements Serializable {
    private int itemType;
    public String id;
    public String cause;//案由
    public String illegalActivities;//违法行为

    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }
}
