/*
 * Inflates a row whose time, alert button, progress bar, name, content container and avatar are
 * all hidden, and binds nothing, so a message given this holder shows no content.
 */
package com.qiyukf.nim.uikit.session.viewholder;

import android.view.View;

import com.zentavo.sdk.R;

public class MsgViewHolderHidden extends MsgViewHolderBase  {

    @Override
    protected int getContentResId() {
        return R.layout.ysf_message_action_custom_layout;
    }

    @Override
    protected void inflateContentView() {
        timeTextView.setVisibility(View.GONE);
        alertButton.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        nameTextView.setVisibility(View.GONE);
        contentContainer.setVisibility(View.GONE);
    }

    @Override
    protected void bindContentView() {
    }

    @Override
    protected boolean showAvatar() {
        return false;
    }

}
