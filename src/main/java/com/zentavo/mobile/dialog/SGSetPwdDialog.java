/*
 * Resets a password by phone in a small dialog: it looks up the account bound to a number, asks
 * for an SMS code, and submits a new password with that code. Every request goes through
 * toFindPwd, which sets the shared type field, raises isChanging, shows a progress dialog and runs
 * the SGLoginControl call on a pool thread. onSGRequestFinished clears the flag and the dialog,
 * then reads the same type to decide how to handle the reply. The constructor stores the newest
 * dialog and its listener in static fields, and dismissing always reopens the login dialog.
 */
package com.zentavo.mobile.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.AssetManager;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.InputFilter;
import android.text.InputType;
import android.text.LoginFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zentavo.game.sdk.SGSDKTools;
import com.zentavo.game.sdk.utils.SGHttpUtils;
import com.zentavo.mobile.SGControlCenter;
import com.zentavo.mobile.SGListeners;
import com.zentavo.mobile.SGLoginControl;
import com.zentavo.mobile.base.CommonFunctionUtils;
import com.zentavo.mobile.base.SGR;
import com.zentavo.mobile.base.SGSmallDialog;
import com.zentavo.mobile.custom.CustProgressDialog;
import com.zentavo.mobile.log.SGLog;
import com.zentavo.mobile.status.SGBaseInfo;
import com.zentavo.mobile.utils.ImageUtils;
import com.zentavo.mobile.utils.PhoneFormatCheckUtils;
import com.zentavo.mobile.utils.ZentaVoThreadManager;
import com.zentavo.mobile.utils.ToastUtils;
import com.zentavo.mobile.utils.Util;
import com.zentavo.sdk.net.SGRequestCallback;
import com.zentavo.sdk.net.model.CommenHttpResult;

import java.io.IOException;

import org.json.JSONObject;

public class SGSetPwdDialog extends SGSmallDialog implements SGRequestCallback {
    private static final String TAG = "SgSetPwdDialog";
    private ImageView mLogo;
    private Button mConfirmBtn;
    private EditText mPhoneEdit;
    private EditText mCodeEdit;
    private EditText mPwdEdit;
    private EditText mUsernameEditText;
    private TextView mGetCodeText;
    private ImageView mDeletePwd;
    private ImageView mDeleteConferm;
    private ImageView mBackBtn;
    private ImageView hidePwdImg;
    /**
     * 0 = reset, 1 = send code, 2 = look up account by phone. Callers check isChanging before they
     * set it, so the type of a request in flight is never overwritten before its reply comes back.
     */
    private int type;
    /**
     * 是否正在提交请求
     */
    private boolean isChanging = false;
    private String userAccount;
    /**
     * A new progress dialog is made for each request and cancelled in onSGRequestFinished.
     */
    private Dialog mProgressdialog = null;
    private String account = null;
    /**
     * Appending "" turns a null metadata value into the text "null" rather than null.
     */
    private String mChannelKey = "";

    /**
     * Holds the most recently constructed dialog; the back button dismisses through this
     * reference.
     */
    private static SGSetPwdDialog instance;
    private static SGListeners.OnChangePwdUsePhoneListener mOnChangePwdUsePhoneListener;

    public static SGSetPwdDialog getInstance() {
        return instance;
    }

    public SGSetPwdDialog(Activity activity, SGListeners.OnChangePwdUsePhoneListener changePwdListener) {
        super(activity);
        instance = this;
        mOnChangePwdUsePhoneListener = changePwdListener;
        mChannelKey = SGHttpUtils.getStringFromMateData(activity, "ZENTAVO_CHANNEL_KEY") + "";
    }

    @Override
    public View bindLayout(LayoutInflater inflater, Bundle savedInstanceState) {
        getWindow().setWindowAnimations(SGR.style.sg_dialogWindowAnim);
        View view = inflater.inflate(SGR.layout.sg_setpwd, null);
        SGLog.i(TAG, "onCreate");
        return view;
    }

