/*
 * Transparent permission screen. startActivityForResult packs the permission array into the
 * intent. onResume filters it to the missing permissions and requests them once. Both the request
 * result and the no-request path end in finishWith, which sets the result code and closes the
 * screen.
 */
package com.zentavo.mobile.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import com.zentavo.mobile.log.SGLog;
import com.zentavo.mobile.utils.PermissionsChecker;

import java.util.ArrayList;
import java.util.List;

/**
 * 申请运行时权限的透明页面，结果通过 setResult 返回：全部授予 10029，有拒绝 10028
 */
public class SGCheckPermissionsActivity extends Activity {
    public static final int PERMISSIONS_GRANTED = 10029;
    public static final int PERMISSIONS_DENIED = 10028;
    private static final String EXTRA_PERMISSIONS = "com.zentavo.permissions";
    private static final int PERMISSION_REQUEST_CODE = 0;

    /**
     * Guards onResume, which also fires when the system dialog closes; without this flag the
     * screen would request the permissions again in a loop.
     */
    private boolean isRequested = false;

    public static void startActivityForResult(Activity activity, int requestCode, String[] permissions) {
        Intent intent = new Intent(activity, SGCheckPermissionsActivity.class);
        intent.putExtra(EXTRA_PERMISSIONS, permissions);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 权限弹窗关闭后会再次 onResume，只申请一次
        if (isRequested) {
            return;
        }
        isRequested = true;
        String[] permissions = getIntent().getStringArrayExtra(EXTRA_PERMISSIONS);
        List<String> lacks = new ArrayList<>();
        PermissionsChecker checker = new PermissionsChecker(this);
        if (permissions != null) {
            for (String permission : permissions) {
                // Duplicates in the input are dropped; for example, [CAMERA, CAMERA] yields a
                // single request.
                if (checker.lacksPermissions(permission) && !lacks.contains(permission)) {
                    lacks.add(permission);
                }
            }
        }
        // Below API 23 there are no runtime requests, so a missing permission is reported as
        // denied without asking. A null or empty input, or one with nothing missing, counts as
        // fully granted.
        if (lacks.isEmpty() || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            finishWith(lacks.isEmpty());
        } else {
            SGLog.i("申请权限：" + lacks);
            requestPermissions(lacks.toArray(new String[0]), PERMISSION_REQUEST_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != PERMISSION_REQUEST_CODE) {
            return;
        }
        // An empty grantResults, which the system delivers when the request is interrupted, counts
        // as denied. Otherwise a single denial makes the whole result denied.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                granted = false;
            }
        }
        finishWith(granted);
    }

    private void finishWith(boolean granted) {
        SGLog.i(granted ? "权限已全部授予" : "权限被拒绝");
        setResult(granted ? PERMISSIONS_GRANTED : PERMISSIONS_DENIED);
        finish();
    }
}
