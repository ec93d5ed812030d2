/*
 * One picture entry: path holds the source image location, serverUrl a server address and mark an
 * integer marker, each with plain accessors. It is Serializable, so it can travel inside
 * FormItemQueModel.pics.
 */
package com.ralveno.sunshineshop.model;

import java.io.Serializable;

public class PicItemModel implements Serializable{

    public String path;//原图地址
    public int mark;//标记
    public String serverUrl;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getMark() {
        return mark;
    }

    public void setMark(int mark) {
        this.mark = mark;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    public void setServerUrl(String serverUrl) {
        this.serverUrl = serverUrl;
    }
}
