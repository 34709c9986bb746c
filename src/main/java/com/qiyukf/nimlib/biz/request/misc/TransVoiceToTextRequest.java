/*
 * Wraps one Property for service 6, command 5 and marshals it as the whole body.
 */
package com.qiyukf.nimlib.biz.request.misc;

import com.qiyukf.nimlib.biz.request.Request;
import com.qiyukf.nimlib.push.packet.marshal.Property;
import com.qiyukf.nimlib.push.packet.pack.Pack;

public class TransVoiceToTextRequest extends Request {
    /**
     * packRequest marshals whatever Property was last set through setVoice, and the getter hands
     * back that same object.
     */
    private Property voice;

    public TransVoiceToTextRequest() {
    }

    @Override
    public byte getServiceId() {
        return 6;
    }

    @Override
    public byte getCommandId() {
        return 5;
    }

    @Override
    public Pack packRequest() {
        Pack pack = new Pack();
        pack.putMarshallable(voice);
        return pack;
    }

    public Property getVoice() {
        return voice;
    }

    public void setVoice(Property voice) {
        this.voice = voice;
    }

}
