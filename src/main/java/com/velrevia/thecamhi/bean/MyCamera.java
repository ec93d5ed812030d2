/*
 * Passes each video frame from the HiCamera base class to the monitor set last, which draws it
 * only when this camera is the one it shows; stopListening just disconnects.
 */
package com.velrevia.thecamhi.bean;

import android.content.Context;
import android.graphics.Bitmap;

import com.velrevia.control.HiCamera;
import com.velrevia.thecamhi.base.MyLiveViewGLMonitor;

/**
 * A camera whose live show is drawn in a MyLiveViewGLMonitor.
 */
public class MyCamera extends HiCamera {

    private volatile MyLiveViewGLMonitor mMonitor;

    public MyCamera(Context context, String nickName, String uid, String username, String password) {
        super(context, uid, username, password);
    }

    public void setLiveShowMonitor(MyLiveViewGLMonitor monitor) {
        mMonitor = monitor;
    }

    public void startLiveShow(int quality, MyLiveViewGLMonitor monitor) {
        setLiveShowMonitor(monitor);
        startLiveShow(quality);
    }

    /** Stops the live show and closes the session. */
    public void stopListening() {
        disconnect();
    }

    @Override
    protected void onVideoFrame(Bitmap frame) {
        // Reads the volatile field once, so a monitor cleared between the check and the call
        // cannot cause a null dereference.
        MyLiveViewGLMonitor monitor = mMonitor;
        if (monitor != null) {
            monitor.drawFrame(this, frame);
        }
    }
}
