/*
 * Drives a two-step phone-binding form. The get-code button validates the phone, starts a
 * 60-second lockout on itself and requests a code. The confirm button also requires a code and
 * submits both values. Requests run on the shared executor and return through onSGRequestFinished,
 * where the flag constant picks the branch. The back button and a successful bind both go through
 * goBack, which stops the countdown and re-shows the listener when it is a Dialog.
 */
package com.zentavo.mobile.widget.view;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zentavo.mobile.SGListeners;
import com.zentavo.mobile.SGLoginControl;
import com.zentavo.mobile.base.SGR;
import com.zentavo.mobile.base.SGSmallDialog;
import com.zentavo.mobile.custom.SGProgressDialog;
import com.zentavo.mobile.utils.PhoneFormatCheckUtils;
import com.zentavo.mobile.utils.ToastUtils;
import com.zentavo.mobile.utils.Util;
import com.zentavo.mobile.utils.ZentaVoThreadManager;
import com.zentavo.sdk.net.SGRequestCallback;
import com.zentavo.sdk.net.model.CommenHttpResult;

/**
 * 旧版个人中心的绑定手机：先取验证码，再提交手机号和验证码；返回键回到打开它的个人中心
 */
public class SGBindingPhoneDialog extends SGSmallDialog implements SGRequestCallback {

    /**
     * Each flag is passed as the request tag and comes back in the callback, telling a code
     * request apart from a bind request.
     */
    private static final String FLAG_BIND_PHONE_CODE = "flagBindPhoneCode";
    private static final String FLAG_BIND_PHONE = "flagBindPhone";

    private final SGListeners.OnBindPhoneSucListener mListener;
    private ImageView mLogo;
    private ImageView mBackBtn;
    private EditText mPhoneEdit;
    private EditText mCodeEdit;
    private TextView mGetCodeBtn;
    private View mConfirmBtn;
    /**
     * Kept so goBack can cancel a running countdown; each get-code tap replaces it with a new
     * timer.
     */
    private CountDownTimer mTimer;
    /**
     * Non-null only while a bind request is pending. It blocks a second confirm tap and is cleared
     * when the bind result arrives.
     */
    private SGProgressDialog mProgressDialog;

    public static SGBindingPhoneDialog getInstance(Activity activity, SGListeners.OnBindPhoneSucListener listener) {
        return new SGBindingPhoneDialog(activity, listener);
    }

    public SGBindingPhoneDialog(Activity activity, SGListeners.OnBindPhoneSucListener listener) {
        super(activity);
        mListener = listener;
    }

    @Override
    protected View bindLayout(LayoutInflater inflater, Bundle savedInstanceState) {
        getWindow().setWindowAnimations(SGR.style.sg_dialogWindowAnim);
        return inflater.inflate(SGR.layout.sg_bindingphone, null);
    }

    @Override
    protected void initView(View view) {
        setOnOutSideListener();
        setCanceledOnTouchOutside(false);
        mLogo = view.findViewById(SGR.id.sg_dialog_title_bar_button);
        mBackBtn = view.findViewById(SGR.id.sg_dialog_title_bar_button_left);
        mBackBtn.setVisibility(View.VISIBLE);
        mBackBtn.setOnClickListener(this);
        mPhoneEdit = view.findViewById(SGR.id.sg_bindingphone_phone_edit);
        mCodeEdit = view.findViewById(SGR.id.sg_bindingphone_code_edit);
        mGetCodeBtn = view.findViewById(SGR.id.sg_bindingphone_code_btn);
        mConfirmBtn = view.findViewById(SGR.id.sg_bindingphone_phone_Btn);
        mGetCodeBtn.setOnClickListener(this);
        mConfirmBtn.setOnClickListener(this);
    }

    @Override
    protected void update(View view) {
        Util.setLogo(getActivity(), mLogo, view, "绑定手机");
    }

    @Override
    public void onClick(View v) {
        if (v == mBackBtn) {
            goBack();
            return;
        }
        // The phone checks run before either button is handled, so both getting a code and
        // confirming need a valid number.
        String phone = mPhoneEdit.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.toastShow(getActivity(), "手机号码不能为空");
        } else if (!PhoneFormatCheckUtils.isPhoneLegal(phone)) {
            ToastUtils.toastShow(getActivity(), "手机号码格式错误");
        } else if (v == mGetCodeBtn) {
            // The lockout starts before the request is sent and runs its full minute even if the
            // request fails.
            startCountDown();
            request(FLAG_BIND_PHONE_CODE, phone, "");
        } else if (v == mConfirmBtn) {
            String code = mCodeEdit.getText().toString().trim();
            if (TextUtils.isEmpty(code)) {
                ToastUtils.toastShow(getActivity(), "验证码不能为空");
            } else if (mProgressDialog == null) {
                mProgressDialog = new SGProgressDialog(getActivity(), android.R.style.Theme_Dialog, "正在绑定手机，请稍后...");
                mProgressDialog.setCancelable(false);
                mProgressDialog.show();
                request(FLAG_BIND_PHONE, phone, code);
            }
        }
    }

    private void startCountDown() {
        mGetCodeBtn.setEnabled(false);
        mTimer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division floors the remaining time; for example, 45500 ms left shows 45.
                mGetCodeBtn.setText((millisUntilFinished / 1000) + "秒后重试");
            }

            @Override
            public void onFinish() {
                mGetCodeBtn.setEnabled(true);
                mGetCodeBtn.setText("获取验证码");
            }
        }.start();
    }

    /**
     * Runs the network call off the UI thread. The flag alone decides which SGLoginControl call is
     * made, and the code is an empty string for the code request.
     */
    private void request(final String flag, final String phone, final String code) {
        ZentaVoThreadManager.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                if (FLAG_BIND_PHONE_CODE.equals(flag)) {
                    SGLoginControl.getInstance().getBindPhoneCode(getActivity(), phone, flag, SGBindingPhoneDialog.this);
                } else {
                    SGLoginControl.getInstance().bindPhone(getActivity(), phone, code, flag, SGBindingPhoneDialog.this);
                }
            }
        });
    }

    @Override
    public void onSGRequestFinished(String flag, Object result) {
        // Only bind requests own a progress dialog, so a code result leaves a pending bind's
        // dialog in place.
        if (FLAG_BIND_PHONE.equals(flag) && mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
        CommenHttpResult res = (CommenHttpResult) result;
        // A null result is treated as a network failure, and a non-zero code shows the server's
        // message.
        if (res == null) {
            ToastUtils.toastShow(getActivity(), SGR.string.sg_network_error);
        } else if (res.getCode() != 0) {
            ToastUtils.toastShow(getActivity(), res.getMsg());
        } else if (FLAG_BIND_PHONE_CODE.equals(flag)) {
            ToastUtils.toastShow(getActivity(), "验证码已发送");
        } else {
            ToastUtils.toastShow(getActivity(), "绑定成功");
            // The listener is told before goBack, so it sees the success before it is shown again.
            mListener.onBindPhoneSucListener();
            goBack();
        }
    }

    /**
     * 关闭本窗口并重新显示打开它的个人中心
     */
    private void goBack() {
        // Cancelling first stops later onTick calls from updating a button on a dismissed window.
        if (mTimer != null) {
            mTimer.cancel();
        }
        dismiss();
        if (mListener instanceof Dialog) {
            ((Dialog) mListener).show();
        }
    }
}
