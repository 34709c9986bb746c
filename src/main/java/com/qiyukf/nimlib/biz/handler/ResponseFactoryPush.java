/*
 * Fills the push-process tables: six response types get handlers that run in this process, and the
 * rest are registered as classes only. Class-only entries let the push dispatcher build the
 * response and, through registered(), forward the raw packet to the UI process, where
 * ResponseFactoryUI supplies their handlers. In this process only the listener sees them.
 */
package com.qiyukf.nimlib.biz.handler;

import com.qiyukf.nimlib.biz.handler.misc.UploadLogNotifyHandler;
import com.qiyukf.nimlib.biz.response.misc.GetNosTokenResponse;
import com.qiyukf.nimlib.biz.response.misc.TransVoiceToTextResponse;
import com.qiyukf.nimlib.biz.response.misc.UploadLogNotify;
import com.qiyukf.nimlib.biz.response.notify.SyncSystemMessageResponse;
import com.qiyukf.nimlib.biz.response.notify.SyncUnreadMsgResponse;
import com.qiyukf.nimlib.biz.response.sys.KickOutNotify;
import com.qiyukf.nimlib.biz.response.sys.KickSelfResponse;
import com.qiyukf.nimlib.biz.response.talk.SystemMsgNotify;
import com.qiyukf.nimlib.biz.response.talk.TalkNotify;
import com.qiyukf.nimlib.biz.response.talk.TalkResponse;
import com.qiyukf.nimlib.biz.response.ysf.YsfSystemMsgNotify;
import com.qiyukf.nimlib.biz.response.ysf.YsfTalkNotify;
import com.qiyukf.nimlib.biz.response.ysf.YsfTalkResponse;
import com.qiyukf.nimlib.push.biz.handler.KickOutNotifyHandler;
import com.qiyukf.nimlib.push.biz.handler.LoginResponseHandler;
import com.qiyukf.nimlib.push.biz.handler.LoginStatusNotifyHandler;
import com.qiyukf.nimlib.push.biz.handler.NotifyResponseHandler;
import com.qiyukf.nimlib.push.biz.handler.SyncResponseHandler;
import com.qiyukf.nimlib.push.biz.response.LoginResponse;
import com.qiyukf.nimlib.push.biz.response.LoginStatusNotify;
import com.qiyukf.nimlib.push.biz.response.NotifyResponse;
import com.qiyukf.nimlib.push.biz.response.SyncResponse;

/**
 * 消息工厂：协议匹配对应的类型
 */
public class ResponseFactoryPush extends ResponseFactory {

    /**
     * The login and notify handlers are built with true here and with false in the UI factory, so
     * each factory holds its own instance of the same handler type.
     */
    @Override
    protected void registerHandlers() {
        // 具体注册协议与类型标识(key)
        registerHandler(LoginResponse.class, new LoginResponseHandler(true));
        registerHandler(KickOutNotify.class, new KickOutNotifyHandler());
        registerHandler(NotifyResponse.class, new NotifyResponseHandler(true));
        registerHandler(LoginStatusNotify.class, new LoginStatusNotifyHandler());
        registerHandler(UploadLogNotify.class, new UploadLogNotifyHandler());
        registerHandler(SyncResponse.class, new SyncResponseHandler());
    }

    /**
     * Entries here have no handler, so they fail the push-side passthrough check in
     * ResponseDispatcher, which drops a packet whose nested header has no handler.
     */
    @Override
    protected void registerResponses() {
        registerResponse(SyncUnreadMsgResponse.class);
        registerResponse(KickSelfResponse.class);

        registerResponse(TalkResponse.class);
        registerResponse(YsfTalkResponse.class);
        registerResponse(TalkNotify.class);
        registerResponse(YsfTalkNotify.class);
        registerResponse(SystemMsgNotify.class);
        registerResponse(SyncSystemMessageResponse.class);
        registerResponse(YsfSystemMsgNotify.class);
        registerResponse(GetNosTokenResponse.class);
        registerResponse(TransVoiceToTextResponse.class);
    }
}
