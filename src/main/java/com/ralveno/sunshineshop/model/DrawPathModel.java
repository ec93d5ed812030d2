/*
 * Pairs a drawn Path with the Paint used for it; unlike most models here, it is not Serializable.
 */
package com.ralveno.sunshineshop.model;

import android.graphics.Paint;
import android.graphics.Path;

/**
 * description: 保存的绘制路径
 */
public class DrawPathModel {
    public Path path;
    public Paint paint;
}
