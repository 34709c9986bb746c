/*
 * Fills the UI-process tables by registering every response type together with its handler, so
 * registerHandler alone sets the class, priority and handler for each key. Talk and Ysf talk
 * variants share one handler instance, as do the three system message types, so any state in those
 * handlers is shared across their commands. registerResponses stays empty because no type here
 * needs a class without a handler.
 */
package com.qiyukf.nimlib.biz.handler;

import com.qiyukf.nimlib.biz.handler.misc.GetNosTokenResponseHandler;
import com.qiyukf.nimlib.biz.handler.misc.StatReportResponseHandler;
import com.qiyukf.nimlib.biz.handler.misc.TransVoiceToTextHandler;
import com.qiyukf.nimlib.biz.handler.notify.SyncUnreadMsgResponseHandler;
import com.qiyukf.nimlib.biz.handler.sys.KickSelfResponseHandler;
import com.qiyukf.nimlib.biz.handler.talk.SystemMsgNotifyHandler;
import com.qiyukf.nimlib.biz.handler.talk.TalkNotifyHandler;
import com.qiyukf.nimlib.biz.handler.talk.TalkResponseHandler;
import com.qiyukf.nimlib.biz.response.misc.GetNosTokenResponse;
import com.qiyukf.nimlib.biz.response.misc.StatReportResponse;
import com.qiyukf.nimlib.biz.response.misc.TransVoiceToTextResponse;
import com.qiyukf.nimlib.biz.response.notify.SyncSystemMessageResponse;
import com.qiyukf.nimlib.biz.response.notify.SyncUnreadMsgResponse;
import com.qiyukf.nimlib.biz.response.sys.KickSelfResponse;
import com.qiyukf.nimlib.biz.response.talk.SystemMsgNotify;
import com.qiyukf.nimlib.biz.response.talk.TalkNotify;
import com.qiyukf.nimlib.biz.response.talk.TalkResponse;
import com.qiyukf.nimlib.biz.response.ysf.YsfSystemMsgNotify;
import com.qiyukf.nimlib.biz.response.ysf.YsfTalkNotify;
import com.qiyukf.nimlib.biz.response.ysf.YsfTalkResponse;
import com.qiyukf.nimlib.push.biz.handler.LoginResponseHandler;
import com.qiyukf.nimlib.push.biz.handler.NotifyResponseHandler;
import com.qiyukf.nimlib.push.biz.response.LoginResponse;
import com.qiyukf.nimlib.push.biz.response.NotifyResponse;

public class ResponseFactoryUI extends ResponseFactory {
    @Override
    protected void registerHandlers() {

        // LoginResponse and NotifyResponse also have handlers in the push factory, built with true
        // there instead of false, so each factory holds a separate handler for the same key.
        registerHandler(LoginResponse.class, new LoginResponseHandler(false));
        registerHandler(SyncUnreadMsgResponse.class, new SyncUnreadMsgResponseHandler());
        registerHandler(KickSelfResponse.class, new KickSelfResponseHandler());
        registerHandler(NotifyResponse.class, new NotifyResponseHandler(false));

        // One instance serves both classes; if their annotations share a command key, the later
        // registration's class wins and the handler stays the same.
        TalkResponseHandler talkResponseHandler = new TalkResponseHandler();
        registerHandler(TalkResponse.class, talkResponseHandler);
        registerHandler(YsfTalkResponse.class, talkResponseHandler);

        TalkNotifyHandler talkNotifyHandler = new TalkNotifyHandler();
        registerHandler(TalkNotify.class, talkNotifyHandler);
        registerHandler(YsfTalkNotify.class, talkNotifyHandler);

        SystemMsgNotifyHandler systemMsgNotifyHandler = new SystemMsgNotifyHandler();
        registerHandler(SystemMsgNotify.class, systemMsgNotifyHandler);
        registerHandler(SyncSystemMessageResponse.class, systemMsgNotifyHandler);
        registerHandler(YsfSystemMsgNotify.class, systemMsgNotifyHandler);
        registerHandler(GetNosTokenResponse.class, new GetNosTokenResponseHandler());
        registerHandler(TransVoiceToTextResponse.class, new TransVoiceToTextHandler());
        // StatReportResponse is registered only here, not in the push factory, so the push side
        // never builds it and forwards it only while the service is bound.
        registerHandler(StatReportResponse.class, new StatReportResponseHandler());
    }

    @Override
    protected void registerResponses() {
    }
}
