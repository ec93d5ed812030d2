// Stand-in for Baidu's BDLocation (Baidu Location SDK, not served): one fix reported by the LocationClient stand-in.
package com.baidu.location;

public class BDLocation {
    /** A fix from the GPS provider. */
    public static final int TypeGpsLocation = 61;
    /** No fix: no provider answered before the timeout, or location is not allowed. */
    public static final int TypeCriteriaException = 62;
    /** A fix from the network or another provider. */
    public static final int TypeNetWorkLocation = 161;

    private final double latitude;
    private final double longitude;
    private final int locType;

    BDLocation(double latitude, double longitude, int locType) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.locType = locType;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public int getLocType() {
        return locType;
    }
}
