/*
 * Receives game activity lifecycle events. SGSDK holds one instance, set through
 * setActivityCallback, and hands each event on with unchanged arguments; while none is set, the
 * events are dropped.
 */
package com.zentavo.game.sdk;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

/**
 * 游戏 Activity 生命周期回调，由 SGSDK 转发
 */
public interface SGActivityCallback {

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onBackPressed();

    void onConfigurationChanged(Configuration newConfig);

    void onDestroy();

    void onNewIntent(Intent intent);

    void onPause();

    void onRestart();

    void onResume();

    void onSaveInstanceState(Bundle outState);

    void onStart();

    void onStop();

    void onCreate(Bundle savedInstanceState);
}
