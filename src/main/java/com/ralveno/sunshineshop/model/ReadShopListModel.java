/*
 * Read detail data: read and unread counts plus SimpleShopItemModel lists of readers and
 * non-readers.
 */
package com.ralveno.sunshineshop.model;

import java.io.Serializable;
import java.util.List;

/**
 * @desc 阅读详情 model 商户列表
 */

public class ReadShopListModel implements Serializable {
    public int readQuantity;
    public int unReadQuantity;
    public List<SimpleShopItemModel> replyList;//已读列表
    public List<SimpleShopItemModel> unReplyList;//未读列表
}
