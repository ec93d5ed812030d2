/*
 * App update info: an update URL, a message and mustUpdate, which holds UPDADE_TYPE_MUST_UPDADE
 * (1) or UPDADE_TYPE_NEED_UPDADE (0).
 */
package com.ralveno.sunshineshop.model;

import java.io.Serializable;

/**
 * @desc app更新model
 */

public class UpdateModel implements Serializable {
    public static final int UPDADE_TYPE_NEED_UPDADE = 0; //可以更新
    public static final int UPDADE_TYPE_MUST_UPDADE = 1; //必须更新
    public String updateUrl;
    public String message;
    public int mustUpdate;//1 必须更新 0 可以更新
}
