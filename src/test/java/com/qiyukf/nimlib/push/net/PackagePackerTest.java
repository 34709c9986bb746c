/*
 * Each test packs TalkRequests into wire frames with one PackagePacker and unpacks them with
 * another, then checks the header and the message body that come back. pack turns a request's
 * header and packed body into a frame. assertTalk checks service 7, command 1, the serial id, body
 * fields 9 and 7, and that parsing the body uses up every byte. The tests cover a header carrying
 * a result code, a frame split across two reads, and RC4 ciphering once setKey has been called.
 */
package com.qiyukf.nimlib.push.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.qiyukf.nimlib.biz.request.Request;
import com.qiyukf.nimlib.biz.request.talk.TalkRequest;
import com.qiyukf.nimlib.biz.response.Response;
import com.qiyukf.nimlib.biz.response.talk.TalkResponse;
import com.qiyukf.nimlib.push.packet.PacketHeader;
import com.qiyukf.nimlib.push.packet.marshal.Property;

import java.nio.ByteBuffer;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PackagePackerTest {

    /**
     * The request's message sets keys 1, 9 and 7, and assertTalk reads 9 and 7 back.
     */
    private static TalkRequest talk(short serial, String body) {
        Property msg = new Property();
        msg.put(1, "staff-7");
        msg.put(9, body);
        msg.put(7, 1700000000000L);
        TalkRequest request = new TalkRequest();
        request.setMsg(msg);
        request.getPacketHeader().setSerialId(serial);
        return request;
    }

    private static byte[] pack(PackagePacker packer, Request request) {
        // The header and packed body are paired in a Request.Raw for packing. Only bytes up to
        // limit are copied, because the backing array can be longer than the frame.
        ByteBuffer buf = packer.pack(new Request.Raw(request.getPacketHeader(), request.packRequest().getBuffer())).getBuffer();
        return Arrays.copyOfRange(buf.array(), 0, buf.limit());
    }

    private static void assertTalk(Response.Raw raw, short serial, String body) throws Exception {
        assertEquals(7, raw.header.getServiceId());
        assertEquals(1, raw.header.getCommandId());
        assertEquals(serial, raw.header.getSerialId());
        TalkResponse response = new TalkResponse();
        response.setHeader(raw.header);
        response.unpackBody(raw.body);
        assertEquals(body, response.getMsgInfo().get(9));
        assertEquals(1700000000000L, response.getMsgInfo().getLong(7));
        // A body length of 0 after unpackBody shows the TalkResponse consumed the whole body.
        assertEquals(0, raw.body.length());
    }

    /** A reply with a result code comes back as the matching header, and its body as a TalkResponse. */
    @Test
    public void replyFrameUnpacksIntoHeaderAndTalkResponse() throws Exception {
        // The mixed Chinese and ASCII body checks that non-ASCII text survives packing and
        // unpacking.
        TalkRequest request = talk((short) 1001, "你好, hello");
        request.getPacketHeader().setResCode((short) 200);
        // This frame is under 128 bytes, so its length varint is a single byte and its low 7 bits
        // give the frame length.
        byte[] frame = pack(new PackagePacker(), request);
        // The leading varint counts the whole frame.
        assertEquals(frame.length, frame[0] & 0x7f);

        Response.Raw raw = new PackagePacker().unpack(ByteBuffer.wrap(frame));
        assertTrue(raw.header.hasRescode());
        assertEquals(200, raw.header.getResCode());
        assertTalk(raw, (short) 1001, "你好, hello");
    }

    /** A frame split across reads gives null until its last byte; bytes of the next frame stay put. */
    @Test
    public void frameInTwoPartsIsHeldUntilWhole() throws Exception {
        PackagePacker sender = new PackagePacker();
        byte[] first = pack(sender, talk((short) 1, "first"));
        // A 300-character body pushes the second frame past 127 bytes, so its length prefix spans
        // more than one byte.
        byte[] second = pack(sender, talk((short) 2, new String(new char[300]).replace('\0', 'x')));
        ByteBuffer stream = ByteBuffer.allocate(first.length + second.length);
        stream.put(first).put(second);
        byte[] all = stream.array();

        // The same receiver has to be used for both reads, because it keeps the leftover partial
        // bytes between unpack calls.
        PackagePacker receiver = new PackagePacker();
        // The first read holds the whole first frame plus one byte of the second.
        ByteBuffer in = ByteBuffer.wrap(all, 0, first.length + 1);
        assertTalk(receiver.unpack(in), (short) 1, "first");
        // The lone byte of the second frame is not enough to make a frame, so unpack returns null,
        // but the byte is still taken out of the buffer and held.
        assertNull(receiver.unpack(in));
        assertFalse(in.hasRemaining());

        in = ByteBuffer.wrap(all, first.length + 1, second.length - 1);
        // The next buffer starts just after the held byte, and the receiver joins that byte with
        // the rest to rebuild frame 2.
        assertTalk(receiver.unpack(in), (short) 2, new String(new char[300]).replace('\0', 'x'));
    }

    /** After setKey both packers cipher every byte; the same key on the other side reads them back. */
    @Test
    public void rc4AfterKeyIsSet() throws Exception {
        byte[] key = "0123456789abcdef".getBytes();
        PackagePacker client = new PackagePacker();
        // This frame is packed before any key is set, so it goes out in clear.
        byte[] clear = pack(client, talk((short) 5, "secret"));
        client.setKey(key);
        byte[] first = pack(client, talk((short) 5, "secret"));
        byte[] second = pack(client, talk((short) 6, "more"));
        // The same request with serial 5 packs to different bytes once the key is set.
        assertFalse(Arrays.equals(clear, first));

        PackagePacker server = new PackagePacker();
        // A receiver with no key yet reads the clear frame as it is.
        assertTalk(server.unpack(ByteBuffer.wrap(clear)), (short) 5, "secret");
        server.setKey(key);
        // Both ciphered frames sit in one buffer, and flip readies it for reading. The keystream
        // runs on from one frame to the next, so the frames must be read in the order they were
        // sent.
        ByteBuffer in = ByteBuffer.allocate(first.length + second.length);
        in.put(first).put(second).flip();
        assertTalk(server.unpack(in), (short) 5, "secret");
        assertTalk(server.unpack(in), (short) 6, "more");
    }
}
