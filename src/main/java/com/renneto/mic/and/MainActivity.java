/*
 * Hosts web (H5) pages in the base web activity and connects them to the SGAPI SDK. onCreate shows
 * a local background page and starts the SDK, and a successful init asks it to log in. A login
 * token makes the activity build a login-skip URL from the SDK domain and common parameters and
 * pass it to the page's loadUrl script function. A logout with code -81 returns to the background
 * page and logs in again. Each lifecycle callback is forwarded to SGAPI after the superclass call,
 * and a screen broadcast receiver, registered in onCreate and unregistered in onDestroy, pauses
 * and resumes the WebView.
 */
package com.renneto.mic.and;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import com.gyf.immersionbar.ImmersionBar;
import com.zentavo.game.sdk.SGSDK;
import com.zentavo.game.sdk.SGSDKCallBack;
import com.zentavo.game.sdk.verify.SGToken;
import com.zentavo.mobile.SGAPI;
import com.zentavo.mobile.activity.SGCheckPermissionsActivity;
import com.zentavo.mobile.log.SGLog;
import com.zentavo.mobile.status.SGBaseInfo;
import com.zentavo.mobile.utils.AndroidBug5497Workaround;
import com.zentavo.mobile.utils.ImageUtils;
import com.zentavo.mobile.utils.ToastUtils;
import com.zentavo.mobile.webui.activity.H5BaseActivity;
import com.zentavo.mobile.webui.activity.WebViewJsInterfaceImp;
import com.zentavo.mobile.webui.handler.OpenUrlHandler;
import com.zentavo.mobile.webui.handler.PageDoneHandler;
import com.zentavo.sdk.net.service.BaseService;

public class MainActivity extends H5BaseActivity {

    /**
     * Stays true until the first page finishes loading; the page-done handler clears it so the
     * background view is hidden only once.
     */
    private boolean first = true;
    /**
     * Set false once a token's URL has been built and true again on logout code -81.
     */
    private boolean isLogout =true;
    /**
     * Login-skip URL built in onLoginResult. It stays empty until a token arrives, and
     * onRealNameResult loads whatever it holds.
     */
    String murl = "";
    private boolean result =true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pans the window instead of resizing it when the soft keyboard opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        // Makes the volume keys control the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        AndroidBug5497Workaround.assistActivity(this);

        ImmersionBar.with(this).init();

        SGAPI.getInstance().setScreenOrientation(SGAPI.SCREEN_ORIENTATION_PORTRAIT);

