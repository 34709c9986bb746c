/*
 * Passes the server's voice-to-text result to the request waiting for it.
 */
package com.qiyukf.nimlib.biz.handler.misc;

import com.qiyukf.nimlib.biz.handler.UIResponseHandler;
import com.qiyukf.nimlib.biz.response.Response;
import com.qiyukf.nimlib.biz.response.misc.TransVoiceToTextResponse;

/**
 * Answers a TransVoiceToTextRequest with the text of the voice message.
 */
public class TransVoiceToTextHandler extends UIResponseHandler {

    @Override
    public void processResponse(Response response) {
        // Casts only on success; on failure null is passed as the result.
        String text = response.isSuccess() ? ((TransVoiceToTextResponse) response).getVoiceToText() : null;
        reply(response, text);
    }
}
