/*
 * Binds a phone number in two steps. The get-code button starts a 60-second countdown and requests
 * an SMS code; the confirm button sends the phone and the code. Both requests run on
 * ZentaVoThreadManager's pool through SGLoginControl, which answers in onSGRequestFinished with a
 * CommenHttpResult or null, and the flag tells the two answers apart. mProgressDialog doubles as
 * the in-flight marker for the bind request, and mTimer is cancelled when the view is destroyed.
 */
package com.zentavo.mobile.dialog.personal.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.zentavo.mobile.SGListeners;
import com.zentavo.mobile.SGLoginControl;
import com.zentavo.mobile.base.SGR;
import com.zentavo.mobile.custom.SGProgressDialog;
import com.zentavo.mobile.utils.PhoneFormatCheckUtils;
import com.zentavo.mobile.utils.ToastUtils;
import com.zentavo.mobile.utils.ZentaVoThreadManager;
import com.zentavo.sdk.net.SGRequestCallback;
import com.zentavo.sdk.net.model.CommenHttpResult;

/**
 * 个人中心：绑定手机（先取验证码，再提交手机号和验证码）
 */
public class BinddingPhoneFragment extends Fragment implements View.OnClickListener, SGRequestCallback {

    private static final String FLAG_BIND_PHONE_CODE = "flagBindPhoneCode";
    private static final String FLAG_BIND_PHONE = "flagBindPhone";

    private final SGListeners.OnBindPhoneSucListener mListener;
    private EditText mPhoneEdit;
    private EditText mCodeEdit;
    private TextView mGetCodeBtn;
    private View mConfirmBtn;
    private Activity mActivity;
    private CountDownTimer mTimer;
    private SGProgressDialog mProgressDialog;

    /**
     * A fragment built through this constructor reports a successful bind to no listener.
     */
    public BinddingPhoneFragment() {
        this(null);
    }

    public BinddingPhoneFragment(SGListeners.OnBindPhoneSucListener listener) {
        mListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(SGR.layout.sg_personal_bindingphone, container, false);
        mPhoneEdit = view.findViewById(SGR.id.sg_bindingphone_phone_edit);
        mCodeEdit = view.findViewById(SGR.id.sg_bindingphone_code_edit);
        mGetCodeBtn = view.findViewById(SGR.id.sg_bindingphone_code_btn);
        mConfirmBtn = view.findViewById(SGR.id.sg_bindingphone_phone_Btn);
        mGetCodeBtn.setOnClickListener(this);
        mConfirmBtn.setOnClickListener(this);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    @Override
    public void onClick(View v) {
        // Refreshed on every click, and used for the toasts and for the background request.
        mActivity = getActivity();
        String phone = mPhoneEdit.getText().toString().trim();
        // The phone checks come first for both buttons, so confirming with an empty or malformed
        // number shows the phone error even when a code was entered.
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.toastShow(mActivity, "手机号码不能为空");
        } else if (!PhoneFormatCheckUtils.isPhoneLegal(phone)) {
            ToastUtils.toastShow(mActivity, "手机号码格式错误");
        } else if (v == mGetCodeBtn) {
            // The countdown starts before the request is sent, so the button stays disabled for
            // the full 60 s whatever the answer is.
            startCountDown();
            request(FLAG_BIND_PHONE_CODE, phone, "");
        } else if (v == mConfirmBtn) {
            String code = mCodeEdit.getText().toString().trim();
            if (TextUtils.isEmpty(code)) {
                ToastUtils.toastShow(mActivity, "验证码不能为空");
            } else if (mProgressDialog == null) {
                mProgressDialog = new SGProgressDialog(mActivity, android.R.style.Theme_Dialog, "正在绑定手机，请稍后...");
                mProgressDialog.setCancelable(false);
                mProgressDialog.show();
                request(FLAG_BIND_PHONE, phone, code);
            }
        }
    }

    private void startCountDown() {
        mGetCodeBtn.setEnabled(false);
        // 60000 ms in total with one tick every 1000 ms. Integer division turns, for example,
        // 42,700 ms left into 42秒后重试.
        mTimer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                mGetCodeBtn.setText((millisUntilFinished / 1000) + "秒后重试");
            }

            @Override
            public void onFinish() {
                mGetCodeBtn.setEnabled(true);
                mGetCodeBtn.setText("获取验证码");
            }
        }.start();
    }

    private void request(final String flag, final String phone, final String code) {
        // Captured now, so the background call uses the activity from the click.
        final Activity activity = mActivity;
        ZentaVoThreadManager.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                if (FLAG_BIND_PHONE_CODE.equals(flag)) {
                    SGLoginControl.getInstance().getBindPhoneCode(activity, phone, flag, BinddingPhoneFragment.this);
                } else {
                    SGLoginControl.getInstance().bindPhone(activity, phone, code, flag, BinddingPhoneFragment.this);
                }
            }
        });
    }

    @Override
    public void onSGRequestFinished(String flag, Object result) {
        // Only the bind request shows a progress dialog, so the answer to the code request leaves
        // it alone.
        if (FLAG_BIND_PHONE.equals(flag) && mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
        // Both requests deliver either a CommenHttpResult or null, so this cast holds.
        CommenHttpResult res = (CommenHttpResult) result;
        if (res == null) {
            ToastUtils.toastShow(mActivity, SGR.string.sg_network_error);
        } else if (res.getCode() != 0) {
            ToastUtils.toastShow(mActivity, res.getMsg());
        } else if (FLAG_BIND_PHONE_CODE.equals(flag)) {
            ToastUtils.toastShow(mActivity, "验证码已发送");
        } else {
            if (mTimer != null) {
                // onFinish is called directly so the button is re-enabled and relabelled at once.
                // cancel then stops the remaining ticks from overwriting that text.
                mTimer.onFinish();
                mTimer.cancel();
            }
            mPhoneEdit.setText("");
            mCodeEdit.setText("");
            ToastUtils.toastShow(mActivity, "绑定成功");
            if (mListener != null) {
                mListener.onBindPhoneSucListener();
            }
        }
    }
}
