package com.ralveno.sunshineshop.model;

import java.io.Serializable;
import java.util.List;

/**
 * @desc 通知详情model
 */

public class NotifyDetailItemModel implements Serializable {
    public String id;
    public String title;//标题
    public String createTime;//创建时间
    public String content;//内容

    public int showType; //是否可以在详情中显示已读未读，如果type==2才展示已读未读
    public int ntype; //通知类型 1检查通知 2整改通知 3专业回复 4管理员配置 5 其他系统消息 21预警消息

    /**
     * These counts and the avatar lists below feed the read view, which shows only when showType
     * is 2.
     */
    public int readQuantity; //查看数量
    public int unReadQuantity; //未查看数量
    public int pageview; //阅读量

    public List<String> readPictures;//查看头像
    public List<String> unReadPictures;//未查看头像

}
