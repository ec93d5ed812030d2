// Stand-in for the camera SDK's ICameraPlayStateCallback (com.velrevia.callback, not served).
package com.velrevia.callback;

import com.velrevia.control.HiCamera;

public interface ICameraPlayStateCallback {
    /** state: one of HiCamera's PLAY_STATE_* values, with the frame's width and height. */
    void callbackState(HiCamera camera, int state, int width, int height);

    /** The time stamp (seconds) of the frame just shown. */
    void callbackPlayUTC(HiCamera camera, int utc);
}
