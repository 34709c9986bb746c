/*
 * Account login and registration window, kept as one static instance per activity. The constructor
 * inflates both the login and register layouts, wires their clicks to onClick and opens the login
 * page. Switching pages swaps the content view between these two held views, so field text
 * survives the switch. Remembered accounts are read from the loginAccounts preference to prefill
 * the fields and to fill the history list. Login input is checked and then passed, throttled, to
 * SGControlCenter. Registration runs on the thread pool through SGLoginControl behind a progress
 * dialog, and its result is handled on the UI thread.
 */
package com.zentavo.mobile.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zentavo.mobile.SGChannelAPI;
import com.zentavo.mobile.SGControlCenter;
import com.zentavo.mobile.SGListeners;
import com.zentavo.mobile.SGLoginControl;
import com.zentavo.mobile.base.SGR;
import com.zentavo.mobile.custom.CustProgressDialog;
import com.zentavo.mobile.log.SGLog;
import com.zentavo.mobile.utils.ImageUtils;
import com.zentavo.mobile.utils.PhoneFormatCheckUtils;
import com.zentavo.mobile.utils.ToastUtils;
import com.zentavo.mobile.utils.Util;
import com.zentavo.mobile.utils.ZentaVoThreadManager;
import com.zentavo.mobile.widget.view.SGRegisterAgreementDialog;
import com.zentavo.sdk.net.SGRequestCallback;
import com.zentavo.sdk.net.model.CommenHttpResult;

import java.util.ArrayList;
import java.util.List;

/**
 * 账号登录 / 注册窗口。登录结果经 SGLoginControl 回到 OnLoginProcessListener，成功后由 SGConnectSDK 隐藏本窗口。
 */
public class SGLoginDialog extends Dialog implements View.OnClickListener {
    /**
     * Replaced whenever getInstance is called with a different activity.
     */
    private static SGLoginDialog instance;
    /**
     * Value returned by Util.throttleFunction and passed back on the next call; it is static, so
     * it carries across instances.
     */
    private static long loginTime = 0;

    private final Activity mActivity;
    /**
     * Controls the login page's back button; set by getInstance(activity, isBack) and applied
     * again by loginAccountView.
     */
    private boolean isBack;
    /**
     * Blocks a second registration while one is pending; registerResult clears it on the UI
     * thread.
     */
    private boolean isRegistering = false;
    private CustProgressDialog mProgressDialog;

    private final View mLoginView;
    private final View mRegisterView;
    private final EditText mAccountEdit;
    private final EditText mPasswordEdit;
    private final TextView mMoreText;
    private final LinearLayout mHistoryLayout;
    private final TextView mShowPwdText;
    private final TextView mLoginBackText;
    private final EditText mRegAccountEdit;
    private final EditText mRegPasswordEdit;
    private final TextView mRegShowPwdText;
    private final CheckBox mAgreementBox;

    public static SGLoginDialog getInstance(Activity activity) {
        if (instance == null || instance.mActivity != activity) {
            instance = new SGLoginDialog(activity);
        }
        return instance;
    }

    /**
     * Applies the flag to an existing instance too, so a later getInstance(activity) without the
     * flag keeps the last value.
     */
    public static SGLoginDialog getInstance(Activity activity, boolean isBack) {
        SGLoginDialog dialog = getInstance(activity);
        dialog.isBack = isBack;
        dialog.mLoginBackText.setVisibility(isBack ? View.VISIBLE : View.GONE);
        return dialog;
    }

