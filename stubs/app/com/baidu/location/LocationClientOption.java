// Stand-in for Baidu's LocationClientOption (Baidu Location SDK, not served): the settings the app
// makes; the LocationClient stand-in reads whether to use GPS and the timeout, and reports the
// device's own coordinates.
package com.baidu.location;

public class LocationClientOption {

    public enum LocationMode {
        /** GPS and network providers both. */
        Hight_Accuracy
    }

    boolean openGps;
    LocationMode locationMode = LocationMode.Hight_Accuracy;
    String coorType = "gcj02";
    int timeOut;
    boolean isNeedAddress;

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    public void setLocationMode(LocationMode locationMode) {
        this.locationMode = locationMode;
    }

    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    /** Milliseconds to wait for a fix; 0 waits without limit. */
    public void setTimeOut(int timeOut) {
        this.timeOut = timeOut;
    }

    public void setIsNeedAddress(boolean isNeedAddress) {
        this.isNeedAddress = isNeedAddress;
    }
}
