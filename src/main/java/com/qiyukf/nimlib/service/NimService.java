package com.qiyukf.nimlib.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.qiyukf.nimlib.ipc.RemoteAgent;
import com.qiyukf.nimlib.push.PushClient;

/**
 * Holds the IM link (PushClient) for as long as it lives; the UI side binds it and talks to it
 * through RemoteAgent. Declared in the manifest; without android:process it runs in the app's
 * process, which SDKState.determineProcess then tags as both main and service.
 */
public class NimService extends Service {

    @Override
    public void onCreate() {
        super.onCreate();
        // Started in onCreate so the link exists before any client binds.
        PushClient.sharedInstance().startup(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return RemoteAgent.getBinder();
    }

    @Override
    public void onDestroy() {
        // Shut down before super.onDestroy, so the link closes while the service is still alive.
        PushClient.sharedInstance().shutdown();
        super.onDestroy();
    }
}
