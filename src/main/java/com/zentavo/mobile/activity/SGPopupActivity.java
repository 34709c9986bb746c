/*
 * Shows a black full-screen activity that sets up the SDK, asks for runtime permissions if needed,
 * and then starts a main activity that it finds by class name. onCreate runs init before it builds
 * the window. startPermissionsActivity then either opens the permission screen for a result or
 * calls onActivityResult itself with the granted code. On the granted code, onActivityResult
 * starts the target and finishes; on the denied code, it just finishes. The request code 10027
 * links each request to its result.
 */
package com.zentavo.mobile.activity;

import android.Manifest;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.zentavo.game.sdk.connect.SGConnectSDK;
import com.zentavo.game.sdk.utils.SGHttpUtils;
import com.zentavo.mobile.SGAPI;
import com.zentavo.mobile.SGOtherChannelApi;
import com.zentavo.mobile.base.SGR;
import com.zentavo.mobile.log.SGLog;
import com.zentavo.mobile.status.SGBaseInfo;
import com.zentavo.mobile.utils.ImageUtils;
import com.zentavo.mobile.utils.PermissionsChecker;
import com.zentavo.mobile.utils.SGChannels;
import com.zentavo.mobile.utils.SGUtils;

public class SGPopupActivity extends Activity {
    /**
     * The same array goes to the missing-permission check and to the permission screen, so both
     * always work on the same set.
     */
    static final String[] PERMISSIONS = new String[]{  // needed runtime permissions
            Manifest.permission.INTERNET,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,  // 写入SD卡
            Manifest.permission.READ_EXTERNAL_STORAGE  // 读取SD卡
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // init runs before any window setup, so the SDK state is ready before the permission flow
        // that follows.
        super.onCreate(savedInstanceState);
        init();
        //全屏设置
        LinearLayout ll = new LinearLayout(this);
        ll.setBackgroundColor(Color.parseColor("#000000"));
        ll.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        // Must come before setContentView below, because a window feature can't be requested once
        // content is set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = this.getWindow();
        //设置全屏显示
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        ActionBar actionBar = this.getActionBar();
        if(actionBar != null){
            actionBar.hide();
        }
        this.setContentView(ll);
        startPermissionsActivity(this);
    }

    private void init() {
        SGR.init(this);
        SGConnectSDK.getInstance().setGameInfo(this, false);
        SGAPI.getInstance().setScreenOrientation(0);
        //需要判断权限的开关
        try {
            // The flag comes from manifest metadata and defaults to true; if reading it throws,
            // gCheckPermissions keeps whatever value it already had.
            SGBaseInfo.gCheckPermissions = SGHttpUtils.getBooleanFromMateData(this, "ZENTAVO_CHECK_PERMISSIONS", true);
        } catch (Exception e) {
            SGLog.e(e.getMessage());
        }
        SGConnectSDK.getInstance().setActivity(this);
        //获取渠道号  开关为true执行
        if(SGUtils.getInstance().isOpen(this, "getChannel")){
            SGChannels.getInstance(this).getChannel();
        }
    }

    public void startPermissionsActivity(Activity activity) {
        // Only a key of 1 goes through the permission check; any other value goes straight to the
        // granted path.
        if (SGOtherChannelApi.getKey() == 1) {
            //动态申请权限
            PermissionsChecker mChecker = new PermissionsChecker(activity);
            // The permission screen opens only when a permission is missing and the stored
            // "isDisablePermission" flag is false.
            if (mChecker.lacksPermissions(PERMISSIONS) &&
                    !ImageUtils.getStringKeyForBoolValue(activity, "isDisablePermission")) {
                //缺少权限时启动权限申请页面
                SGLog.i("SGCheckPermissionsActivity1");
                SGCheckPermissionsActivity.startActivityForResult(activity, 10027, PERMISSIONS);
            } else {
                // Calling onActivityResult directly sends the no-request case down the same
                // granted path as a real result.
                onActivityResult(10027, SGCheckPermissionsActivity.PERMISSIONS_GRANTED, null);
            }
        } else {
            onActivityResult(10027, SGCheckPermissionsActivity.PERMISSIONS_GRANTED, null);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other request or result code does nothing, and this screen stays open.
        if (requestCode == 10027 && resultCode == SGCheckPermissionsActivity.PERMISSIONS_DENIED) {
            SGLog.e("REQUEST_PERMISSIONS_CODE and REQUEST_PERMISSIONS_DENIED to finish activity");
            finish();//权限被拒绝则关闭当前页面
        } else if (requestCode == 10027 && resultCode == SGCheckPermissionsActivity.PERMISSIONS_GRANTED) {
            SGLog.e("REQUEST_PERMISSIONS_CODE and REQUEST_PERMISSIONS_GRANTED to finish activity");
            //如果权限都被允许了启动主activity
            try {
                // The target is looked up by name at runtime. If the class is missing, the
                // exception skips finish(), so this black screen stays on top.
                startActivity(new Intent(this, Class.forName("com.Company.atm.HMLAtmMainActivity")));
                finish();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
