package com.ralveno.sunshineshop.model;

import java.io.Serializable;

/**
 * @desc 筛选项 model
 */
public class SortOption implements Serializable {
    public String id;
    public String name;
    public int type;//0年份 1等级 2街道 3时间
    public boolean isSelected;//本地选中状态

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }
}
