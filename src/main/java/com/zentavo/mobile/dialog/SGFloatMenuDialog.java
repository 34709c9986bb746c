package com.zentavo.mobile.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.zentavo.mobile.base.SGR;
import com.zentavo.mobile.base.SGSmallDialog;
import com.zentavo.mobile.floatView.onlistener.SGFloatViewOnTouch;
import com.zentavo.mobile.utils.ImageUtils;
import com.zentavo.mobile.utils.SGUtils;
import com.zentavo.mobile.utils.Util;
import com.zentavo.mobile.widget.view.SGHomeDialog;
import com.zentavo.sdk.net.service.BaseService;

/**
 * 浮窗弹出菜单：个人中心、客服、优惠券，按开关显示；同一时间只保留一个，显示与关闭都通知浮窗
 */
public class SGFloatMenuDialog extends SGSmallDialog {

    private static SGFloatMenuDialog instance;

    private View homepageView;
    private View kefuView;
    private View voucherView;

    public SGFloatMenuDialog(Activity activity) {
        super(activity);
        if (instance != null && instance != this) {
            instance.dismiss();
        }
        instance = this;
    }

    /**
     * 返回该 activity 上的浮窗菜单，没有时返回 null
     */
    public static SGFloatMenuDialog getInstance(Activity activity) {
        if (instance != null && instance.getActivity() == activity) {
            return instance;
        }
        return null;
    }

    @Override
    protected View bindLayout(LayoutInflater inflater, Bundle savedInstanceState) {
        return inflater.inflate(SGR.layout.sg_float_menu, null);
    }

    @Override
    protected void initView(View view) {
        homepageView = view.findViewById(SGR.id.sg_float_menu_homepage);
        kefuView = view.findViewById(SGR.id.sg_float_menu_kf);
        voucherView = view.findViewById(SGR.id.sg_float_voucher);
        homepageView.setOnClickListener(this);
        kefuView.setOnClickListener(this);
        voucherView.setOnClickListener(this);
        setCanceledOnTouchOutside(true);
    }

    @Override
    protected void update(View view) {
        Activity activity = getActivity();
        homepageView.setVisibility(ImageUtils.getIntKeyForValue(activity, "switchUserInfo") == 1 ? View.VISIBLE : View.GONE);
        kefuView.setVisibility(ImageUtils.getIntKeyForValue(activity, "switchKefu") == 1 ? View.VISIBLE : View.GONE);
        voucherView.setVisibility(ImageUtils.getIntKeyForValue(activity, "switchCoupon") == 1 ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.dimAmount = 0f;
        window.setAttributes(lp);
        SGFloatViewOnTouch.getInstance().isFloatHint(false, SGFloatViewOnTouch.MSG_POP_SHOW);
    }

    @Override
    public void onClick(View v) {
        Activity activity = getActivity();
        if (v == homepageView) {
            SGHomeDialog.getInstance(activity, null).show();
        } else if (v == kefuView) {
            Util.dumpQQ(activity, ImageUtils.getIntKeyForValue(activity, "witchQQ"), SGUtils.getInstance().getKfUrl(activity));
        } else if (v == voucherView) {
            String url = BaseService.ZENTAVO_DOMAIN + "/sdk/coupon/h5Coupon?" + Util.getCommonParams(activity);
            SGVoucherDialog.getInstance(activity, url, null).show();
        }
        dismiss();
    }

    @Override
    public void dismiss() {
        boolean wasShowing = isShowing();
        super.dismiss();
        if (instance == this) {
            instance = null;
        }
        if (wasShowing) {
            SGFloatViewOnTouch.getInstance().isFloatHint(false, SGFloatViewOnTouch.MSG_POP_HIDE);
        }
    }
}
