/*
 * Shows the session-close text as HTML limited to 202dp, with a retry-connect button that fires
 * the adapter's re-request listener. After a click with a listener present, the attachment's flag
 * is set and the message saved. Later binds then show the button disabled in lighter grey.
 */
package com.qiyukf.unicorn.ui.viewholder;

import android.view.View;

import com.qiyukf.basesdk.utils.system.ScreenUtils;
import com.qiyukf.nimlib.sdk.NIMClient;
import com.qiyukf.nimlib.sdk.msg.MsgService;
import com.qiyukf.unicorn.protocol.attach.notification.SessionCloseAttachment;
import com.qiyukf.unicorn.util.HtmlEx;
import com.zentavo.sdk.R;

public class MsgViewholderEventCloseSession extends MsgViewHolderEventBase {

    @Override
    protected void bindContentView() {
        super.bindContentView();
        final SessionCloseAttachment sessionCloseAttachment = (SessionCloseAttachment) message.getAttachment();
        HtmlEx.displayHtmlText(ysfTvMsgEventBaseTitle, sessionCloseAttachment.getCloseSessionText(), ScreenUtils.dp2px(202.0F), message.getSessionId());

        // Enabled state and colour are set on every bind from the saved flag, because the holder
        // is reused for other messages.
        if (sessionCloseAttachment.isClickReRequest()) {
            ysfBtnMsgEventBase.setEnabled(false);
            ysfBtnMsgEventBase.setTextColor(context.getResources().getColor(R.color.ysf_grey_999999));
        } else {
            ysfBtnMsgEventBase.setEnabled(true);
            ysfBtnMsgEventBase.setTextColor(context.getResources().getColor(R.color.ysf_grey_666666));
        }

        ysfBtnMsgEventBase.setText(R.string.ysf_retry_connect);
        ysfBtnMsgEventBase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no listener set, the click does nothing and the flag stays unset, so the
                // button stays enabled.
                if (getAdapter().getViewHolderClickEventListener() != null) {
                    getAdapter().getViewHolderClickEventListener().reRequestEvent();
                    sessionCloseAttachment.setClickReRequest(true);
                    NIMClient.getService(MsgService.class).updateMessage(message, true);
                }
            }
        });
    }
}
