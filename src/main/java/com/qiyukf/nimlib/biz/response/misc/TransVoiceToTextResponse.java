/*
 * Reads the body of the service 6, command 5 reply as a single string and returns it from
 * getVoiceToText. The value is null until unpackBody runs.
 */
package com.qiyukf.nimlib.biz.response.misc;

import com.qiyukf.nimlib.biz.response.Response;
import com.qiyukf.nimlib.biz.response.ResponseID;
import com.qiyukf.nimlib.push.packet.pack.Unpack;

@ResponseID(service = 6, command = "5")
public class TransVoiceToTextResponse extends Response {

    String voiceToText;

    @Override
    public Unpack unpackBody(Unpack unpack) throws Exception {
        voiceToText = unpack.popString();
        return null;
    }


    public String getVoiceToText() {
        return voiceToText;
    }
}
