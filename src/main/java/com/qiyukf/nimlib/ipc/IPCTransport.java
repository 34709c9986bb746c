package com.qiyukf.nimlib.ipc;

import android.os.Bundle;
import android.os.Message;
import android.os.Parcelable;

import com.qiyukf.basesdk.log.NimLog;

import java.io.Serializable;

public class IPCTransport {

    private static final String TAG = "IPC";

    public static Message toMessage(int action, Object res) {
        Message msg = Message.obtain(null, action);
        if (res != null) {
            try {
                Bundle data = new Bundle();
                // Parcelable wins if res is both; any other type leaves the bundle empty, so
                // receivers get null.
                if (res instanceof Parcelable) {
                    data.putParcelable(TAG, (Parcelable) res);
                } else if (res instanceof Serializable) {
                    data.putSerializable(TAG, (Serializable) res);
                }
                msg.setData(data);
            } catch (Exception e) {
                NimLog.e("IPCTransport", "toMessage is exception", e);
            }
        }
        return msg;
    }

    public static <T extends Parcelable> T getParcelable(Message msg) {
        // Without this loader, unmarshalling a custom Parcelable sent from another process can
        // fail to find its class.
        msg.getData().setClassLoader(IPCTransport.class.getClassLoader());
        return msg.getData().getParcelable(TAG);
    }

    public static Serializable getSerializable(Message msg) {
        msg.getData().setClassLoader(IPCTransport.class.getClassLoader());
        return msg.getData().getSerializable(TAG);
    }
}
