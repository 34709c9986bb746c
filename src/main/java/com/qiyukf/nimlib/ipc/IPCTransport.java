/*
 * Packs one payload object into an Android Message and reads it back, with the Bundle key TAG as
 * the only slot. toMessage stores a Parcelable or Serializable under that key. Each getter then
 * reads the same key, so callers must use the getter that matches what was stored.
 */
package com.qiyukf.nimlib.ipc;

import android.os.Bundle;
import android.os.Message;
import android.os.Parcelable;

import com.qiyukf.basesdk.log.NimLog;

import java.io.Serializable;

public class IPCTransport {

    private static final String TAG = "IPC";

    public static Message toMessage(int what, Object data) {
        // With null data, the message carries only what and no Bundle.
        Message msg = Message.obtain(null, what);
        if (data != null) {
            try {
                Bundle bundle = new Bundle();
                // Parcelable wins if data is both; any other type leaves the bundle empty, so
                // receivers get null.
                if (data instanceof Parcelable) {
                    bundle.putParcelable(TAG, (Parcelable) data);
                } else if (data instanceof Serializable) {
                    bundle.putSerializable(TAG, (Serializable) data);
                }
                msg.setData(bundle);
            } catch (Exception e) {
                NimLog.e("IPCTransport", "toMessage is exception", e);
            }
        }
        return msg;
    }

    public static <T extends Parcelable> T getParcelable(Message msg) {
        // Setting this class's loader before reading lets the bundle unmarshal payload classes
        // from this library, not just platform types.
        msg.getData().setClassLoader(IPCTransport.class.getClassLoader());
        return msg.getData().getParcelable(TAG);
    }

    public static Serializable getSerializable(Message msg) {
        msg.getData().setClassLoader(IPCTransport.class.getClassLoader());
        return msg.getData().getSerializable(TAG);
    }
}
