/*
 * Shows the QR code layout on top of a hongbao dialog; its close button, the back key or any other
 * dismiss shows that hongbao dialog again.
 */
package com.zentavo.mobile.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.zentavo.mobile.base.SGR;
import com.zentavo.mobile.base.SGSmallDialog;

/**
 * 提现前需关注公众号：显示公众号二维码，关闭后回到红包对话框
 */
public class SGQrcodeDialog extends SGSmallDialog {

    private final SGHongbaoDialog hongbaoDialog;

    public SGQrcodeDialog(Activity activity, SGHongbaoDialog hongbaoDialog) {
        super(activity);
        this.hongbaoDialog = hongbaoDialog;
    }

    @Override
    protected View bindLayout(LayoutInflater inflater, Bundle savedInstanceState) {
        return inflater.inflate(SGR.layout.sg_qrcode, null);
    }

    @Override
    protected void initView(View view) {
        view.findViewById(SGR.id.img_qrcode_close).setOnClickListener(this);
    }

    @Override
    protected void update(View view) {
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == SGR.id.img_qrcode_close) {
            dismiss();
        }
    }

    /**
     * Shows the hongbao dialog again after the base dismiss; this step is skipped when none was
     * given.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        if (hongbaoDialog != null) {
            hongbaoDialog.show();
        }
    }
}
