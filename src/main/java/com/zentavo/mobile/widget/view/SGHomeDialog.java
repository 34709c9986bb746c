/*
 * Shows a personal-center dialog for the logged-in account, with rows for changing the password,
 * binding a phone, the Fcm check, vouchers and logout. getInstance keeps one dialog per activity.
 * initView binds the views and routes their clicks to onClick, and onAttachedToWindow and update
 * fill them from SGBaseInfo.gSessionObj. The isBack flag decides whether dismiss re-shows the
 * red-packet dialog passed in. Closing, going back or touching outside leave it true, while
 * opening another dialog, showing the bind reminder or logging out set it false before dismissing.
 * Child dialogs report success through the two listener methods, which update the status rows in
 * place.
 */
package com.zentavo.mobile.widget.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zentavo.mobile.SGAPI;
import com.zentavo.mobile.SGListeners;
import com.zentavo.mobile.ZentaVoCallBackListener;
import com.zentavo.mobile.base.SGR;
import com.zentavo.mobile.base.SGSmallDialog;
import com.zentavo.mobile.custom.SGProgressDialog;
import com.zentavo.mobile.dialog.SGFloatMenuDialog;
import com.zentavo.mobile.dialog.SGHongbaoDialog;
import com.zentavo.mobile.dialog.SGVoucherDialog;
import com.zentavo.mobile.dialog.common.SGTipDialog;
import com.zentavo.mobile.floatView.SGNewFloatView;
import com.zentavo.mobile.log.SGLog;
import com.zentavo.mobile.status.SGBaseInfo;
import com.zentavo.mobile.utils.ImageUtils;
import com.zentavo.mobile.utils.ToastUtils;
import com.zentavo.mobile.utils.Util;
import com.zentavo.sdk.net.service.BaseService;

import java.util.Date;

/**
 * Implements both success listeners so the bind-phone and Fcm dialogs, which receive this object,
 * can refresh its status rows.
 */
public class SGHomeDialog extends SGSmallDialog implements SGListeners.OnBindPhoneSucListener, SGListeners.OnFcmSucListener {
    private TextView mAccountText;
    private ImageView mCloseBtn, mBackBtn, mLogo;
    private LinearLayout mChangePwdLayout, mBindPhoneLayout, mFcmLayout;
    private Button mLogoutBtn;
    private TextView mbindPhoenStatus,mFcmStatus,myVoucherText;
    /**
     * Shared across calls and replaced whenever getInstance is given a different activity.
     */
    private static SGHomeDialog instance;

    /**
     * Stores the red-packet dialog that dismiss may re-show; it may be null, and then dismiss
     * shows nothing.
     */
    public SGHomeDialog(Activity activity,SGHongbaoDialog mHongbaoDialog){
        super(activity);
        this.sHongbaoDialog=mHongbaoDialog;
    }

    /**
     * The first call, or a call with a different activity, creates the dialog. Later calls with the
     * same activity return that same object and ignore their red-packet argument.
     */
    public static SGHomeDialog getInstance(Activity activity, SGHongbaoDialog mHongbaoDialog){
        if (instance==null || instance.getActivity()!=activity){
            instance=new SGHomeDialog(activity,mHongbaoDialog);
        }
        return instance;
    }

    /**
     * True means the next dismiss re-shows sHongbaoDialog; paths that hand over to another dialog
     * set it false first so the red packet does not appear on top.
     */
    private boolean isBack = true;

