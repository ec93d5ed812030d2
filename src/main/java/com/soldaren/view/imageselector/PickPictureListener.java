/*
 * Gets processResult's outcome: the upload list, or a failure message.
 */
package com.soldaren.view.imageselector;

import java.util.ArrayList;

public interface PickPictureListener<T> {
    void onPickBack(ArrayList<T> uploadList);

    void onFail(String msg);
}
