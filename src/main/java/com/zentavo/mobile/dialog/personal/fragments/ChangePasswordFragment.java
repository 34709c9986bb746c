/*
 * Personal-center form for changing the password. onClick checks the three trimmed fields in a
 * fixed order and shows the message for the first check that fails. When all checks pass and no
 * request is pending, it shows a progress dialog that cannot be cancelled and runs
 * SGLoginControl.changePassword on the thread pool, with this fragment as the callback.
 * onSGRequestFinished closes the dialog, then clears the fields on code 0, or shows the server
 * message or a network error. A non-null mProgressDialog also marks a request in flight.
 */
package com.zentavo.mobile.dialog.personal.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.zentavo.mobile.SGLoginControl;
import com.zentavo.mobile.base.SGR;
import com.zentavo.mobile.custom.SGProgressDialog;
import com.zentavo.mobile.utils.ToastUtils;
import com.zentavo.mobile.utils.ZentaVoThreadManager;
import com.zentavo.sdk.net.SGRequestCallback;
import com.zentavo.sdk.net.model.CommenHttpResult;

/**
 * 个人中心：修改密码（旧密码、新密码、确认密码）
 */
public class ChangePasswordFragment extends Fragment implements View.OnClickListener, SGRequestCallback {

    /**
     * The request tag passed to changePassword and handed back to onSGRequestFinished, which does
     * not check it.
     */
    private static final String FLAG_CHANGE_PWD = "flagChangePwd";

    private EditText mOldPwdEdit;
    private EditText mNewPwdEdit;
    private EditText mConfirmPwdEdit;
    private View mConfirmBtn;
    /**
     * Set on each confirm click; the result callback uses this Activity for its toasts.
     */
    private Activity mActivity;
    private SGProgressDialog mProgressDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(SGR.layout.sg_personal_change_pwd, container, false);
        mOldPwdEdit = view.findViewById(SGR.id.sg_changepwd_old_pwd);
        mNewPwdEdit = view.findViewById(SGR.id.sg_changepwd_new_pwd);
        mConfirmPwdEdit = view.findViewById(SGR.id.sg_changepwd_confirm_pwd);
        mConfirmBtn = view.findViewById(SGR.id.sg_changepwd_confirm_btn);
        mConfirmBtn.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        // The fragment listens only to the confirm button, and this guard ignores any other view.
        if (v != mConfirmBtn) {
            return;
        }
        mActivity = getActivity();
        // All three fields are trimmed, so "  abc123 " is checked and sent as "abc123".
        String oldPwd = mOldPwdEdit.getText().toString().trim();
        String newPwd = mNewPwdEdit.getText().toString().trim();
        String confirmPwd = mConfirmPwdEdit.getText().toString().trim();
        if (TextUtils.isEmpty(oldPwd)) {
            ToastUtils.toastShow(mActivity, "旧密码不能为空");
        } else if (TextUtils.isEmpty(newPwd)) {
            ToastUtils.toastShow(mActivity, "新密码不能为空");
        } else if (newPwd.length() < 6) {
            ToastUtils.toastShow(mActivity, "新密码不能小于6个字符");
        } else if (TextUtils.isEmpty(confirmPwd)) {
            ToastUtils.toastShow(mActivity, "确认密码不能为空");
        } else if (!newPwd.equals(confirmPwd)) {
            ToastUtils.toastShow(mActivity, "两次输入的新密码不一致");
        } else if (mProgressDialog == null) {
            changePassword(oldPwd, newPwd);
        }
    }

    private void changePassword(final String oldPwd, final String newPwd) {
        mProgressDialog = new SGProgressDialog(mActivity, android.R.style.Theme_Dialog, "正在修改密码，请稍后...");
        // Not cancellable, so the user cannot close the dialog and clear the in-flight guard
        // before the result arrives.
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
        // A final local copy that the Runnable can capture, taken before the work leaves the
        // calling thread.
        final Activity activity = mActivity;
        ZentaVoThreadManager.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                // The request runs on a pool thread, with this fragment as the SGRequestCallback
                // that receives the result.
                SGLoginControl.getInstance().changePassword(activity, oldPwd, newPwd, FLAG_CHANGE_PWD, ChangePasswordFragment.this);
            }
        });
    }

    @Override
    public void onSGRequestFinished(String flag, Object result) {
        // The dialog is closed and cleared first on every outcome, so a new submit is possible
        // afterwards.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
        // The result is expected to be a CommenHttpResult; a null result is treated as a network
        // failure.
        CommenHttpResult res = (CommenHttpResult) result;
        if (res == null) {
            ToastUtils.toastShow(mActivity, SGR.string.sg_network_error);
        } else if (res.getCode() == 0) {
            mOldPwdEdit.setText("");
            mNewPwdEdit.setText("");
            mConfirmPwdEdit.setText("");
            ToastUtils.toastShow(mActivity, "密码修改成功");
        } else {
            ToastUtils.toastShow(mActivity, res.getMsg());
        }
    }
}
