/*
 * Submits a real name and an ID number for verification. The click handler checks both fields,
 * shows a non-cancelable progress dialog and runs SGLoginControl.trueName on
 * ZentaVoThreadManager's pool. The answer comes back in onSGRequestFinished as a CommenHttpResult,
 * or null on a network failure. On code 0 the fields are cleared and both the personal-center
 * listener and the game's SGSDKCallBack are told; otherwise a toast shows the error.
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

import com.zentavo.game.sdk.SGSDKCallBack;
import com.zentavo.game.sdk.connect.SGConnectSDK;
import com.zentavo.mobile.SGListeners;
import com.zentavo.mobile.SGLoginControl;
import com.zentavo.mobile.base.SGR;
import com.zentavo.mobile.custom.SGProgressDialog;
import com.zentavo.mobile.utils.ToastUtils;
import com.zentavo.mobile.utils.ZentaVoThreadManager;
import com.zentavo.sdk.net.SGRequestCallback;
import com.zentavo.sdk.net.model.CommenHttpResult;

/**
 * 个人中心：实名认证（姓名 + 身份证号）；成功后通知个人中心和游戏
 */
public class RealNameFragment extends Fragment implements View.OnClickListener, SGRequestCallback {

    private static final String FLAG_TRUE_NAME = "flagTrueName";

    private final SGListeners.OnFcmSucListener mListener;
    private EditText mNameEdit;
    private EditText mIdCardEdit;
    private View mConfirmBtn;
    private Activity mActivity;
    private SGProgressDialog mProgressDialog;

    public RealNameFragment() {
        this(null);
    }

    public RealNameFragment(SGListeners.OnFcmSucListener listener) {
        mListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(SGR.layout.sg_personal_fcm, container, false);
        mNameEdit = view.findViewById(SGR.id.sg_realname_edit);
        mIdCardEdit = view.findViewById(SGR.id.sg_idCard);
        mConfirmBtn = view.findViewById(SGR.id.sg_fcm_confirm_btn);
        mConfirmBtn.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        // Only the confirm button has this fragment as its click listener, but the guard keeps any
        // other view from sending a request.
        if (v != mConfirmBtn) {
            return;
        }
        mActivity = getActivity();
        final String realName = mNameEdit.getText().toString().trim();
        final String idCard = mIdCardEdit.getText().toString().trim();
        // Only emptiness after trimming is checked here; the ID number's format is not checked.
        if (TextUtils.isEmpty(realName)) {
            ToastUtils.toastShow(mActivity, "请输入真实姓名");
        } else if (TextUtils.isEmpty(idCard)) {
            ToastUtils.toastShow(mActivity, "请输入身份证号码");
        } else if (mProgressDialog == null) {
            mProgressDialog = new SGProgressDialog(mActivity, android.R.style.Theme_Dialog, "正在认证，请稍后...");
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();
            // Captured before the pool runs, so the request uses the activity from the click.
            final Activity activity = mActivity;
            ZentaVoThreadManager.THREAD_POOL_EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    SGLoginControl.getInstance().trueName(activity, realName, idCard, FLAG_TRUE_NAME, RealNameFragment.this);
                }
            });
        }
    }

    @Override
    public void onSGRequestFinished(String flag, Object result) {
        // Cleared before the result is read, so a new attempt is possible after any answer,
        // including null.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
        CommenHttpResult res = (CommenHttpResult) result;
        if (res == null) {
            ToastUtils.toastShow(mActivity, SGR.string.sg_network_error);
        } else if (res.getCode() == 0) {
            mNameEdit.setText("");
            mIdCardEdit.setText("");
            ToastUtils.toastShow(mActivity, "实名认证成功");
            if (mListener != null) {
                mListener.onFcmSucListener();
            }
            // getCallBackListener can return null, so the game is told only when it has registered
            // a callback.
            SGSDKCallBack callBack = SGConnectSDK.getInstance().getCallBackListener();
            if (callBack != null) {
                callBack.onRealNameResult();
            }
        } else {
            ToastUtils.toastShow(mActivity, res.getMsg());
        }
    }
}
