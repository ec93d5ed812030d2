/*
 * Serializable holder for one news article's title, creation time, bureau name and logo, body text
 * and image list.
 */
package com.ralveno.sunshineshop.model;

import java.io.Serializable;
import java.util.List;

/**
 * @desc 新闻信息 model
 */

public class ArticleDetailModel implements Serializable {
    public String title;
    public String createTime;
    public String bureauName;
    public String bureauLogo;
    public String content;
    public List<String> imgFiles;
}