    @Override
    protected void initView(View view) {
        setOnOutSideListener();
        mPwdEdit = view.findViewById(SGR.id.sg_setpwd_password_dialog);
        mLogo = view.findViewById(SGR.id.sg_dialog_title_bar_button);
        mPhoneEdit = view.findViewById(SGR.id.sg_setpwd_phone_dialog);
        mCodeEdit = view.findViewById(SGR.id.sg_setpwd_phone_code_dialog);
        mGetCodeText = view.findViewById(SGR.id.sg_setpwd_get_code);
        mGetCodeText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        hidePwdImg = view.findViewById(SGR.id.img_hide_pwd);
        hidePwdImg.setOnClickListener(this);
        // Caps the password at 18 characters and drops any character that is not an ASCII letter
        // or digit as it is typed. With the confirm check for at least 6, a valid password is 6 to
        // 18 characters.
        mPwdEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(18), new LoginFilter.UsernameFilterGeneric() {
            @Override
            public boolean isAllowed(char c) {
                return ("0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ").indexOf(c) != -1;
            }
        }});
        mBackBtn = view.findViewById(SGR.id.sg_dialog_title_bar_button_left);
        mBackBtn.setOnClickListener(this);
        mBackBtn.setVisibility(View.VISIBLE);
        mDeletePwd = view.findViewById(SGR.id.sg_setpwd_del_account_dialog);
        mDeletePwd.setOnClickListener(this);
        mDeleteConferm = view.findViewById(SGR.id.sg_setpwd_del_password_dialog);
        mDeleteConferm.setOnClickListener(this);
        mGetCodeText.setOnClickListener(this);
        mConfirmBtn = view.findViewById(SGR.id.sg_setpwd_log_dialog);
        mConfirmBtn.setOnClickListener(this);
        mUsernameEditText = view.findViewById(SGR.id.sg_setpwd_username_dialog);
        setCanceledOnTouchOutside(false);

        //手机号输入框失去焦点时查询绑定的账号
        mPhoneEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (!hasFocus) {
                    EditText editText = (EditText)view;
                    int length = editText.length();
                    // The lookup fires only on focus loss, with exactly 11 characters and no
                    // request in flight. For example, 10 digits trigger nothing. Unlike the
                    // get-code path, the phone format is not checked here.
                    if (length == 11 && !isChanging) {
                        type = 2;
                        toFindPwd("", editText.getText().toString(), "", type, "");
                    }

                }
            }
        });
        //记录点击次数
        View header = findViewById(SGR.id.sg_dialog_title_bar_text);
        AssetManager assetManager = getContext().getAssets();
        String iniContent = "";
        // If reading fails, iniContent stays empty and the header handler still copies the other
        // fields.
        try {
            iniContent = CommonFunctionUtils.getSGConfigIniFileContent(assetManager);
        } catch (IOException e) {
            e.printStackTrace();
        }
        final String finalSgConfigIniContent = iniContent;
        header.setOnClickListener(new View.OnClickListener() {
            private int count = 0;//点击次数
            private final String iniString = finalSgConfigIniContent;

            @Override
            public void onClick(View v) {
                // The first ten clicks only count. The eleventh and every later click copy the app
                // id, a fixed version string, the stored UUID and the ini content to the
                // clipboard, because count stays at 10.
                if (count < 10) {
                    count += 1;
                } else {
                    StringBuilder s = new StringBuilder();
                    s.append("g_id:").append(SGBaseInfo.gAppId);
                    s.append("\nv:").append("2.6.0.8");
                    String uuid = ImageUtils.getStringKeyForValue(getActivity(), "spfUUID");
                    s.append(String.format("\nuu:%s\n", uuid));
                    s.append("ini:").append(iniString);
                    SGSDKTools.copyToClipBoard(getActivity(), s.toString());
                }
            }
        });
    }


    @Override
    public void update(View view) {
        Util.setLogo(getActivity(), mLogo, view, "忘记密码");
        // The clear icon appears on focus only when the field already has text, and hides on focus
        // loss. It is not updated while typing.
        mPwdEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                String string = mPwdEdit.getText().toString();
                if (hasFocus) {
                    if (string != null && !string.equals("")) {
                        mDeletePwd.setVisibility(View.VISIBLE);
                    }
                } else {
                    mDeletePwd.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        if (view == mDeletePwd) {
            mPwdEdit.setText("");
            mDeletePwd.setVisibility(View.GONE);
        }

        if (view == mGetCodeText) {
            String phone = mPhoneEdit.getText().toString().trim();
            userAccount = phone;
            if (TextUtils.isEmpty(phone)) {
                ToastUtils.toastShow(getActivity(), "手机号码不能为空");
            } else if (!PhoneFormatCheckUtils.isPhoneLegal(phone)) {
                ToastUtils.toastShow(getActivity(), "手机号码格式错误");
            } else if (!isChanging) {
                // The countdown starts and the link is disabled before the request is sent. Even
                // if the request fails, the link comes back only when the 60 s timer ends.
                timer.start();
                mGetCodeText.setEnabled(false);
                type = 1;
                toFindPwd(userAccount, phone, "", type, "");
            }
        }

        if (view == mBackBtn) {
            if (instance != null) {
                instance.dismiss();
            }
        }

        if (view == mConfirmBtn) {
            String pwd = mPwdEdit.getText().toString().trim();
            String validate = mCodeEdit.getText().toString().trim();
            String phone = mPhoneEdit.getText().toString().trim();
            if (TextUtils.isEmpty(phone)) {
                ToastUtils.toastShow(getContext(), "手机号码不能为空");
            } else if (TextUtils.isEmpty(validate)) {
                ToastUtils.toastShow(getContext(), "验证码不能为空");
            } else if (TextUtils.isEmpty(pwd)) {
                ToastUtils.toastShow(getContext(), "新密码不能为空");
            } else if ((pwd + "").length() < 6) {
                ToastUtils.toastShow(getContext(), "新密码不能小于6个字符");
            } else if (!isChanging) {
                type = 0;
                // The phone number is sent as both the account and the phone.
                toFindPwd(phone, phone, validate, type, pwd);
            }
        }

        if (view == hidePwdImg) {
            // Each click switches the input type between two values, comparing against the bare
            // password variation, and swaps the icon to match.
            if (mPwdEdit.getInputType() == InputType.TYPE_TEXT_VARIATION_PASSWORD) {
                hidePwdImg.setImageDrawable(getContext().getResources().getDrawable(SGR.drawable.sg_pwd_hide));
                mPwdEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            } else {
                hidePwdImg.setImageDrawable(getContext().getResources().getDrawable(SGR.drawable.sg_pwd_show));
                mPwdEdit.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
            }
        }

    }

    @Override
    public void onSGRequestFinished(String transid, Object result) {
        // The progress dialog and the in-flight flag are cleared before any check, so even a null
        // result lets new requests through.
        CommonFunctionUtils.cancelDialog(mProgressdialog);
        isChanging = false;
        CommenHttpResult res = (CommenHttpResult) result;
        if (res == null) {
            ToastUtils.toastShow(getContext(), SGR.string.sg_network_error);
            return;
        }
        // Code 0 means success; the shared type says which request succeeded.
        if (res.getCode() == 0) {
            if (type == 1) {
                ToastUtils.toastShow(getContext(), "验证码已发送");
            } else if (type == 0) {
                mPhoneEdit.setText("");
                mCodeEdit.setText("");
                ToastUtils.toastShow(getContext(), "重置成功");
                // Phone and code are cleared but the password field is not, so the new password
                // can still be read here and saved before the listener is notified.
                ImageUtils.setSharePreferences(getActivity(), "zentavo_password", mPwdEdit.getText().toString().trim());
                mOnChangePwdUsePhoneListener.onChangePwdUsePhoneListener();
                // Goes through onClick to instance.dismiss(), which clears the inputs and brings
                // the login dialog back.
                mBackBtn.performClick();
            } else if (type == 2) {
                showUserAccount(res);
            }
        } else {
            if (type == 2) {
                // Posted to the field's message queue so the text change runs on the UI thread.
                mUsernameEditText.post(new Runnable() {
                    @Override
                    public void run() {
                        mUsernameEditText.setText("手机号所绑定的账号");
                    }
                });
            }
            // For any nonzero code, the server's message is shown whatever the type.
            ToastUtils.toastShow(getContext(), res.getMsg());
        }
    }

    @Override
    public void onTouchOutside() {
        Util.hideSoftInputForDialogFragment(SGSetPwdDialog.this, getActivity());
    }

    /**
     * 找回密码
     * @param account 账号
     * @param phone 手机号
     * @param code 验证码 没有设置为空
     * @param type 类型
     * @param newpwd 新密码 没有设置为空字符串
     */
    private void toFindPwd(final String account, final String phone, final String code, final int type, final String newpwd) {
        // A second guard for overlap: a call made while a request is in flight does nothing, with
        // no progress dialog and no network call.
        if (isChanging) {
            return;
        }
        isChanging = true;
        SGControlCenter.getInstance().setContinue(true);
        mProgressdialog = new CustProgressDialog(getActivity(), SGR.style.sg_LoginDialog, getContext().getString(
                SGR.string.sg_progress_wait));
        mProgressdialog.show();
        ZentaVoThreadManager.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                // The type is sent as a string, for example "1". The code request always sends an
                // empty account.
                if (type == 1) {//获取验证码
                    SGLoginControl.getInstance().doFindPasswordCode(getContext(), "", phone, type + "", SGSetPwdDialog.this);
                } else if (type == 0) {//重置
                    SGLoginControl.getInstance().findPwdAndChangePwd(getContext(), account, phone, code, type + "", newpwd, SGSetPwdDialog.this);
                } else if (type == 2) {//使用手机号找账号
                    SGLoginControl.getInstance().stepFindPassword2(getContext(), phone, type + "", SGSetPwdDialog.this);
                }
            }
        });

    }

    /**
     * 倒计时类
     */
    CountDownTimer timer = new CountDownTimer(60000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            // Ticks every 1000 ms from 60000. For example, 59999 ms left shows "59秒后重试".
            mGetCodeText.setText((millisUntilFinished / 1000) + "秒后重试");
        }

        @Override
        public void onFinish() {
            mGetCodeText.setEnabled(true);
            mGetCodeText.setText("获取验证码");
        }
    };


    @Override
    public void dismiss() {
        //清空输入框
        mPhoneEdit.setText("");
        mCodeEdit.setText("");
        // Switches the shared login dialog to its account view and shows it before this dialog
        // closes, so one of the two is always on screen.
        SGLoginDialog instance = SGLoginDialog.getInstance(getActivity());
        instance.loginAccountView();
        instance.show();
        super.dismiss();
    }

    //输入完手机号后显示当前账号
    private void showUserAccount(CommenHttpResult res){
        try {
            // Parses res.toString() as JSON. If "data" is missing, optJSONObject returns null and
            // the following optString throws; the catch only logs it.
            JSONObject jsonObject = new JSONObject(res.toString());
            String username = jsonObject.optJSONObject("data").optString("username");
            // An empty username leaves the field's text unchanged.
            if(!TextUtils.isEmpty(username)){
                mUsernameEditText.setText("您当前账号为："+ username);
            }
        } catch (Exception e) {
            SGLog.e(e.getMessage());
        }
    }
}
