/*
 * A row with a fixed layout that does nothing on inflate or bind, so its content never depends on
 * the message.
 */
package com.qiyukf.nim.uikit.session.viewholder;

import com.zentavo.sdk.R;

public class MsgViewHolderUnknown extends MsgViewHolderBase {

    @Override
    protected int getContentResId() {
        return R.layout.ysf_message_item_unknown;
    }

    @Override
    protected void inflateContentView() {

    }

    @Override
    protected void bindContentView() {

    }

}
