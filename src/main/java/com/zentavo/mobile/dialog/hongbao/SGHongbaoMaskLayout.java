/*
 * Drives an overlay LinearLayout that holds at most one box at a time. Each show method calls
 * showBox, which clears the overlay, inflates the box layout into it and makes it visible, then
 * wires that box's buttons. hide empties and hides the overlay; a box's sg_hongbao_close view,
 * when present, hides it, while of the confirm buttons only the text box's hides it. The overlay
 * consumes taps so the views beneath it do not respond while a box is up.
 */
package com.zentavo.mobile.dialog.hongbao;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zentavo.mobile.base.SGR;

/**
 * 红包面板上的遮罩层：一次显示一个框（消息、确认、二维码、邀请码输入），hide 收起
 */
public class SGHongbaoMaskLayout {

    /**
     * Owned overlay whose children are replaced on each show.
     */
    private final LinearLayout maskLayout;

    public SGHongbaoMaskLayout(LinearLayout maskLayout) {
        this.maskLayout = maskLayout;
        maskLayout.setGravity(Gravity.CENTER);
        // 遮罩吃掉点击，不让下面的页面响应
        maskLayout.setClickable(true);
        // Starts hidden; the first show call makes it visible.
        maskLayout.setVisibility(View.GONE);
    }

    /**
     * A new main-looper Handler queues the runnable even when called on the main thread, so it
     * runs after the current work finishes.
     */
    public static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    private View showBox(int layoutId) {
        // Clearing first keeps a single box, and a newer show replaces an older box together with
        // its listeners.
        maskLayout.removeAllViews();
        // Inflated with the overlay as parent for layout params, then attached by hand on the next
        // line.
        View box = LayoutInflater.from(maskLayout.getContext()).inflate(layoutId, maskLayout, false);
        maskLayout.addView(box);
        maskLayout.setVisibility(View.VISIBLE);
        View close = box.findViewById(SGR.id.sg_hongbao_close);
        if (close != null) {
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hide();
                }
            });
        }
        return box;
    }

    public void showTextDialog(String message) {
        View box = showBox(SGR.layout.sg_hongbao_home_message_box);
        ((TextView) box.findViewById(SGR.id.text_content)).setText(message == null ? "" : message);
        box.findViewById(SGR.id.sg_hongbao_input_box_confrim).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });
    }

    public void showConfirmDialog(String title, String message, String buttonText, View.OnClickListener listener) {
        View box = showBox(SGR.layout.sg_hongbao_home_confirm_message_box);
        ((TextView) box.findViewById(SGR.id.sg_hongbao_input_box_titile_tv)).setText(title);
        ((TextView) box.findViewById(SGR.id.text_content)).setText(message);
        TextView confirm = (TextView) box.findViewById(SGR.id.sg_hongbao_input_box_confrim);
        confirm.setText(buttonText);
        // The caller's listener is the only action on confirm, so the box stays up until that
        // listener calls hide.
        confirm.setOnClickListener(listener);
    }

    /**
     * 显示 url 对应的二维码页面（图片或网页），并可复制链接
     */
    public void showQrDialog(final String url) {
        View box = showBox(SGR.layout.sg_hongbao_home_qr_message_box);
        WebView qrView = (WebView) box.findViewById(SGR.id.webviewxx);
        TextView urlText = (TextView) box.findViewById(SGR.id.text_content);
        // A null or empty url hides the web view and shows a placeholder; the copy button then
        // does nothing.
        if (TextUtils.isEmpty(url)) {
            qrView.setVisibility(View.GONE);
            urlText.setText("二维码暂未生成");
        } else {
            // Wide viewport with overview mode scales the page or image to fit the box.
            qrView.getSettings().setUseWideViewPort(true);
            qrView.getSettings().setLoadWithOverviewMode(true);
            qrView.loadUrl(url);
            urlText.setText(url);
        }
        box.findViewById(SGR.id.text_copy_qrcode).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(url)) {
                    return;
                }
                // After copying, the button shows a copied label until the box is rebuilt.
                SGHongbao2Dialog.copyText(v.getContext(), url);
                ((TextView) v).setText("已复制");
            }
        });
    }

    public void showBindInvitePersonBox(final SGHongbaoMaskBindInvitePersonBoxEvent event) {
        View box = showBox(SGR.layout.sg_hongbao_withdraw_input_box);
        final EditText input = (EditText) box.findViewById(SGR.id.sg_hongbao_input_text);
        final TextView tips = (TextView) box.findViewById(SGR.id.sg_hongbao_input_tips);
        box.findViewById(SGR.id.sg_hongbao_input_box_confrim).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Input is trimmed, so a code of only spaces counts as empty and shows the tip
                // instead of calling the event.
                String code = input.getText().toString().trim();
                if (TextUtils.isEmpty(code)) {
                    tips.setText("邀请码不能为空");
                    tips.setVisibility(View.VISIBLE);
                    return;
                }
                // The box does not hide itself after the event is called.
                event.onBindInvitePerson(code);
            }
        });
    }

    public void hide() {
        maskLayout.setVisibility(View.GONE);
        // Child views are removed as well, so a QR box's WebView goes away with the box.
        maskLayout.removeAllViews();
    }

    /**
     * 收起遮罩后再执行 runnable（在主线程排队）
     */
    public void hide(Runnable runnable) {
        // Hides at once and runs the runnable on a later main-thread turn.
        hide();
        post(runnable);
    }
}
