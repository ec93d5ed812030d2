// Stand-in for PhotoView 2.x's com.github.chrisbanes.photoview.PhotoView (not served): hands on to
// uk.co.senab.photoview.PhotoView from com.github.chrisbanes.photoview:library 1.2.4, which
// provides the zoom gestures and getScale()/setScale(float, boolean).
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.util.AttributeSet;

public class PhotoView extends uk.co.senab.photoview.PhotoView {

    public PhotoView(Context context) {
        super(context);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