    private SGHongbaoDialog sHongbaoDialog;
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            if (message.what == SGTipDialog.WHAT_CONFIRM) {
                SGBindingPhoneDialog.getInstance(getActivity(), SGHomeDialog.this).show();
            }
            return false;
        }
    });

    @Override
    public View bindLayout(LayoutInflater inflater, Bundle savedInstanceState) {
        View view = inflater.inflate(SGR.layout.sg_homepage, null);
        SGLog.i("onCreateView");
        return view;
    }

    /**
     * All clickable views use this as their listener, so every tap ends in onClick. The voucher
     * entry is visible only when the stored int "switchMyCoupon" equals 1; any other value hides
     * it.
     */
    protected void initView(View view) {
        SGLog.i("oooooooo");
        mLogo = (ImageView) view.findViewById(SGR.id.sg_dialog_title_bar_button);
        mBackBtn = (ImageView) view.findViewById(SGR.id.sg_dialog_title_bar_button_left);
        mCloseBtn = (ImageView) view.findViewById(SGR.id.sg_dialog_title_bar_button_right);
        mLogoutBtn = (Button) view.findViewById(SGR.id.sg_logout_account);
        mBackBtn.setVisibility(View.VISIBLE);
        mBackBtn.setOnClickListener(this);
        mAccountText = (TextView) view.findViewById(SGR.id.sg_current_account);
        mChangePwdLayout = (LinearLayout) view.findViewById(SGR.id.sg_personal_center_changepwd_layout);
        mChangePwdLayout.setOnClickListener(this);
        mBindPhoneLayout = (LinearLayout) view.findViewById(SGR.id.sg_personal_center_changebindphone_layout);
        mBindPhoneLayout.setOnClickListener(this);
        mFcmLayout = (LinearLayout) view.findViewById(SGR.id.sg_personal_center_fcm_layout);
        mFcmLayout.setOnClickListener(this);
        mbindPhoenStatus= (TextView) view.findViewById(SGR.id.sg_personal_center_changebindphone_status);
        mFcmStatus= (TextView) view.findViewById(SGR.id.sg_personal_center_fcm_status);
        myVoucherText = (TextView) view.findViewById(SGR.id.text_my_voucher);
        mCloseBtn.setVisibility(View.VISIBLE);
        mCloseBtn.setOnClickListener(this);
        mLogoutBtn.setOnClickListener(this);
        myVoucherText.setOnClickListener(this);
        if (ImageUtils.getIntKeyForValue(getContext(), "switchMyCoupon") == 1) {
             myVoucherText.setVisibility(View.VISIBLE);
        } else {
             myVoucherText.setVisibility(View.GONE);
        }
    }


    /**
     * The URL is BaseService.ZENTAVO_DOMAIN plus the coupon path, with the common request
     * parameters appended as the query string.
     */
    private void myVoucher() {
        SGLog.i("我的优惠券");
        String params = Util.getCommonParams(getContext());
        String url = BaseService.ZENTAVO_DOMAIN+"/sdk/coupon/h5MyCoupon?" + params;
        SGVoucherDialog.getInstance(getActivity(),url,null).show();
    }

    /**
     * Refreshes the account name, the Fcm row, voucher visibility and the logo, but not the
     * bind-phone row. An age above 0 counts as verified and disables the row; 0 or less re-enables
     * it. Without a session it only toasts, yet still updates the voucher entry and logo.
     */
    public void update(View view) {
        if (SGBaseInfo.gSessionObj != null) {
            String myAccount = SGBaseInfo.gSessionObj.getUname();
            mAccountText.setText(myAccount);
            if (SGBaseInfo.gSessionObj.getAge() > 0) {
                mFcmStatus.setText("已认证");
                mFcmLayout.setClickable(false);
                mFcmLayout.setEnabled(false);
                mFcmLayout.setBackground(getActivity().getResources().getDrawable(SGR.drawable.sg_gray_bg_round_bang));
            } else {
                mFcmStatus.setText("（未认证）");
                mFcmLayout.setClickable(true);
                mFcmLayout.setEnabled(true);
                mFcmLayout.setBackground(getActivity().getResources().getDrawable(SGR.drawable.sg_white_bg_round));

            }
        } else {
            ToastUtils.toastShow(getActivity(), "请先登录");
        }
        SGLog.i("v2.1.1xxx");
        if (ImageUtils.getIntKeyForValue(getContext(), "switchMyCoupon") == 1) {
            myVoucherText.setVisibility(View.VISIBLE);
        } else {
            myVoucherText.setVisibility(View.GONE);
        }
        Util.setLogo(getActivity(),mLogo,view,"个人中心");
    }

    /**
     * Runs each time the dialog window is attached. With no session it returns early, leaving
     * earlier text in place.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (SGBaseInfo.gSessionObj == null) {
            return;
        }
        String myAccount = SGBaseInfo.gSessionObj.getUname();
        mAccountText.setText(myAccount + "");
        // Only "1" counts as bound; any other value takes the unbound branch, which may show the
        // daily reminder.
        if (SGBaseInfo.gSessionObj.getBindPhone().equals("1")) {
            mbindPhoenStatus.setText("已绑定");
            mBindPhoneLayout.setClickable(false);
            mBindPhoneLayout.setBackground(getActivity().getResources().getDrawable(SGR.drawable.sg_gray_bg_round_bang));
        } else {
            mbindPhoenStatus.setText("（未绑定）");
            mBindPhoneLayout.setClickable(true);
            mBindPhoneLayout.setBackground(getActivity().getResources().getDrawable(SGR.drawable.sg_white_bg_round));
            // The key includes the account name, so each account has its own reminder day. An
            // empty stored value is treated as never reminded.
            String lTime = ImageUtils.getStringKeyForValue(getActivity(), "zentavo_not_bind_last_time_" + myAccount);
            // day number since the epoch, so the reminder shows at most once a day
            String nTime = new Date().getTime() / (24 * 3600 * 1000) + "";
            if (!lTime.equals("")) {
                // Example: stored day 19700 and current day 19701 give 1 > 0, so 19701 is saved
                // and the reminder shows; a second open on day 19701 gives 0 and shows nothing.
                // Days follow UTC because they come from epoch milliseconds.
                if (Long.valueOf(nTime) - Long.valueOf(lTime) > 0) {
                    ImageUtils.setSharePreferences(getActivity(), "zentavo_not_bind_last_time_" + myAccount, nTime);
                    // dialog() also closes this dialog with isBack false, so the tip replaces it;
                    // confirming the tip reaches mHandler.
                    dialog(getActivity(), "您的账号尚未绑定手机，忘记密码或者被盗时将无法通过手机找回密码！", 0);
                }
            } else {
                ImageUtils.setSharePreferences(getActivity(), "zentavo_not_bind_last_time_" + myAccount, nTime);
                dialog(getActivity(), "您的账号尚未绑定手机，忘记密码或者被盗时将无法通过手机找回密码！", 0);
            }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A touch outside sets isBack true before onTouchOutside, so a dismiss that follows
        // re-shows the red packet.
        if (isOutOfBounds(getContext(), event)) {
            // 点击对话框外部
            isBack = true;
            onTouchOutside();

        }

        return super.onTouchEvent(event);
    }

    /**
     * Coordinates are relative to the window, so any touch more than the scaled touch slop beyond
     * the decor view counts as outside. Example: slop 16 and width 600 give x=616 inside and x=617
     * outside.
     */
    private boolean isOutOfBounds(Context context, MotionEvent event) {
        final int x = (int) event.getX();
        final int y = (int) event.getY();
        final int slop = ViewConfiguration.get(context).getScaledWindowTouchSlop();
        final View decorView = getWindow().getDecorView();
        return (x < -slop) || (y < -slop)
                || (x > (decorView.getWidth() + slop))
                || (y > (decorView.getHeight() + slop));
    }

    /**
     * Views are matched by identity. Close dismisses the static instance, while back dismisses
     * this object; both keep isBack true.
     */
    public void onClick(View v) {
        SGLog.i("onclick");
        if (v == myVoucherText) {
            myVoucher();
        } else if (v == mCloseBtn) {
            isBack = true;
            if (instance != null) instance.dismiss();
        } else if (v == mBackBtn) {
            isBack = true;
            dismiss();
        } else if (v == mLogoutBtn) {
            // The progress dialog stays up until the logout callback; showProgressDialog ignores a
            // second call while one is already showing.
            showProgressDialog(getActivity(), "正在切换账号，请稍后...");
            SGAPI.getInstance().logout(getActivity(), new ZentaVoCallBackListener.OnCallbackListener() {
                @Override
                public void callback(final int code) {
                    // The callback hides the progress dialog first, then moves the remaining work
                    // onto the UI thread.
                    hideProgressDialog(getActivity());
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Only LOGOUT_SUCCESS removes the floating view. Every code is forwarded
                            // to the login process listener.
                            if (code == ZentaVoCallBackListener.OnLoginProcessListener.LOGOUT_SUCCESS) {
                                SGNewFloatView.getInstance().onDestroyFloatView();
                            }
                            if (ZentaVoCallBackListener.mOnLoginProcessListener != null) {
                                ZentaVoCallBackListener.mOnLoginProcessListener.sendEmptyMessage(code);
                            }
                            // Clears the three stored login flags so later launches do not treat
                            // the account as still logged in.
                            ImageUtils.setSharePreferences(getActivity(), "SG_COM_PLATFORM_SUCCESS", false);
                            ImageUtils.setSharePreferences(getActivity(), "zentavo_login", false);
                            ImageUtils.setSharePreferences(getActivity(), "isFastReg", false);
                            // Set before dismiss so the red packet is not shown after logout.
                            isBack = false;
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dismiss();
                                }
                            });
                            // The float menu is closed only when getInstance returns a dialog.
                            if (SGFloatMenuDialog.getInstance(getActivity())!=null){
                                SGFloatMenuDialog.getInstance(getActivity()).dismiss();
                            }

                        }
                    });
                }
            });
        } else if (v == mChangePwdLayout) {
            // Only "0" blocks the change with a toast and keeps this dialog open; any other value
            // opens the change-password dialog.
            if (SGBaseInfo.gSessionObj.getBindPhone().equals("0")) {
                ToastUtils.toastShow(getActivity(), "请先绑定手机！");
            } else {
                isBack = false;
                SGChangePwdDialog.getInstance(getActivity(), SGHomeDialog.this).show();
                dismiss();
            }
        } else if (v == mBindPhoneLayout) {
            // The bind row is made unclickable once bound, so this branch is normally reached only
            // while unbound.
            isBack = false;
            SGBindingPhoneDialog.getInstance(getActivity(), this).show();
            dismiss();
        } else if (v == mFcmLayout) {
            isBack = false;
            SGFcmDialog.getInstance(getActivity(), this).show();
            dismiss();
        }
    }

    /**
     * Enabling cancel-on-touch-outside resets isBack to true; disabling leaves it as it was.
     */
    @Override
    public void setCanceledOnTouchOutside(boolean cancel) {
        super.setCanceledOnTouchOutside(cancel);
        if (cancel) isBack = true;
    }

    /**
     * Holds the single logout progress dialog; null means none is showing.
     */
    private SGProgressDialog loadingActivity = null;

    private void showProgressDialog(Activity activity, String message) {
        if (loadingActivity != null) {
            return;
        }
        // Made non-cancelable and not closable by touch, so only hideProgressDialog removes it.
        loadingActivity = new SGProgressDialog(activity, android.R.style.Theme_Dialog, message);
        loadingActivity.setCancelable(false);
        loadingActivity.setCanceledOnTouchOutside(false);
        loadingActivity.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
            }
        });
        loadingActivity.show();
    }

    private void hideProgressDialog(Activity activity) {
        if (loadingActivity == null) {
            return;
        }
        // The field is cleared after dismissing so the next logout creates a fresh dialog.
        loadingActivity.dismiss();
        loadingActivity = null;
    }

    @Override
    public void dismiss() {
        // runOnUiThread runs the check at once when already on the UI thread and posts it
        // otherwise, so callers must set isBack before calling dismiss.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (sHongbaoDialog != null && isBack) {
                    sHongbaoDialog.show();
                }
            }
        });
        super.dismiss();
    }

    private void dialog(Activity mContext, String msg, int type) {
        // The tip gets mHandler and this, and its confirm leads to the bind-phone dialog. This
        // dialog then closes with isBack false so the red packet stays hidden.
        new SGTipDialog(mContext, msg, mHandler, type, this).show();
        isBack = false;
        dismiss();

    }



    @Override
    public void onBindPhoneSucListener() {
        mbindPhoenStatus.setText("已绑定");
        mBindPhoneLayout.setClickable(false);
        mBindPhoneLayout.setBackground(getActivity().getResources().getDrawable(SGR.drawable.sg_gray_bg_round_bang));

    }

    @Override
    public void onFcmSucListener() {
        // The null check skips the update when the callback arrives before initView has bound
        // these views.
        if (mFcmLayout!=null&&mFcmStatus!=null){
            SGLog.i("已认证222");
            mFcmStatus.setText("已认证");
            mFcmLayout.setClickable(false);
            mFcmLayout.setEnabled(false);
            mFcmLayout.setBackground(getActivity().getResources().getDrawable(SGR.drawable.sg_gray_bg_round_bang));
        }

    }
}
