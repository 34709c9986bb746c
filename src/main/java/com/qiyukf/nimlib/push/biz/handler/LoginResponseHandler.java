package com.qiyukf.nimlib.push.biz.handler;

import com.qiyukf.nimlib.biz.UICore;
import com.qiyukf.nimlib.biz.handler.BaseResponseHandler;
import com.qiyukf.nimlib.biz.response.Response;
import com.qiyukf.nimlib.push.PushClient;
import com.qiyukf.nimlib.push.biz.response.LoginResponse;

/**
 * The login answer: on the push side it decides the link's state, on the UI side it answers the
 * pending UICore.login.
 */
public class LoginResponseHandler extends BaseResponseHandler {

    private final boolean push;

    public LoginResponseHandler(boolean push) {
        this.push = push;
    }

    @Override
    public void processResponse(Response response) {
        // true on the push-side dispatcher. The UI side gets only the result code.
        if (push) {
            // The push side registers this handler for the login answer only, so the cast holds.
            PushClient.sharedInstance().onLoginResponse((LoginResponse) response);
        } else {
            UICore.sharedInstance().onLoginDone(response.getResCode());
        }
    }
}
