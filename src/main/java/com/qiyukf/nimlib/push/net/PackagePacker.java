package com.qiyukf.nimlib.push.net;

import com.qiyukf.nimlib.biz.request.Request;
import com.qiyukf.nimlib.biz.response.Response;
import com.qiyukf.nimlib.push.packet.PacketHeader;
import com.qiyukf.nimlib.push.packet.encrpyte.RC4;
import com.qiyukf.nimlib.push.packet.pack.Pack;
import com.qiyukf.nimlib.push.packet.pack.PackHelper;
import com.qiyukf.nimlib.push.packet.pack.Unpack;
import com.qiyukf.nimlib.push.packet.pack.UnpackException;

import java.nio.ByteBuffer;

/**
 * Frames packets for one connection, shared by PacketEncoder and PacketDecoder. A frame is the
 * marshalled PacketHeader followed by the body; the header's leading varint counts the whole
 * frame, its own bytes included. Before setKey every byte is in clear, so the handshake request
 * and its reply are; after it, each direction runs its own RC4 stream over every byte.
 */
public class PackagePacker {

    /**
     * As PackHelper.lengthToBytes: a frame is under 2^28 bytes, so a longer varint is garbage.
     */
    private static final int MAX_VARINT_BYTES = 4;

    /**
     * Null means clear text: before setKey and after resetUnPacker.
     */
    private RC4 encryptor;
    private RC4 decryptor;

    /**
     * Varint bytes of the frame being read, until its length is known.
     */
    private byte[] lengthBytes = new byte[MAX_VARINT_BYTES];
    /**
     * Varint bytes read so far, 0 between frames.
     */
    private int lengthCount;
    /**
     * The frame being read once its length is known, with the varint bytes first.
     */
    private ByteBuffer frame;

    public synchronized Pack pack(Request.Raw raw) {
        PacketHeader header = raw.header;
        // A null body counts as 0 bytes.
        int bodyLength = raw.body == null ? 0 : raw.body.remaining();
        int length = header.size() + bodyLength;
        int total = length + PackHelper.getByteCount(length);
        // The varint may need one more byte once it counts itself, e.g. 127 becomes 129.
        total = length + PackHelper.getByteCount(total);
        // Set before the header is marshalled, since the header writes the total as its leading
        // varint.
        header.setPacketLength(total);

        Pack pack = new Pack();
        pack.putMarshallable(header);
        if (raw.body != null) {
            pack.putBuffer(raw.body);
        }
        if (encryptor != null) {
            ByteBuffer bytes = pack.getBuffer();
            // Covers the header and body alike. getBuffer's view starts at offset 0 of the array.
            encryptor.rc4OnSite(bytes.array(), 0, bytes.limit());
        }
        return pack;
    }

    /**
     * Takes bytes from in up to the end of the current frame only, so later frames stay in in.
     * Returns null once in is used up before the frame is whole; the next call goes on from there.
     */
    public synchronized Response.Raw unpack(ByteBuffer in) throws UnpackException {
        while (frame == null) {
            if (!in.hasRemaining()) {
                return null;
            }
            // Read one byte at a time, so each varint byte is deciphered in stream order.
            lengthBytes[lengthCount] = in.get();
            if (decryptor != null) {
                decryptor.rc4OnSite(lengthBytes, lengthCount, 1);
            }
            if ((lengthBytes[lengthCount++] & 0x80) != 0) {
                // Four bytes allow at most 2^28 − 1. A fourth byte with the continuation bit set
                // is refused.
                if (lengthCount == MAX_VARINT_BYTES) {
                    throw new UnpackException("packet length varint too long");
                }
                continue;
            }
            int total = PackHelper.bytesToLength(lengthBytes);
            // The total includes the varint bytes. Anything shorter than them plus a minimal
            // header is malformed.
            if (total < lengthCount + PacketHeader.MIN_LENGTH) {
                throw new UnpackException("bad packet length " + total);
            }
            frame = ByteBuffer.allocate(total);
            // The deciphered varint goes first, so the header unmarshals its own length.
            frame.put(lengthBytes, 0, lengthCount);
        }

        int n = Math.min(in.remaining(), frame.remaining());
        int start = frame.position();
        in.get(frame.array(), start, n);
        frame.position(start + n);
        if (decryptor != null) {
            // Only the new bytes are deciphered, in arrival order.
            decryptor.rc4OnSite(frame.array(), start, n);
        }
        if (frame.hasRemaining()) {
            return null;
        }

        ByteBuffer whole = frame;
        // Reset before parsing: if the header cannot be read, the next call still starts a new
        // frame.
        frame = null;
        lengthCount = 0;
        whole.flip();
        Unpack unpack = new Unpack(whole);
        Response.Raw raw = new Response.Raw();
        raw.header = new PacketHeader();
        raw.header.unmarshal(unpack);
        raw.body = unpack;
        return raw;
    }

    /**
     * Turns RC4 on with the session key sent in the handshake; call it once the handshake reply has
     * been read, before the next request is packed.
     */
    public synchronized void setKey(byte[] key) {
        // Two objects from the same key, one stream state per direction.
        encryptor = new RC4(key);
        decryptor = new RC4(key);
    }

    /**
     * Drops a half-read frame and the cipher streams, which belong to the closed connection; the
     * next one starts in clear with a new handshake.
     */
    public synchronized void resetUnPacker() {
        frame = null;
        lengthCount = 0;
        encryptor = null;
        decryptor = null;
    }
}
