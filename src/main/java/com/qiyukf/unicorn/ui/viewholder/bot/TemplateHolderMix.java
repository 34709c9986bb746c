/*
 * Builds a chat item from a mixed template by turning each item, in order, into one view inside a
 * vertical container. An image opens a full preview when tapped. A button, link or phone item
 * becomes a styled text view that either sends a custom text message or opens its target. A
 * rich-text item is rendered as HTML, and anything else is shown as plain text. The container is
 * emptied on each bind, and every item after the first gets a 10dp top margin.
 */
package com.qiyukf.unicorn.ui.viewholder.bot;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qiyukf.basesdk.utils.system.ScreenUtils;
import com.qiyukf.basesdk.utils.system.ToastUtil;
import com.qiyukf.nim.uikit.ImageLoaderKit;
import com.qiyukf.nim.uikit.session.helper.ClickMovementMethod;
import com.qiyukf.unicorn.UnicornImpl;
import com.qiyukf.unicorn.api.UICustomization;
import com.qiyukf.unicorn.protocol.attach.bot.notification.MixTemplate;
import com.qiyukf.unicorn.ui.activity.UrlImagePreviewActivity;
import com.qiyukf.unicorn.uicustom.UIConfigManager;
import com.qiyukf.unicorn.uicustom.UIConfigUtil;
import com.qiyukf.unicorn.util.HtmlEx;
import com.zentavo.sdk.R;

import java.util.ArrayList;

public class TemplateHolderMix extends TemplateHolderBase {

    private LinearLayout mixContainer;

    @Override
    protected int getContentResId() {
        return R.layout.ysf_message_item_mix;
    }

    @Override
    protected void inflateContentView() {
        mixContainer = (LinearLayout) findViewById(R.id.ysf_message_mix_container);
    }

    @Override
    protected void bindContent() {
        //  清除原有的控件
        mixContainer.removeAllViews();
        // The first matching check decides each item's view, in this order: image, then
        // button/link/tel, then rich text, then plain text.
        MixTemplate attachment = (MixTemplate) message.getAttachment();
        for (int i = 0; i < attachment.getMixItemList().size(); i++) {
            final MixTemplate.MixItem mixItem = attachment.getMixItemList().get(i);
            View addView;
            if (mixItem.isImage()) {
                // Inflating with the container as parent but not attached gives the view
                // LinearLayout params, which the cast near the end of the loop relies on.
                ImageView ivImage = (ImageView) LayoutInflater.from(context).inflate(R.layout.ysf_message_item_bot_image, mixContainer, false);
                addView = ivImage;
                ImageLoaderKit.displayImage(mixItem.getImage(), ivImage);
                ivImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The preview receives a one-element list and opens at index 0.
                        ArrayList<String> list = new ArrayList<>(1);
                        list.add(mixItem.getImage());
                        UrlImagePreviewActivity.start(context, list, 0);
                    }
                });
            } else if (mixItem.isButton() || mixItem.isLink() || mixItem.isTel()) {
                TextView tvButton = (TextView) LayoutInflater.from(context).inflate(R.layout.ysf_message_item_bot_button, mixContainer, false);
                addView = tvButton;
                UICustomization customization = UnicornImpl.getOptions().uiCustomization;
                //设置按钮文字颜色
                if (customization != null && customization.robotBtnTextColor != 0) {
                    tvButton.setTextColor(customization.robotBtnTextColor);
                } else {
                    tvButton.setTextColor(context.getResources().getColor(R.color.ysf_white));
                }
                // Background priority: the theme drawable built from the server dialog colour,
                // when custom UI is on and the inflated button has a background. Otherwise the
                // customization's robotBtnBack if it is nonzero. Otherwise the default drawable.
                if (UIConfigManager.getInstance().isOpenUICustom() && tvButton.getBackground() != null) {
                    tvButton.setBackgroundDrawable(UIConfigUtil.getThemeBtnBack(UIConfigManager.getInstance().getCompanySettingResponse().getDialogColor()));
                } else {
                    if (customization != null && customization.robotBtnBack != 0) {
                        tvButton.setBackgroundResource(customization.robotBtnBack);
                    } else {
                        tvButton.setBackgroundResource(R.drawable.ysf_evaluator_btn_first_bg);
                    }
                }
                tvButton.setText(mixItem.getLabel());
                tvButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Only plain buttons are gated by isTmpBtnIsClick() and send a message.
                        // Links and phone items always go to onClickUrl with their target.
                        if (mixItem.isButton()) {
                            if (!isTmpBtnIsClick()) {
                                ToastUtil.showToast(R.string.ysf_robot_msg_invalid);
                                return;
                            }
                            sendCustomTextMessage(mixItem.getTarget(), mixItem.getParams(), mixItem.getLabel());
                        } else {
                            onClickUrl(mixItem.getTarget());
                        }


                    }
                });
                // Links and phone items are always enabled. Buttons are enabled only if
                // isTmpBtnIsClick() is true at bind time, and the click handler checks it again in
                // case it has changed since.
                if (isTmpBtnIsClick() || !mixItem.isButton()) {
                    tvButton.setEnabled(true);
                } else {
                    tvButton.setEnabled(false);
                }

            } else if (mixItem.isRichText()) {
                TextView tvText = (TextView) LayoutInflater.from(context).inflate(R.layout.ysf_message_item_bot_text, mixContainer, false);
                addView = tvText;
                // The dimension resource caps the width of images embedded in the HTML.
                int maxImageWidth = (int) tvText.getResources().getDimension(R.dimen.ysf_bubble_content_rich_image_max_width);
                HtmlEx.displayHtmlText(tvText, mixItem.getLabel(), maxImageWidth, message.getSessionId());
                // ClickMovementMethod's touch listener handles taps inside the rendered HTML text.
                tvText.setOnTouchListener(ClickMovementMethod.newInstance());
            } else {
                TextView tvText = (TextView) LayoutInflater.from(context).inflate(R.layout.ysf_message_item_bot_text, mixContainer, false);
                addView = tvText;
                tvText.setText(mixItem.getLabel());
            }
            //- 间隔控制
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) addView.getLayoutParams();
            // Example: three items get top margins of 0, 10dp and 10dp.
            if (i > 0) {
                lp.setMargins(0, ScreenUtils.dp2px(10), 0, 0);
            }
            mixContainer.addView(addView);
        }

    }

}
