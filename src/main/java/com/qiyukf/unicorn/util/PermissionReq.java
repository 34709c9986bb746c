package com.qiyukf.unicorn.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks for runtime permissions on behalf of a fragment:
 * {@code PermissionReq.with(fragment).permissions(...).result(result).request()}. The answer comes
 * to the Result: onGranted when every permission is held, else onDenied.
 */
public class PermissionReq {

    public interface Result {

        void onGranted();

        void onDenied();
    }

    private static final String TAG = "PermissionReq";
    /**
     * Each request uses its own child fragment, so one fixed code is enough and is not checked in
     * the answer.
     */
    private static final int REQUEST_CODE = 1;

    private final Fragment fragment;
    /**
     * Without a call to permissions, nothing is missing and request answers onGranted at once.
     */
    private String[] permissions = new String[0];
    private Result result;

    private PermissionReq(Fragment fragment) {
        this.fragment = fragment;
    }

    public static PermissionReq with(Fragment fragment) {
        return new PermissionReq(fragment);
    }

    public PermissionReq permissions(String... permissions) {
        this.permissions = permissions;
        return this;
    }

    public PermissionReq result(Result result) {
        this.result = result;
        return this;
    }

    /**
     * Answers at once when every permission is already held. Otherwise the system asks the user
     * through a hidden child fragment of the caller's, which receives the answer itself, so the
     * caller's fragment has nothing to forward.
     */
    public void request() {
        Context context = fragment.getContext();
        // A fragment that is not attached gets no answer at all, neither onGranted nor onDenied.
        if (context == null) {
            return;
        }
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            if (result != null) {
                result.onGranted();
            }
            return;
        }
        RequestFragment request = new RequestFragment();
        request.result = result;
        // commitNow attaches the child before requestPermissions, which throws for a fragment that
        // is not attached. AllowingStateLoss lets this run after the state is saved.
        fragment.getChildFragmentManager().beginTransaction().add(request, TAG).commitNowAllowingStateLoss();
        // Only the permissions not yet held are asked for.
        request.requestPermissions(missing.toArray(new String[0]), REQUEST_CODE);
    }

    /**
     * Receives the system's answer and removes itself.
     */
    public static class RequestFragment extends Fragment {

        private Result result;

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            // Removed before any callback, so it goes even when the Result is lost.
            if (getFragmentManager() != null) {
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            }
            // Recreated after a configuration change, the fragment has lost the caller's Result.
            if (result == null) {
                return;
            }
            // An empty result, as for an interrupted request, counts as denied. A single denial
            // makes the whole request denied.
            boolean granted = grantResults.length > 0;
            for (int grant : grantResults) {
                granted &= grant == PackageManager.PERMISSION_GRANTED;
            }
            if (granted) {
                result.onGranted();
            } else {
                result.onDenied();
            }
        }
    }
}
