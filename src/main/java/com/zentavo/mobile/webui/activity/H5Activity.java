/*
 * Hosts a web front end in a WebView and drives the SDK login flow around it. onCreate starts the
 * SDK with a callback. A successful init, or plugin code 33 or 34, triggers login. A returned
 * token builds the login-skip URL, and logout code -81 sends the page back to the local background
 * and asks for login again. The murl field carries that URL from onLoginResult to
 * onRealNameResult. Every lifecycle callback is forwarded to SGAPI after the super call, and a
 * screen-state receiver pauses or resumes the WebView.
 */
package com.zentavo.mobile.webui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import com.zentavo.game.sdk.SGSDK;
import com.zentavo.game.sdk.SGSDKCallBack;
import com.zentavo.game.sdk.verify.SGToken;
import com.zentavo.mobile.SGAPI;
import com.zentavo.mobile.activity.SGCheckPermissionsActivity;
import com.zentavo.mobile.log.SGLog;
import com.zentavo.mobile.status.SGBaseInfo;
import com.zentavo.mobile.utils.ImageUtils;
import com.zentavo.mobile.utils.ToastUtils;
import com.zentavo.mobile.webui.handler.OpenUrlHandler;
import com.zentavo.mobile.webui.handler.PageDoneHandler;
import com.zentavo.sdk.net.service.BaseService;

public class H5Activity extends H5BaseActivity {

    /**
     * Stays true until the first finished page load hides the background view, so later page loads
     * leave that view alone.
     */
    private boolean first = true;
    /**
     * Cleared once a token has produced the login URL, and set again only on logout code -81.
     */
    private boolean isLogout = true;
    /**
     * Login-skip URL built in onLoginResult and loaded again by onRealNameResult.
     */
    String murl = "";
    private boolean result = true;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pans the window to keep the focused field visible instead of resizing the WebView when
        // the keyboard opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        // Hardware volume keys adjust the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        SGAPI.getInstance().setScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        SGAPI.getInstance().initSDK(this, new SGSDKCallBack() {
            @Override
            public void onInitResult(int code) {
                if (code == 0) {
                    SGLog.i("init success");
                    SGAPI.getInstance().login(H5Activity.this);
                } else {
                    SGLog.i("init fail");
                }
            }

            @Override
            public void onInitUserPluginResult(int code) {
                SGLog.i("init userPlugin success");
                getProgressBar().setVisibility(View.GONE);
                // Codes 33 and 34 both lead to login. Any other code only hides the progress bar.
                if (code == 33) {
                    SGAPI.getInstance().login(H5Activity.this);
                } else if (code == 34) {
                    SGAPI.getInstance().login(H5Activity.this);
                }

            }

