package com.soldaren.view.imageselector.model;

import java.io.Serializable;

/**
 * One uploaded picture: the URL the server answered and the local file it was made from.
 */
public class ImageUploadModel implements Serializable {

    private String url;
    private String localPath;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }
}
