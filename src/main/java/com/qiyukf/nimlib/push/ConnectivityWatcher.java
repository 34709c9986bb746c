/*
 * Turns connectivity broadcasts into at most one event per broadcast by comparing the connected
 * network before and after. startup records the current state and registers the receiver, and
 * shutdown unregisters it. The fields available and networkName are the only state; startup writes
 * them, and so does each broadcast.
 */
package com.qiyukf.nimlib.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.qiyukf.basesdk.log.NimLog;
import com.qiyukf.nimlib.push.net.NetworkEnums;

/**
 * Follows the connectivity broadcasts and reports when a network comes up, goes away or is
 * replaced by another one (a different type or name).
 */
class ConnectivityWatcher {

    interface Callback {
        void onNetworkEvent(NetworkEnums.Event event);
    }

    private final Context context;
    private final Callback callback;
    /**
     * Whether a connected network existed at the last check; isAvailable returns it.
     */
    private boolean available;
    /**
     * Type name and extra info joined by a slash, or null when nothing is connected; a different
     * value counts as another network.
     */
    private String networkName;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                onChanged();
            }
        }
    };

    ConnectivityWatcher(Context context, Callback callback) {
        this.context = context;
        this.callback = callback;
    }

    /**
     * Takes the current state without reporting it; only later changes are reported.
     */
    void startup() {
        NetworkInfo info = activeNetwork();
        available = info != null;
        networkName = nameOf(info);
        // Registration comes after the snapshot, so the first broadcast is compared with the state
        // read here.
        context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    void shutdown() {
        try {
            // Unregistering a receiver that is not registered throws IllegalArgumentException, so
            // calling shutdown before startup, or twice, has no effect.
            context.unregisterReceiver(receiver);
        } catch (IllegalArgumentException e) {
            // not registered
        }
    }

    boolean isAvailable() {
        return available;
    }

    private void onChanged() {
        NetworkInfo info = activeNetwork();
        boolean wasAvailable = available;
        String oldName = networkName;
        available = info != null;
        networkName = nameOf(info);
        NimLog.i("core", "network " + (available ? networkName : "unavailable"));
        // Example: Wi-Fi to none reports NETWORK_UNAVAILABLE and none to mobile reports
        // NETWORK_AVAILABLE. Wi-Fi to mobile reports NETWORK_CHANGE because the names differ. The
        // same name twice reports nothing.
        if (available && !wasAvailable) {
            callback.onNetworkEvent(NetworkEnums.Event.NETWORK_AVAILABLE);
        } else if (available) {
            if (!TextUtils.equals(oldName, networkName)) {
                callback.onNetworkEvent(NetworkEnums.Event.NETWORK_CHANGE);
            }
        } else if (wasAvailable) {
            callback.onNetworkEvent(NetworkEnums.Event.NETWORK_UNAVAILABLE);
        }
    }

    /**
     * The connected network in use, or null when there is none.
     */
    private NetworkInfo activeNetwork() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // A network that exists but is not connected, such as one still connecting, counts as
        // none.
        return info != null && info.isConnected() ? info : null;
    }

    private static String nameOf(NetworkInfo info) {
        // String concatenation turns a null extra info into "null", giving for example
        // "MOBILE/null"; the type name still tells such networks apart.
        return info == null ? null : info.getTypeName() + "/" + info.getExtraInfo();
    }
}
