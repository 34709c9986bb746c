package com.qiyukf.nimlib.push.packet.pack;

import com.qiyukf.nimlib.push.packet.marshal.Marshallable;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

/**
 * Growable little-endian writer for packet headers and bodies. Varints are base-128 with the low
 * group first, strings are a varbin of their UTF-8 bytes, and a varbin is a varint length followed
 * by the bytes.
 */
public class Pack {

    private ByteBuffer buffer;

    public Pack() {
        // Little-endian for every fixed-size field.
        buffer = BufferManager.allocate().order(ByteOrder.LITTLE_ENDIAN);
    }

    public void putByte(byte b) {
        ensure(1);
        buffer.put(b);
    }

    public void putShort(short s) {
        ensure(2);
        buffer.putShort(s);
    }

    public void putInt(int i) {
        ensure(4);
        buffer.putInt(i);
    }

    public void putLong(long l) {
        ensure(8);
        buffer.putLong(l);
    }

    public void putBoolean(boolean b) {
        putByte((byte) (b ? 1 : 0));
    }

    /**
     * Unsigned, so any int fits in at most 5 bytes; PackHelper.popVarInt reads it back.
     */
    public void putVarInt(int i) {
        // >>> makes the loop end for negatives too, which take 5 bytes. Example: 300 is 0xAC 0x02.
        while ((i & ~0x7f) != 0) {
            putByte((byte) ((i & 0x7f) | 0x80));
            i >>>= 7;
        }
        putByte((byte) i);
    }

    /**
     * A null string is written as an empty one.
     */
    public void putString(String s) {
        // The reader then gets "", never null.
        putVarbin(s == null ? new byte[0] : s.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * For ids kept as decimal text that the server takes as a long, e.g. team ids.
     */
    public void putStringAsLong(String s) {
        // Throws NumberFormatException when s is not decimal text.
        putLong(Long.parseLong(s));
    }

    public void putVarbin(byte[] bytes) {
        putVarInt(bytes.length);
        putRaw(bytes);
    }

    /**
     * The bytes alone, without a length.
     */
    public void putRaw(byte[] bytes) {
        ensure(bytes.length);
        buffer.put(bytes);
    }

    /**
     * Appends the remaining bytes of buf without moving its position.
     */
    public void putBuffer(ByteBuffer buf) {
        ensure(buf.remaining());
        // duplicate keeps buf's position where it was.
        buffer.put(buf.duplicate());
    }

    public Pack putMarshallable(Marshallable m) {
        m.marshal(this);
        return this;
    }

    /**
     * The bytes written so far: a view at position 0 with limit at the end, over the same backing
     * array (offset 0). Writing may go on afterwards; a later call sees the new bytes.
     */
    public ByteBuffer getBuffer() {
        ByteBuffer out = buffer.duplicate();
        out.flip();
        return out.order(ByteOrder.LITTLE_ENDIAN);
    }

    private void ensure(int more) {
        if (buffer.remaining() >= more) {
            return;
        }
        int capacity = buffer.capacity();
        while (capacity - buffer.position() < more) {
            capacity *= 2;
        }
        ByteBuffer grown = BufferManager.allocate(capacity).order(ByteOrder.LITTLE_ENDIAN);
        // Only the written bytes are copied, and grown continues after them.
        buffer.flip();
        grown.put(buffer);
        buffer = grown;
    }
}