    private SGLoginDialog(Activity activity) {
        super(activity, SGR.style.sg_LoginDialog);
        mActivity = activity;
        // Neither the back key nor an outside touch closes the window; only its own buttons leave
        // it.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        LayoutInflater inflater = LayoutInflater.from(activity);

        mLoginView = inflater.inflate(SGR.layout.sg_login, null);
        mAccountEdit = mLoginView.findViewById(SGR.id.sg_account_login_account);
        mPasswordEdit = mLoginView.findViewById(SGR.id.sg_account_login_password);
        mMoreText = mLoginView.findViewById(SGR.id.sg_account_login_more);
        mHistoryLayout = mLoginView.findViewById(SGR.id.sg_history_account);
        mShowPwdText = mLoginView.findViewById(SGR.id.img_hide_pwd);
        // The register page's title-bar left button has this same id, so onClick compares this
        // button by reference, and that check runs before the id check.
        mLoginBackText = mLoginView.findViewById(SGR.id.sg_dialog_title_bar_button_left);
        mMoreText.setOnClickListener(this);
        mShowPwdText.setOnClickListener(this);
        mLoginBackText.setOnClickListener(this);
        mLoginView.findViewById(SGR.id.sg_account_login_log).setOnClickListener(this);
        mLoginView.findViewById(SGR.id.sg_account_login_reg).setOnClickListener(this);
        mLoginView.findViewById(SGR.id.sg_login_forget_password).setOnClickListener(this);

        mRegisterView = inflater.inflate(SGR.layout.sg_register, null);
        mRegAccountEdit = mRegisterView.findViewById(SGR.id.sg_account_register_account_dialog);
        mRegPasswordEdit = mRegisterView.findViewById(SGR.id.sg_account_register_password_dialog);
        mRegShowPwdText = mRegisterView.findViewById(SGR.id.sg_account_register_show_password);
        mAgreementBox = mRegisterView.findViewById(SGR.id.sg_cbox_register_agreement);
        mRegShowPwdText.setOnClickListener(this);
        mRegisterView.findViewById(SGR.id.sg_dialog_title_bar_button_left).setOnClickListener(this);
        mRegisterView.findViewById(SGR.id.sg_account_register_log_dialog).setOnClickListener(this);
        mRegisterView.findViewById(SGR.id.sg_tv_register_agreement).setOnClickListener(this);
        mRegisterView.findViewById(SGR.id.sg_tv_register_private).setOnClickListener(this);

        loginAccountView();
        // setContentView drops the layouts' own 320dp width, so the floating window gets it here
        getWindow().setLayout(ImageUtils.dip2px(mActivity, 320), ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * 切到账号登录页。空着的账号栏填上次登录的账号，空着的密码栏填记住的该账号密码（找回密码后填入的新密码保留）。
     */
    public void loginAccountView() {
        setContentView(mLoginView);
        mLoginBackText.setVisibility(isBack ? View.VISIBLE : View.GONE);
        mHistoryLayout.setVisibility(View.GONE);
        List<String[]> accounts = getAccounts();
        mMoreText.setVisibility(accounts.isEmpty() ? View.GONE : View.VISIBLE);
        // Text already in the account box is kept, and the password lookup uses it. Example: with
        // an empty box, an empty loginUserName and accounts [a,1],[b,2], the box gets "a" and the
        // password "1".
        String userName = mAccountEdit.getText().toString();
        if (TextUtils.isEmpty(userName)) {
            userName = ImageUtils.getStringKeyForValue(mActivity, "loginUserName");
            if (TextUtils.isEmpty(userName) && !accounts.isEmpty()) {
                userName = accounts.get(0)[0];
            }
            // A null preference and no remembered accounts leave the box empty.
            mAccountEdit.setText(userName == null ? "" : userName);
        }
        // The password is filled only when its box is empty and a remembered user name matches
        // exactly; otherwise it stays empty.
        if (mPasswordEdit.length() == 0) {
            for (String[] account : accounts) {
                if (account[0].equals(userName)) {
                    mPasswordEdit.setText(account[1]);
                    break;
                }
            }
        }
    }

    private void registerView() {
        // The register fields are cleared each time this page opens.
        setContentView(mRegisterView);
        mRegAccountEdit.setText("");
        mRegPasswordEdit.setText("");
    }

    /**
     * 记住的账号，pref loginAccounts 形如 "uname@pwd#uname@pwd#"（最多3个，由 SGConnectSDK 写入）。
     */
    private List<String[]> getAccounts() {
        // Example: "u1@p1#u2@p2#" gives [u1,p1] and [u2,p2], and the empty piece after the
        // trailing # is skipped. An entry with no @ gets an empty password. The split is at the
        // first @, so a password may contain @ but a user name can't.
        List<String[]> list = new ArrayList<>();
        String accountStr = ImageUtils.getStringKeyForValue(mActivity, "loginAccounts");
        if (TextUtils.isEmpty(accountStr)) {
            return list;
        }
        for (String account : accountStr.split("#")) {
            if (TextUtils.isEmpty(account)) {
                continue;
            }
            int index = account.indexOf("@");
            if (index < 0) {
                list.add(new String[]{account, ""});
            } else {
                list.add(new String[]{account.substring(0, index), account.substring(index + 1)});
            }
        }
        return list;
    }

    private void showHistory() {
        // Works as a toggle, so a second tap on "more" hides the list.
        if (mHistoryLayout.getVisibility() == View.VISIBLE) {
            mHistoryLayout.setVisibility(View.GONE);
            return;
        }
        // Rebuilt from the preference on each open, so newly remembered accounts appear.
        mHistoryLayout.removeAllViews();
        for (final String[] account : getAccounts()) {
            TextView item = new TextView(mActivity);
            item.setText(account[0]);
            item.setTextSize(15);
            item.setTextColor(0xFF333333);
            int padding = ImageUtils.dip2px(mActivity, 8);
            item.setPadding(padding, padding, padding, padding);
            // Picking an entry fills both fields and closes the list.
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mAccountEdit.setText(account[0]);
                    mPasswordEdit.setText(account[1]);
                    mHistoryLayout.setVisibility(View.GONE);
                }
            });
            mHistoryLayout.addView(item);
        }
        mHistoryLayout.setVisibility(View.VISIBLE);
    }

    private void togglePassword(EditText editText, TextView toggle) {
        // Compares the whole input type with plain text password. Any other value, such as visible
        // password, switches back to hidden, so the first tap on a hidden field shows the text and
        // labels the toggle "隐藏".
        if (editText.getInputType() == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)) {
            editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            toggle.setText("隐藏");
        } else {
            editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            toggle.setText("显示");
        }
        // Puts the cursor at the end of the text after the type change.
        editText.setSelection(editText.length());
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == SGR.id.sg_account_login_log) {
            doLogin();
        } else if (id == SGR.id.sg_account_login_more) {
            showHistory();
        } else if (view == mShowPwdText) {
            togglePassword(mPasswordEdit, mShowPwdText);
        } else if (view == mRegShowPwdText) {
            togglePassword(mRegPasswordEdit, mRegShowPwdText);
        } else if (id == SGR.id.sg_account_login_reg) {
            registerView();
        } else if (id == SGR.id.sg_login_forget_password) {
            // Hidden rather than dismissed, so the same instance, with its fields, can be shown
            // again. The reset-password callback writes the zentavo_password preference into the
            // password box.
            hide();
            new SGSetPwdDialog(mActivity, new SGListeners.OnChangePwdUsePhoneListener() {
                @Override
                public void onChangePwdUsePhoneListener() {
                    // Only the password changes; the account box keeps its text.
                    mPasswordEdit.setText(ImageUtils.getStringKeyForValue(mActivity, "zentavo_password"));
                }
            }).show();
        } else if (view == mLoginBackText) {
            // 从一键登录页进来的（isBack），返回一键登录
            hide();
            SGChannelAPI.getInstance().fastPhoneLogin(mActivity);
        } else if (id == SGR.id.sg_dialog_title_bar_button_left) {
            loginAccountView();
        } else if (id == SGR.id.sg_account_register_log_dialog) {
            doRegister();
        } else if (id == SGR.id.sg_tv_register_agreement) {
            new SGRegisterAgreementDialog(mActivity, 0, "normal", "SGLoginDialog").show();
        } else if (id == SGR.id.sg_tv_register_private) {
            new SGRegisterAgreementDialog(mActivity, 1, "normal", "SGLoginDialog").show();
        }
    }

    private void doLogin() {
        // Both values are trimmed, so spaces around the password are dropped before login.
        final String account = mAccountEdit.getText().toString().trim();
        final String password = mPasswordEdit.getText().toString().trim();
        if (TextUtils.isEmpty(account)) {
            ToastUtils.toastShow(mActivity, SGR.string.sg_sgAcount_check);
        } else if (TextUtils.isEmpty(password)) {
            ToastUtils.toastShow(mActivity, SGR.string.sg_password_null);
        } else if (account.matches("\\d{11}") && !PhoneFormatCheckUtils.isPhoneLegal(account)) {
            // 账号栏也可填手机号
            ToastUtils.toastShow(mActivity, SGR.string.sg_error_input_phone);
        } else {
            // Util.throttleFunction receives the previous loginTime with the runnable, and its
            // return value is stored for the next tap.
            loginTime = Util.throttleFunction("账号登录", loginTime, 3, new Runnable() {
                @Override
                public void run() {
                    SGLog.i("账号登录：" + account);
                    SGControlCenter.getInstance().doAccountLogin(mActivity, account, password);
                }
            });
        }
    }

    private void doRegister() {
        final String account = mRegAccountEdit.getText().toString().trim();
        final String password = mRegPasswordEdit.getText().toString().trim();
        if (TextUtils.isEmpty(account)) {
            ToastUtils.toastShow(mActivity, SGR.string.sg_sgAcount_check);
        } else if (TextUtils.isEmpty(password)) {
            ToastUtils.toastShow(mActivity, SGR.string.sg_password_null);
        } else if (password.length() < 6) {
            ToastUtils.toastShow(mActivity, "密码不能小于6个字符");
        } else if (!mAgreementBox.isChecked()) {
            ToastUtils.toastShow(mActivity, "请阅读并同意用户协议");
        } else if (!isRegistering) {
            isRegistering = true;
            // A new dialog built directly, not the shared CustProgressDialog instance.
            mProgressDialog = new CustProgressDialog(mActivity, SGR.style.sg_LoginDialog, mActivity.getString(SGR.string.sg_is_registering));
            mProgressDialog.show();
            ZentaVoThreadManager.THREAD_POOL_EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    // The callback can arrive off the UI thread, so registerResult moves its UI
                    // work onto it.
                    SGLoginControl.getInstance().doRegister(mActivity, account, password, "flagRegister", new SGRequestCallback() {
                        @Override
                        public void onSGRequestFinished(String flag, Object result) {
                            registerResult((CommenHttpResult) result, account, password);
                        }
                    });
                }
            });
        }
    }

    /**
     * The UI work resets the flag, closes the progress dialog and shows the outcome. A null result
     * means a network error. Code 0 switches straight to the login page and fills in the new
     * account and password; any other code shows the server message.
     */
    private void registerResult(final CommenHttpResult res, final String account, final String password) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                isRegistering = false;
                if (mProgressDialog != null) {
                    mProgressDialog.dismiss();
                    mProgressDialog = null;
                }
                if (res == null) {
                    ToastUtils.toastShow(mActivity, SGR.string.sg_network_error);
                } else if (res.getCode() == 0) {
                    ToastUtils.toastShow(mActivity, SGR.string.sg_register_success);
                    setContentView(mLoginView);
                    mHistoryLayout.setVisibility(View.GONE);
                    mAccountEdit.setText(account);
                    mPasswordEdit.setText(password);
                } else {
                    ToastUtils.toastShow(mActivity, res.getMsg());
                }
            }
        });
        // Runs on the thread that delivered the result, outside the posted UI work, so it doesn't
        // wait for the page switch.
        if (res != null && res.getCode() == 0) {
            SGLog.i("注册成功：" + account);
            SGControlCenter.getInstance().registerSuccess(mActivity, account, password);
        }
    }
}
