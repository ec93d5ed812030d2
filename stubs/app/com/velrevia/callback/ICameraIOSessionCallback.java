// Stand-in for the camera SDK's ICameraIOSessionCallback (com.velrevia.callback, not served).
package com.velrevia.callback;

import com.velrevia.control.HiCamera;

public interface ICameraIOSessionCallback {
    /** type: the command answered; resultCode 0 on success, -1 when the device refused or is not reached. */
    void receiveIOCtrlData(HiCamera camera, int type, byte[] data, int resultCode);

    /** state: one of HiCamera's CAMERA_CONNECTION_STATE_* values. */
    void receiveSessionState(HiCamera camera, int state);
}
