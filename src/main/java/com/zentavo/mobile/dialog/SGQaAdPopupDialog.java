/*
 * Shows an advertising image in a small dialog with a confirm button and a close button, kept as
 * one cached instance. getInstance reuses the cached dialog while the activity and the image URL
 * stay the same. Otherwise it replaces the dialog, dismissing the old one first if it is showing.
 * initView looks up the views, update loads the image with Glide, and onClick runs the caller's
 * confirm listener before dismissing.
 */
package com.zentavo.mobile.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.zentavo.mobile.base.SGR;
import com.zentavo.mobile.base.SGSmallDialog;

/**
 * 问卷广告弹窗：显示广告图，确认按钮交给调用方（进入问卷），关闭按钮只关闭
 */
public class SGQaAdPopupDialog extends SGSmallDialog {

    private static SGQaAdPopupDialog instance;

    private final String imgUrl;
    private ImageView bannerView;
    private View confirmView;
    private View closeView;
    private View.OnClickListener onConfirmClickListener;

    private SGQaAdPopupDialog(Activity activity, String imgUrl) {
        super(activity);
        this.imgUrl = imgUrl;
    }

    public static SGQaAdPopupDialog getInstance(Activity activity, String imgUrl) {
        // TextUtils.equals treats two nulls as equal, so asking twice with a null URL reuses the
        // instance.
        if (instance == null || instance.getActivity() != activity || !TextUtils.equals(instance.imgUrl, imgUrl)) {
            if (instance != null && instance.isShowing()) {
                instance.dismiss();
            }
            instance = new SGQaAdPopupDialog(activity, imgUrl);
        }
        return instance;
    }

    /**
     * Returns this for chaining. A reused instance keeps the last listener that was set on it.
     */
    public SGQaAdPopupDialog setOnConfirmClickListener(View.OnClickListener listener) {
        this.onConfirmClickListener = listener;
        return this;
    }

    @Override
    protected View bindLayout(LayoutInflater inflater, Bundle savedInstanceState) {
        return inflater.inflate(SGR.layout.sg_qa_ad_popup_dialog, null);
    }

    @Override
    protected void initView(View view) {
        bannerView = (ImageView) view.findViewById(SGR.id.sg_qa_ad_banner);
        confirmView = view.findViewById(SGR.id.qa_ad_next_button);
        closeView = view.findViewById(SGR.id.sg_qa_ad_close_button);
        confirmView.setOnClickListener(this);
        closeView.setOnClickListener(this);
        // A tap outside the dialog does not cancel it; the two buttons are what close it.
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void update(View view) {
        // If the image fails to load, sg_game_error_bg is shown in its place.
        Glide.with(getActivity()).load(imgUrl).crossFade().error(SGR.drawable.sg_game_error_bg).into(bannerView);
    }

    @Override
    public void onClick(View v) {
        if (v == confirmView) {
            if (onConfirmClickListener != null) {
                // The listener runs before dismiss, so it still sees the dialog as showing.
                onConfirmClickListener.onClick(v);
            }
            dismiss();
        } else if (v == closeView) {
            dismiss();
        }
    }
}
