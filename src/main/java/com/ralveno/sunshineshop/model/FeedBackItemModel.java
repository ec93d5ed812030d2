package com.ralveno.sunshineshop.model;

import java.io.Serializable;
import java.util.List;

/**
 * @desc item 反馈 model
 */

public class FeedBackItemModel implements Serializable {
    public String id;
    public String title;//标题
    public String createTime;//创建时间

    /**
     * The counts are stored apart from the avatar lists, so their sizes need not match.
     */
    public int readQuantity; //查看数量
    public int unReadQuantity; //未查看数量

    public List<String> readPictures;//查看头像
    public List<String> unReadPictures;//未查看头像

}
