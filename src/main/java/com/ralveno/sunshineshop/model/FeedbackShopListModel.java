/*
 * Feedback detail data: read and unread counts plus two SimpleShopItemModel lists, one of repliers
 * and one of those yet to reply.
 */
package com.ralveno.sunshineshop.model;

import java.io.Serializable;
import java.util.List;

/**
 * @desc 反馈详情商户列表model
 */

public class FeedbackShopListModel implements Serializable {
    public int readQuantity; //查看数量
    public int unReadQuantity; //未查看数量
    public List<SimpleShopItemModel> replyList;//回复人列表
    public List<SimpleShopItemModel> unReplyList;//未回复人列表
}
