/*
 * Validates an old, new and confirm password form, then submits the change on the shared executor
 * behind a non-cancellable progress dialog. The progress dialog field doubles as the in-flight
 * marker: changePassword sets it, the result handler clears it, and onClick sends nothing while it
 * is set. On success the window returns to the home dialog passed in; on failure it stays open and
 * shows a toast.
 */
package com.zentavo.mobile.widget.view;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.zentavo.mobile.SGLoginControl;
import com.zentavo.mobile.base.SGR;
import com.zentavo.mobile.base.SGSmallDialog;
import com.zentavo.mobile.custom.SGProgressDialog;
import com.zentavo.mobile.utils.ToastUtils;
import com.zentavo.mobile.utils.Util;
import com.zentavo.mobile.utils.ZentaVoThreadManager;
import com.zentavo.sdk.net.SGRequestCallback;
import com.zentavo.sdk.net.model.CommenHttpResult;

/**
 * 旧版个人中心的修改密码；返回键或修改成功后回到个人中心
 */
public class SGChangePwdDialog extends SGSmallDialog implements SGRequestCallback {

    private static final String FLAG_CHANGE_PWD = "flagChangePwd";

    /**
     * May be null, in which case goBack only dismisses.
     */
    private final SGHomeDialog mHomeDialog;
    private ImageView mLogo;
    private ImageView mBackBtn;
    private EditText mOldPwdEdit;
    private EditText mNewPwdEdit;
    private EditText mConfirmPwdEdit;
    private View mConfirmBtn;
    private SGProgressDialog mProgressDialog;

    public static SGChangePwdDialog getInstance(Activity activity, SGHomeDialog homeDialog) {
        return new SGChangePwdDialog(activity, homeDialog);
    }

    public SGChangePwdDialog(Activity activity, SGHomeDialog homeDialog) {
        super(activity);
        mHomeDialog = homeDialog;
    }

    @Override
    protected View bindLayout(LayoutInflater inflater, Bundle savedInstanceState) {
        getWindow().setWindowAnimations(SGR.style.sg_dialogWindowAnim);
        return inflater.inflate(SGR.layout.sg_changepwd, null);
    }

    @Override
    protected void initView(View view) {
        setOnOutSideListener();
        setCanceledOnTouchOutside(false);
        mLogo = view.findViewById(SGR.id.sg_dialog_title_bar_button);
        mBackBtn = view.findViewById(SGR.id.sg_dialog_title_bar_button_left);
        mBackBtn.setVisibility(View.VISIBLE);
        mBackBtn.setOnClickListener(this);
        mOldPwdEdit = view.findViewById(SGR.id.sg_changepwd_old_pwd);
        mNewPwdEdit = view.findViewById(SGR.id.sg_changepwd_new_pwd);
        mConfirmPwdEdit = view.findViewById(SGR.id.sg_changepwd_confirm_pwd);
        mConfirmBtn = view.findViewById(SGR.id.sg_changepwd_confirm_btn);
        mConfirmBtn.setOnClickListener(this);
    }

    @Override
    protected void update(View view) {
        Util.setLogo(getActivity(), mLogo, view, getContext().getString(SGR.string.sg_changepwd_title));
    }

    @Override
    public void onClick(View v) {
        if (v == mBackBtn) {
            goBack();
        } else if (v == mConfirmBtn) {
            String oldPwd = mOldPwdEdit.getText().toString().trim();
            String newPwd = mNewPwdEdit.getText().toString().trim();
            String confirmPwd = mConfirmPwdEdit.getText().toString().trim();
            // Checks run in order and stop at the first failure. Fields are trimmed first, so a
            // password made only of spaces counts as empty.
            if (TextUtils.isEmpty(oldPwd)) {
                ToastUtils.toastShow(getActivity(), "旧密码不能为空");
            } else if (TextUtils.isEmpty(newPwd)) {
                ToastUtils.toastShow(getActivity(), "新密码不能为空");
            } else if (newPwd.length() < 6) {
                ToastUtils.toastShow(getActivity(), "新密码不能小于6个字符");
            } else if (TextUtils.isEmpty(confirmPwd)) {
                ToastUtils.toastShow(getActivity(), "确认密码不能为空");
            } else if (!newPwd.equals(confirmPwd)) {
                ToastUtils.toastShow(getActivity(), "两次输入的新密码不一致");
            } else if (mProgressDialog == null) {
                changePassword(oldPwd, newPwd);
            }
        }
    }

    private void changePassword(final String oldPwd, final String newPwd) {
        // Set before the task is queued, so a second tap that arrives before the result is ignored
        // by the null check in onClick.
        mProgressDialog = new SGProgressDialog(getActivity(), android.R.style.Theme_Dialog, "正在修改密码，请稍后...");
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
        ZentaVoThreadManager.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                SGLoginControl.getInstance().changePassword(getActivity(), oldPwd, newPwd, FLAG_CHANGE_PWD, SGChangePwdDialog.this);
            }
        });
    }

    @Override
    public void onSGRequestFinished(String flag, Object result) {
        // Cleared on every result, success or not, which re-enables submission.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
        CommenHttpResult res = (CommenHttpResult) result;
        // A null result is a network error. Code 0 means success, and any other code shows the
        // server's message.
        if (res == null) {
            ToastUtils.toastShow(getActivity(), SGR.string.sg_network_error);
        } else if (res.getCode() == 0) {
            ToastUtils.toastShow(getActivity(), "密码修改成功");
            goBack();
        } else {
            ToastUtils.toastShow(getActivity(), res.getMsg());
        }
    }

    private void goBack() {
        dismiss();
        if (mHomeDialog != null) {
            mHomeDialog.show();
        }
    }
}
