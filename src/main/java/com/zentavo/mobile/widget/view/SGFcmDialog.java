/*
 * Collects a real name and an 18-character ID number, checks the ID's format and check character
 * locally, then submits both on the shared executor. One instance is kept per activity:
 * getInstance reuses it for the same activity, builds a new one otherwise, and always swaps in the
 * latest listener. isSubmitting blocks repeat submissions until the result, which is handled on
 * the UI thread. Success clears the fields, closes the window, then notifies the listener and the
 * game's registered callback.
 */
package com.zentavo.mobile.widget.view;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.zentavo.game.sdk.SGSDKCallBack;
import com.zentavo.game.sdk.connect.SGConnectSDK;
import com.zentavo.mobile.SGListeners;
import com.zentavo.mobile.SGLoginControl;
import com.zentavo.mobile.base.SGR;
import com.zentavo.mobile.custom.CustProgressDialog;
import com.zentavo.mobile.log.SGLog;
import com.zentavo.mobile.utils.ToastUtils;
import com.zentavo.mobile.utils.ZentaVoThreadManager;
import com.zentavo.sdk.net.SGRequestCallback;
import com.zentavo.sdk.net.model.CommenHttpResult;

/**
 * 实名认证：姓名 + 身份证号提交到 trueName，成功后通知监听者并回调游戏 onRealNameResult。
 */
public class SGFcmDialog extends Dialog implements View.OnClickListener, SGRequestCallback {
    /**
     * One weight for each of the first 17 digits, in position order. Their weighted sum mod 11
     * indexes ID_CHECK_CODES.
     */
    private static final int[] ID_WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    /**
     * The expected check character for each remainder from 0 to 10; index 2 is X.
     */
    private static final String ID_CHECK_CODES = "10X98765432";
    /**
     * The cached dialog, replaced whenever a different activity asks for one.
     */
    private static SGFcmDialog instance;

    private final Activity mActivity;
    private SGListeners.OnFcmSucListener mListener;
    private final EditText mNameEdit;
    private final EditText mIdCardEdit;
    private CustProgressDialog mProgressDialog;
    private boolean isSubmitting = false;

    public static SGFcmDialog getInstance(Activity activity, SGListeners.OnFcmSucListener listener) {
        if (instance == null || instance.mActivity != activity) {
            instance = new SGFcmDialog(activity);
        }
        // Assigned on every call, so a reused dialog reports only to the newest caller.
        instance.mListener = listener;
        return instance;
    }

    private SGFcmDialog(Activity activity) {
        super(activity, SGR.style.sg_LoginDialog);
        mActivity = activity;
        setCanceledOnTouchOutside(false);
        View view = LayoutInflater.from(activity).inflate(SGR.layout.sg_fcm, null);
        mNameEdit = view.findViewById(SGR.id.sg_realname_edit);
        mIdCardEdit = view.findViewById(SGR.id.sg_idCard);
        view.findViewById(SGR.id.sg_fcm_confirm_btn).setOnClickListener(this);
        view.findViewById(SGR.id.sg_dialog_title_bar_button_left).setOnClickListener(this);
        setContentView(view);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == SGR.id.sg_dialog_title_bar_button_left) {
            goBack();
            return;
        }
        final String name = mNameEdit.getText().toString().trim();
        final String idCard = mIdCardEdit.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            ToastUtils.toastShow(mActivity, "请输入真实姓名");
        } else if (TextUtils.isEmpty(idCard)) {
            ToastUtils.toastShow(mActivity, "请输入身份证号码");
        } else if (!isIdCardLegal(idCard)) {
            ToastUtils.toastShow(mActivity, "身份证号码格式错误");
        } else if (!isSubmitting) {
            // Set before the request is queued, so further taps do nothing until
            // onSGRequestFinished resets it.
            isSubmitting = true;
            mProgressDialog = new CustProgressDialog(mActivity, SGR.style.sg_LoginDialog, mActivity.getString(SGR.string.sg_progress_wait));
            mProgressDialog.show();
            ZentaVoThreadManager.THREAD_POOL_EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    SGLoginControl.getInstance().trueName(mActivity, name, idCard, "flagTrueName", SGFcmDialog.this);
                }
            });
        }
    }

    /**
     * 关闭本窗口；从个人中心打开时重新显示个人中心
     */
    private void goBack() {
        dismiss();
        if (mListener instanceof Dialog) {
            ((Dialog) mListener).show();
        }
    }

    /**
     * 18位身份证：17位数字 + 校验位（数字或X），校验位按 GB 11643 计算。
     */
    private static boolean isIdCardLegal(String idCard) {
        // The regex requires exactly 17 digits followed by a digit or X/x. A 15-digit ID, or input
        // containing spaces or letters, fails before the checksum.
        if (!idCard.matches("\\d{17}[\\dXx]")) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (idCard.charAt(i) - '0') * ID_WEIGHTS[i];
        }
        // For example, a weighted sum of 134 gives 134 % 11 = 2, so the last character must be X;
        // a lowercase x also passes because of toUpperCase.
        return Character.toUpperCase(idCard.charAt(17)) == ID_CHECK_CODES.charAt(sum % 11);
    }

    @Override
    public void onSGRequestFinished(String flag, final Object result) {
        // runOnUiThread lets this handle a result from any thread; when already on the UI thread,
        // it runs at once.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Reset on every outcome, so a failure allows a retry.
                isSubmitting = false;
                if (mProgressDialog != null) {
                    mProgressDialog.dismiss();
                    mProgressDialog = null;
                }
                CommenHttpResult res = (CommenHttpResult) result;
                if (res == null) {
                    ToastUtils.toastShow(mActivity, SGR.string.sg_network_error);
                } else if (res.getCode() == 0) {
                    SGLog.i("实名认证成功");
                    ToastUtils.toastShow(mActivity, "实名认证成功");
                    mNameEdit.setText("");
                    mIdCardEdit.setText("");
                    // goBack runs before the listener, so a listener that is a Dialog is already
                    // shown again when it is notified.
                    goBack();
                    if (mListener != null) {
                        mListener.onFcmSucListener();
                    }
                    SGSDKCallBack callBack = SGConnectSDK.getInstance().getCallBackListener();
                    if (callBack != null) {
                        callBack.onRealNameResult();
                    }
                } else {
                    ToastUtils.toastShow(mActivity, res.getMsg());
                }
            }
        });
    }
}
