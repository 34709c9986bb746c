package com.qiyukf.nimlib.push.net;

/**
 * Holds only the Event values and no state.
 */
public class NetworkEnums {

    /**
     * What ConnectivityWatcher reports: a network came up, the one in use was replaced by
     * another, or none is left.
     */
    public enum Event {
        NETWORK_AVAILABLE,
        NETWORK_CHANGE,
        NETWORK_UNAVAILABLE
    }
}