            @Override
            public void onLoginResult(SGToken sGToken) {
                if (sGToken != null) {
                    try {
                        // The SDK domain plus "/sdk/h5/loginSkip?" plus the common query
                        // parameters. If this throws, the catch below skips the isLogout change,
                        // so isLogout keeps its earlier value.
                        murl = SGSDK.getInstance().getDomain() + "/sdk/h5/loginSkip?" + BaseService.getInstance().commonParams(H5Activity.this.getApplicationContext(), true);
                        SGLog.i("H5_login_skip:" + murl);

                        // With an age of 0 or less the URL is only stored, and the background page
                        // stays until onRealNameResult loads murl.
                        if (SGBaseInfo.gSessionObj.getAge() > 0) {
                            getWebview().load(murl);
                        }
                        isLogout = false;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    ToastUtils.toastShow(H5Activity.this, "登录失败");
                    SGLog.i("get Token fail");
                }
            }

            @Override
            public void onPayResult(int i) {

            }

            @Override
            public void onLogoutResult(int code) {
                // The preference is written for every logout code, but the reset below runs only
                // for -81.
                ImageUtils.setSharePreferences(H5Activity.this, "isLogout", true);
                SGLog.i("logout success");
                if (code == -81) {
                    isLogout = true;
                    ImageUtils.setSharePreferences(H5Activity.this, "zentavo_login", false);
                    // Goes back to the local placeholder before prompting login again, so the old
                    // session's page is no longer shown.
                    getWebview().load("file:///android_asset/background.html");
                    SGAPI.getInstance().login(H5Activity.this);
                }
            }

            @Override
            public void onExit() {
                // finish() alone would leave the process running; System.exit(0) ends it.
                H5Activity.this.finish();
                System.exit(0);
            }

            @Override
            public void onRealNameResult() {
                super.onRealNameResult();
                getWebview().load(murl);
            }

        });

        // Local placeholder page shown until the login-skip URL is loaded.
        getWebview().load("file:///android_asset/background.html");

        SGAPI.getInstance().onCreate(savedInstanceState);
        getWebview().setOpenUrlHandler(new OpenUrlHandler() {
            @Override
            public boolean handle(String url) throws Exception {
                Intent intent;
                if (!TextUtils.isEmpty(url)) {
                    // alipay and weixin links go to an external app through ACTION_VIEW. True is
                    // returned even if startActivity throws, for example when no app handles the
                    // scheme. Empty or other URLs return false.
                    if (url.startsWith("alipay")) {
                        try {
                            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            H5Activity.this.startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return true;
                    }

                    if (url.startsWith("weixin")) {
                        try {
                            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            H5Activity.this.startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return true;
                    }
                }

                return false;
            }
        });
        getWebview().setPageDoneHandler(new PageDoneHandler() {

            @Override
            public void handle(String url) throws Exception {

                // Only the first finished page hides the background overlay.
                if (first) {
                    getBackground().setVisibility(View.GONE);
                    first = false;
                }

            }

        });
        // Exposes WebViewJsInterfaceImp to page scripts through the WebView.
        getWebview().addJavascriptInterface(new WebViewJsInterfaceImp(this, getWebview()));

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        // Registered here and unregistered in onDestroy. The two calls must stay paired, because
        // unregistering a receiver that is not registered throws IllegalArgumentException.
        registerReceiver(homeAndLockReceiver, filter);
    }

    @Override
    public void onBackPressed() {
        // Back goes through the SDK exit, whose onExit callback finishes the activity and ends the
        // process.
        SGAPI.getInstance().exit(H5Activity.this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Consumes the back key so the default back handling never runs. Other keys return
            // false without calling super.
            SGAPI.getInstance().exit(H5Activity.this);
            return true;
        }

        return false;
    }

    @Override
    protected void onStart() {
        super.onStart();
        SGAPI.getInstance().onStart();
    }

    @Override
    protected void onPause() {
        super.onPause();
        SGAPI.getInstance().onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        SGLog.i("H5 onResume");
        if(getWebview() == null){
            SGLog.i("H5 webView为空");
        }else {
            SGLog.i("H5 webView不为空");
            // Calls the page's AndroidOnResume function through a javascript: URL. The null check
            // above keeps this off when there is no WebView.
            getWebview().load("javascript:AndroidOnResume()");
        }
        SGAPI.getInstance().onResume();

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        SGAPI.getInstance().onNewIntent(intent);
    }

    @Override
    protected void onStop() {
        super.onStop();
        SGAPI.getInstance().onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        SGAPI.getInstance().onDestroy();
        // Unregisters after the SDK's onDestroy, matching the registration in onCreate.
        unregisterReceiver(homeAndLockReceiver);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        SGAPI.getInstance().onRestart();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        SGAPI.getInstance().onConfigurationChanged(newConfig);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        SGAPI.getInstance().onSaveInstanceState(outState);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        SGAPI.getInstance().onActivityResult(requestCode, resultCode, data, this);
        SGLog.i("授权归来" + requestCode + "::::" + resultCode);
        // Only request code 10027 with PERMISSIONS_GRANTED logs success. Any other request code
        // also falls into the else branch.
        if ((requestCode == 10027) && (resultCode == SGCheckPermissionsActivity.PERMISSIONS_GRANTED)) {
            SGLog.i("拥有权限");
        } else {
            SGLog.i("没有弹出登录框");
        }
    }

    private BroadcastReceiver homeAndLockReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The WebView resumes only after unlock (USER_PRESENT) and pauses at SCREEN_OFF.
            // SCREEN_ON does nothing, so the WebView stays paused on the lock screen.
            if (action.equals(Intent.ACTION_USER_PRESENT)){
                getWebview().onResume();
            }else if(action.equals(Intent.ACTION_SCREEN_ON)){

            }else if(action.equals(Intent.ACTION_SCREEN_OFF)){
                getWebview().onPause();
            }
        }
    };

}
