/*
 * Shows a bot activity message: an optional image, a content label and one action button whose tap
 * opens the action's url through the base holder. The image appears only when the template has a
 * non-empty image address.
 */
package com.qiyukf.unicorn.ui.viewholder.bot;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qiyukf.basesdk.utils.system.ScreenUtils;
import com.qiyukf.nim.uikit.ImageLoaderKit;
import com.qiyukf.unicorn.protocol.attach.bot.notification.ActivityTemplate;
import com.zentavo.sdk.R;

public class TemplateHolderActivity extends TemplateHolderBase {

    private ImageView imageView;
    private TextView tvLabel;
    private TextView btnAction;

    @Override
    protected int getContentResId() {
        return R.layout.ysf_message_item_activity;
    }

    @Override
    protected void inflateContentView() {
        imageView = (ImageView) findViewById(R.id.ysf_iv_activity_img);
        tvLabel = (TextView) findViewById(R.id.ysf_tv_activity_label);
        btnAction = (TextView) findViewById(R.id.ysf_btn_activity_action);
    }

    @Override
    protected void bindContent() {
        final ActivityTemplate template = (ActivityTemplate) this.message.getAttachment();
        if (!TextUtils.isEmpty(template.getImg())) {
            imageView.setVisibility(View.VISIBLE);
            // The image is loaded within the bubble's max width and a 92 dp height.
            int maxWidth = (int) this.context.getResources().getDimension(R.dimen.ysf_bubble_max_width);
            int maxHeight = ScreenUtils.dp2px(92);
            ImageLoaderKit.displayImage(template.getImg(), imageView, maxWidth, maxHeight);
        } else {
            // GONE rather than INVISIBLE, so the missing image takes no space.
            imageView.setVisibility(View.GONE);
        }
        tvLabel.setText(template.getContent());
        btnAction.setText(template.getAction().getLabel());
        btnAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The url is read at tap time from the template captured at bind time.
                onClickUrl(template.getAction().getUrl());
            }
        });
    }

}
