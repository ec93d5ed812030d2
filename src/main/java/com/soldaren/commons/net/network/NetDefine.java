/*
 * Enumerates the connection kinds that NetUtil.currentNetwork reports, each carrying a fixed int
 * code returned by value().
 */
package com.soldaren.commons.net.network;

public class NetDefine {

    public enum MCNetworkStatus {
        MC_NETWORK_STATUS_NONE(0),
        MC_NETWORK_STATUS_WIFI(1),
        MC_NETWORK_STATUS_WWAN(2);
        int _value;

        MCNetworkStatus(int value) {
            _value = value;
        }

        public int value() {
            return _value;
        }
    }
}
