/*
 * Keeps a wall-clock estimate as an offset from the time since boot, so later system clock changes
 * do not shift it. The offset starts from the device clock and is replaced whenever calibrate
 * receives a server time. A lazily loaded holder class provides the single instance.
 */
package com.soldaren.commons.net.network;

import android.os.SystemClock;

/**
 * 用服务器时间校准的时间戳
 * <p>
 * 基于系统开机时间计算，不受修改系统时间的影响
 */
public class ServerTimeCalibrate {
    //real = gap时间 + 系统开机ms时间
    private long gap;
    //是否已用服务器时间校准
    private boolean calibrated;

    private ServerTimeCalibrate() {
        gap = System.currentTimeMillis() - SystemClock.elapsedRealtime();
    }

    public void calibrate(long time) {
        this.gap = time - SystemClock.elapsedRealtime();
        calibrated = true;
    }

    public boolean isCalibrated() {
        return calibrated;
    }

    public long getTimestamp() {
        return gap + SystemClock.elapsedRealtime();
    }

    private static class ServerTimeCalibrateHolder {
        private static final ServerTimeCalibrate INSTANCE = new ServerTimeCalibrate();
    }

    public static ServerTimeCalibrate getInstance() {
        return ServerTimeCalibrateHolder.INSTANCE;
    }
}
