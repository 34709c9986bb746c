package com.qiyukf.nimlib.push.packet.pack;

import com.qiyukf.nimlib.push.packet.marshal.Marshallable;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

/**
 * Little-endian reader matching Pack. It reads its own view of the given buffer, so the caller's
 * position is never moved and the same buffer can be parsed again. Reading past the end throws
 * UnpackException.
 */
public class Unpack {

    private ByteBuffer buffer;

    public Unpack(ByteBuffer buffer) {
        // Own view, so reads never move the caller's buffer.
        this.buffer = buffer.duplicate().order(ByteOrder.LITTLE_ENDIAN);
    }

    public byte popByte() {
        need(1);
        return buffer.get();
    }

    public short popShort() {
        need(2);
        return buffer.getShort();
    }

    public int popInt() {
        need(4);
        return buffer.getInt();
    }

    public long popLong() {
        need(8);
        return buffer.getLong();
    }

    public int popVarInt() {
        return PackHelper.popVarInt(this);
    }

    public String popString() {
        return new String(popVarbin(), StandardCharsets.UTF_8);
    }

    public byte[] popVarbin() {
        int length = popVarInt();
        // A 5-byte varint can decode to a negative int.
        if (length < 0) {
            throw new UnpackException("negative varbin length " + length);
        }
        // Checked before allocating, so a huge length throws instead of allocating.
        need(length);
        byte[] bytes = new byte[length];
        buffer.get(bytes);
        return bytes;
    }

    public void popMarshallable(Marshallable m) {
        m.unmarshal(this);
    }

    /**
     * Bytes not read yet.
     */
    public int length() {
        return buffer.remaining();
    }

    /**
     * The unread bytes, indexed by position over the same backing array; reading it does not move
     * this Unpack.
     */
    public ByteBuffer getBuffer() {
        // A new view each call, over the same bytes; writes to the array show here.
        return buffer.duplicate().order(ByteOrder.LITTLE_ENDIAN);
    }

    private void need(int n) {
        if (buffer.remaining() < n) {
            throw new UnpackException("need " + n + " bytes, " + buffer.remaining() + " left");
        }
    }
}
