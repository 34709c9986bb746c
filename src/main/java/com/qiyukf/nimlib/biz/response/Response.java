/*
 * Base for decoded server replies: it holds the packet header, derives status values from it, and
 * leaves reading the body to each subclass's unpackBody. Every accessor falls back to a default
 * when no header is set: result code 500, serial and command ids 0, and false for the boolean
 * checks. Raw pairs a header with an undecoded body. Its errorResponse builds a Raw from a request
 * header and a result code.
 */
package com.qiyukf.nimlib.biz.response;

import com.qiyukf.nimlib.push.packet.PacketHeader;
import com.qiyukf.nimlib.push.packet.pack.Unpack;

public abstract class Response {

    protected PacketHeader header;

    public static final class Raw {

        public PacketHeader header;

        public Unpack body;

        /**
         * Returns null for a null request. Otherwise the result code is set on the header that
         * duplicate() returns, and body is left null.
         */
        public static Raw errorResponse(PacketHeader request, short resCode) {
            if (request != null) {
                Raw raw = new Raw();
                raw.header = request.duplicate();
                raw.header.setResCode(resCode);
                return raw;
            } else {
                return null;
            }
        }
    }

    public PacketHeader getHeader() {
        return header;
    }

    public void setHeader(PacketHeader header) {
        this.header = header;
    }

    /**
     * A body is present on success, or for any result code when a subclass overrides unpackOnError
     * to return true.
     */
    public boolean hasBody() {
        return unpackOnError() || isSuccess();
    }

    public boolean isSuccess() {
        // Only a result code of exactly 200 counts as success.
        return header != null && header.getResCode() == 200;
    }

    /**
     * A serial id of 0 marks the reply as offline; with no header this is false.
     */
    public boolean isOfflineMsg() {
        return header != null && header.getSerialId() == 0;
    }

    public short serialid() {
        if (header != null) {
            return header.getSerialId();
        }
        return 0;
    }

    public byte commandid() {
        if (header != null) {
            return header.getCommandId();
        }
        return 0;
    }

    public short getResCode() {
        if (header != null) {
            return header.getResCode();
        }
        // With no header, the result code reads as 500 rather than 0.
        return 500;
    }

    public abstract Unpack unpackBody(Unpack unpack) throws Exception;

    /**
     * Defaults to false, so a failed reply has no body unless a subclass opts in.
     */
    protected boolean unpackOnError() {
        return false;
    }
}
