/*
 * One reply entry of a shop correction view: content, picture list, creation and modification
 * times, an int type and an expand flag.
 */
package com.ralveno.sunshineshop.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * @desc 商户纠正试图item
 */

public class ShopCorrectItemModel implements Serializable {
    public String id; //id
    public String replyContent;//回复内容
    public ArrayList<String> replyPics; //回复图片
    public String createTime;//创建时间
    public String modifyTime;//修改时间
    public int type;
    /**
     * Starts false.
     */
    public boolean expand;

}
