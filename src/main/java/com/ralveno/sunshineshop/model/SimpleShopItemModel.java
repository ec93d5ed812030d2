/*
 * Carries a shop's id, name and avatar URL. checked is changed only through setChecked, and since
 * it is a plain field it is serialized with the rest.
 */
package com.ralveno.sunshineshop.model;

import java.io.Serializable;

/**
 * @desc 商户简单信息 model(名称、头像),checked 只在本地选择时使用
 */
public class SimpleShopItemModel implements Serializable {
    public String id;
    public String name;//商户名称
    public String imgUrl;//商户头像

    private boolean checked;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