        getWindow().getDecorView().addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Logging only: records the decor view's top edge on every layout change.
                SGLog.i("top " + top);
            }
        });

        SGAPI.getInstance().initSDK(this, new SGSDKCallBack() {

            @Override
            public void onInitResult(int result) {
                // Only result 0 counts as success and leads to login; any other value is only
                // logged.
                if (result == 0) {
                    SGLog.i("init success");
                    SGAPI.getInstance().login(MainActivity.this);
                } else {
                    SGLog.i("init fail");
                }
            }

            @Override
            public void onInitUserPluginResult(int result) {
                SGLog.i("init userPlugin success");
                // The progress bar is hidden for every result, but login is started again only for
                // 33 or 34.
                getProgressBar().setVisibility(View.GONE);
                if(result == 33) {
                    SGAPI.getInstance().login(MainActivity.this);
                }else if(result == 34){
                    SGAPI.getInstance().login(MainActivity.this);
                }
            }

            @Override
            public void onPayResult(int resultDesc) {

            }

            @Override
            public void onLoginResult(SGToken token) {
                if (token != null) {
                    try {
                        // Result has the form domain + "/sdk/h5/loginSkip?" + the common parameter
                        // string.
                        murl = SGSDK.getInstance()
                                .getDomain() + "/sdk/h5/loginSkip?" + BaseService.getInstance()
                                .commonParams(getApplicationContext(), true);
                        SGLog.i("H5_login_skip:" + murl);

                        // The URL reaches the page only when the session age is above zero;
                        // otherwise it waits in murl until onRealNameResult loads it.
                        if(SGBaseInfo.gSessionObj.getAge() > 0){
                            // Runs the page's own JavaScript loadUrl function with the URL instead
                            // of navigating the WebView directly.
                            getWebview().load(String.format("javascript:loadUrl('%s')", murl));
                        }
                        isLogout = false;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // A null token shows a toast and changes no state.
                    ToastUtils.toastShow(MainActivity.this, "登录失败");
                    SGLog.i("get Token fail");
                }
            }

            @Override
            public void onLogoutResult(int code) {
                // The isLogout preference is written true for every logout code, before the code
                // is checked.
                ImageUtils.setSharePreferences(MainActivity.this,"isLogout",true);
                SGLog.i("logout success");
                // Only -81 resets the session: it marks logout, clears the login preference,
                // reloads the background page and starts login again.
                if (code == -81) {
                    isLogout = true;
                    ImageUtils.setSharePreferences(MainActivity.this, "zentavo_login", false);
                    getWebview().load("file:///android_asset/background.html");
                    SGAPI.getInstance().login(MainActivity.this);
                }
            }

            @Override
            public void onExit() {
                finish();
                // Ends the whole process after finishing, not only this activity.
                System.exit(0);
            }

            @Override
            public void onRealNameResult() {
                super.onRealNameResult();
                // Loads murl straight into the WebView rather than through the page script; before
                // any token it is still empty.
                getWebview().load(murl);
            }
        });

        // Local asset page shown while the SDK initialises and logs in.
        getWebview().load("file:///android_asset/background.html");

        // The SDK gets onCreate only after initSDK has been called and the background page load
        // started.
        SGAPI.getInstance().onCreate(savedInstanceState);

        getWebview().setOpenUrlHandler(new OpenUrlHandler() {
            @Override
            public boolean handle(String url) throws Exception {
                // Only non-empty URLs starting with alipay or weixin are handed to the system as
                // ACTION_VIEW intents and reported handled, even if starting the activity throws;
                // all others return false.
                if (!TextUtils.isEmpty(url)) {
                    if (url.startsWith("alipay")) {
                        try {
                            Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            startActivity(it);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        return true;
                    } else if(url.startsWith("weixin")) {
                            try {
                                Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                startActivity(it);
                            } catch (Exception ex) {
                                ex.printStackTrace();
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
                // The first finished page hides the background view; later loads skip this because
                // first is cleared.
                if (first) {
                    getBackground().setVisibility(View.GONE);
                    first = false;
                }
            }
        });

        // Exposes the JavaScript bridge to the pages loaded in this WebView.
        getWebview().addJavascriptInterface(new WebViewJsInterfaceImp(this, getWebview()));

        //屏幕亮灭与解锁时暂停/恢复 WebView
        IntentFilter homeFilter = new IntentFilter();
        homeFilter.addAction(Intent.ACTION_SCREEN_ON);
        homeFilter.addAction(Intent.ACTION_SCREEN_OFF);
        homeFilter.addAction(Intent.ACTION_USER_PRESENT);
        // Must stay paired with the unregisterReceiver call in onDestroy.
        registerReceiver(homeAndLockReceiver, homeFilter);

    }

    @Override
    public void onBackPressed() {
        // Back goes to the SDK exit flow, which finishes the activity itself.
        SGAPI.getInstance().exit(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back presses go to the SDK exit flow and are consumed here, so they do not also
            // reach onBackPressed.
            SGAPI.getInstance().exit(this);
            return true;
        }
        // Every other key is reported as unhandled.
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
        // The null check only chooses the log line and whether the script call runs;
        // SGAPI.onResume runs either way.
        if(getWebview()==null){
            SGLog.i("H5 webView为空");
        }else{
            SGLog.i("H5 webView不为空");
            // Calls the page's AndroidOnResume function on every resume.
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

    private BroadcastReceiver homeAndLockReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Unlocking resumes the WebView and screen off pauses it; screen on does nothing, so
            // the WebView stays paused while the lock screen shows.
            if (action.equals(Intent.ACTION_USER_PRESENT)) {
                getWebview().onResume();
            } else if (action.equals(Intent.ACTION_SCREEN_ON)) {
            } else if (action.equals(Intent.ACTION_SCREEN_OFF)) {
                getWebview().onPause();
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        SGAPI.getInstance().onDestroy();
        // Unregisters the receiver registered in onCreate, after the superclass and SDK have
        // handled destruction.
        unregisterReceiver(homeAndLockReceiver);
    }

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
        // The SDK receives every activity result, whatever the request code, before the permission
        // check below.
        SGAPI.getInstance().onActivityResult(requestCode, resultCode, data, MainActivity.this);
        SGLog.i("授权归来"+ requestCode+"::::"+resultCode);
        // Only the pair requestCode 10027 and resultCode PERMISSIONS_GRANTED is logged as permission
        // granted. Every other pair falls into the else branch.
        if(resultCode== SGCheckPermissionsActivity.PERMISSIONS_GRANTED && requestCode== 10027){
                SGLog.i("拥有权限");
        }else {
            SGLog.i("没有弹出登录框");
        }
    }
}
