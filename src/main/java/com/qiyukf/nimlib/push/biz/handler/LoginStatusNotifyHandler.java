/*
 * Applies login-status notifications to UserSession: the type of a successful response decides
 * whether its clients replace, join or leave the stored list.
 */
package com.qiyukf.nimlib.push.biz.handler;

import com.qiyukf.nimlib.biz.handler.BaseResponseHandler;
import com.qiyukf.nimlib.biz.response.Response;
import com.qiyukf.nimlib.push.UserSession;
import com.qiyukf.nimlib.push.biz.response.LoginStatusNotify;

public class LoginStatusNotifyHandler extends BaseResponseHandler {

    /**
     * Codes returned by LoginStatusNotify.getType(): all replaces the whole list, online adds
     * clients and offline removes them.
     */
    public interface Type {

        int all = 1;

        int online = 2;

        int offline = 3;
    }

    @Override
    public void processResponse(Response response) {
        // A failed response leaves the session list unchanged.
        if (!response.isSuccess()) {
            return;
        }
        LoginStatusNotify loginStatusNotify = (LoginStatusNotify) response;
        // Any other type value matches no case and changes nothing.
        switch (loginStatusNotify.getType()) {
            case Type.all:
                UserSession.setClients(loginStatusNotify.getClients());
                break;
            case Type.online:
                UserSession.addClients(loginStatusNotify.getClients());
                break;
            case Type.offline:
                UserSession.removeClients(loginStatusNotify.getClients());
                break;
        }
    }
}
