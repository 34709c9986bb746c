package com.qiyukf.basesdk.net.socket;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;
import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.qiyukf.basesdk.net.socket.channel.ChannelFuture;
import com.qiyukf.basesdk.net.socket.channel.ChannelInitializer;
import com.qiyukf.basesdk.net.socket.channel.ChannelPipeline;
import com.qiyukf.basesdk.net.socket.channel.NioSocketChannel;
import com.qiyukf.basesdk.net.socket.codec.ByteToMessageDecoder;
import com.qiyukf.basesdk.net.socket.codec.MessageToByteEncoder;
import com.qiyukf.basesdk.net.socket.handler.BaseInboundHandler;
import com.qiyukf.basesdk.net.socket.handler.NioEventLoop;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Field;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/** The socket framework against a plain ServerSocket on loopback, with length-prefixed text frames. */
@RunWith(RobolectricTestRunner.class)
public class BootstrapTest {

    /**
     * Marker that Collector queues on channelInactive, in the same queue as the decoded strings
     * and the exceptions.
     */
    private static final String INACTIVE = "inactive";
    /**
     * Keys for Bootstrap.option. The values equal java.net.SocketOptions.TCP_NODELAY and
     * SO_SNDBUF.
     */
    private static final int TCP_NODELAY = 1;
    private static final int SO_SNDBUF = 4097;

    /** Frame: 4-byte big-endian length, then that many UTF-8 bytes. */
    static class FrameDecoder extends ByteToMessageDecoder {
        @Override
        protected void decode(ByteBuffer in, List<Object> out) {
            // The length is peeked without moving the position, so a short read leaves every byte
            // in place for the next read. For example, "\0\0\0\5he" has 6 bytes left against the 4
            // + 5 = 9 the frame needs, so nothing is taken.
            if (in.remaining() < 4 || in.remaining() < 4 + in.getInt(in.position())) {
                return;
            }
            // This consumes the prefix the check above only peeked at.
            byte[] body = new byte[in.getInt()];
            in.get(body);
            out.add(new String(body, UTF_8));
        }
    }

    static class FrameEncoder extends MessageToByteEncoder<String> {
        FrameEncoder() {
            // Messages of this class are the ones this encoder takes.
            super(String.class);
        }

        @Override
        protected ByteBuffer encode(String msg) {
            // The prefix counts UTF-8 bytes, not chars. "world" goes out as 00 00 00 05 followed
            // by 5 bytes.
            byte[] body = msg.getBytes(UTF_8);
            ByteBuffer buffer = ByteBuffer.allocate(4 + body.length);
            // The flip leaves position 0 and limit 4 + body.length, ready to be read out.
            buffer.putInt(body.length).put(body).flip();
            return buffer;
        }
    }

    /** Last inbound handler: keeps the messages, exceptions and the inactive event it gets. */
    static class Collector extends BaseInboundHandler {
        /**
         * Filled from whatever thread fires the handler and polled from the test thread, so a
         * blocking queue lets the tests wait with a timeout.
         */
        final BlockingQueue<Object> events = new LinkedBlockingQueue<>();

        @Override
        public void channelRead(Object msg) {
            events.add(msg);
        }

        @Override
        public void channelInactive() {
            events.add(INACTIVE);
        }

        @Override
        public void exceptionCaught(Throwable cause) {
            events.add(cause);
        }
    }

    private final Collector collector = new Collector();
    /**
     * The collector is last, so it receives what the decoder produced.
     */
    private final ChannelInitializer initializer = pipeline -> {
        pipeline.addLast("decoder", new FrameDecoder());
        pipeline.addLast("encoder", new FrameEncoder());
        pipeline.addLast("collector", collector);
    };

    /**
     * Waits for the future through a listener. ChannelFuture's listener list belongs to the event
     * loop, so the listener is added there. With advanceClock the Robolectric clock, which the
     * loop's delayed tasks follow, moves on 50 ms per 50 ms waited.
     */
    private static ChannelFuture await(ChannelFuture future, boolean advanceClock) throws Exception {
        BlockingQueue<ChannelFuture> done = new LinkedBlockingQueue<>();
        future.channel().eventLoop().execute(() -> future.addListener(done::add));
        ChannelFuture result = null;
        // This waits at most 200 × 50 ms = 10 s. With advanceClock the clock moves 50 ms before
        // each wait, so a 500 ms timeout is due after about 10 rounds.
        for (int i = 0; i < 200 && result == null; i++) {
            if (advanceClock) {
                ShadowSystemClock.advanceBy(Duration.ofMillis(50));
            }
            result = done.poll(50, MILLISECONDS);
        }
        assertNotNull("future not completed", result);
        return result;
    }

    /** ChannelFuture keeps the failure's cause but has no getter for it. */
    private static Throwable cause(ChannelFuture future) throws Exception {
        // Reads the field by name; renaming it in ChannelFuture breaks this helper.
        Field field = ChannelFuture.class.getDeclaredField("cause");
        field.setAccessible(true);
        return (Throwable) field.get(future);
    }

    @Test
    public void roundTripsFramesAndReportsThePeersClose() throws Exception {
        Bootstrap bootstrap = new Bootstrap();
        // Port 0 takes a free port, bound to the same loopback address the channel connects to.
        try (ServerSocket server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"))) {
            // accept gives up after 5 s instead of hanging if the connect never arrives.
            server.setSoTimeout(5000);
            ChannelFuture connect = bootstrap.option(TCP_NODELAY, true).option(SO_SNDBUF, 64 * 1024)
                    .setInitializer(initializer).connectionTimeout(5000)
                    .connect("127.0.0.1", server.getLocalPort());
            try (Socket peer = server.accept()) {
                peer.setSoTimeout(5000);
                assertTrue(await(connect, false).isSuccess());

                // 1 MiB outgrows the socket buffers while the peer does not read, so the rest of
                // the write waits for OP_WRITE; reading must go on afterwards.
                char[] chars = new char[1 << 20];
                Arrays.fill(chars, 'h');
                String big = new String(chars);
                ChannelFuture write = connect.channel().writeAndFlush(big);
                Thread.sleep(200); // the loop fills the buffers meanwhile
                DataInputStream in = new DataInputStream(peer.getInputStream());
                // The prefix is 1,048,576, because each 'h' is one UTF-8 byte.
                byte[] body = new byte[in.readInt()];
                in.readFully(body);
                assertEquals(big, new String(body, UTF_8));
                // Awaited only after the peer has drained the frame, since the write cannot finish
                // while the peer is not reading.
                assertTrue(await(write, false).isSuccess());

                DataOutputStream out = new DataOutputStream(peer.getOutputStream());
                // writeInt is big-endian like FrameDecoder, and 5 is the byte length of "world".
                out.writeInt(5);
                out.write("world".getBytes(UTF_8));
                out.flush();
                assertEquals("world", collector.events.poll(5, SECONDS));
            }
            // Leaving the try closes the peer. The channel reads end of stream and reports
            // inactive.
            assertEquals(INACTIVE, collector.events.poll(5, SECONDS));
            assertFalse(connect.channel().isOpen());
        } finally {
            bootstrap.destroy();
        }
    }

    @Test
    public void connectTimeoutAndFailedSetUpFailTheFuture() throws Exception {
        Bootstrap bootstrap = new Bootstrap().setInitializer(initializer);
        List<Socket> fillers = new ArrayList<>();
        // A backlog of 1 lets a few connects fill the accept queue.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            // An option of the wrong type fails the socket's set-up, before it is registered.
            ChannelFuture badOption = bootstrap.option(TCP_NODELAY, "on")
                    .connect("127.0.0.1", server.getLocalPort());
            assertTrue(cause(await(badOption, false)) instanceof ClassCastException);
            // The next connect has to get past set-up to reach the timeout.
            bootstrap.option(TCP_NODELAY, null);

            // Nobody accepts: once the accept queue is full the kernel drops further SYNs, so the
            // first connect that times out shows that the next one will stay pending too.
            while (true) {
                // Caps the loop if connects never time out.
                assertTrue("accept queue never filled", fillers.size() < 64);
                Socket socket = new Socket();
                try {
                    socket.connect(server.getLocalSocketAddress(), 200);
                    fillers.add(socket);
                } catch (SocketTimeoutException e) {
                    // Only the timed-out socket is closed. The fillers stay open until the finally
                    // block so the queue stays full.
                    socket.close();
                    break;
                }
            }

            ChannelFuture connect = bootstrap.connectionTimeout(500)
                    .connect("127.0.0.1", server.getLocalPort());
            ChannelFuture failed = await(connect, true);
            assertFalse(failed.isSuccess());
            Throwable cause = cause(failed);
            assertTrue(String.valueOf(cause), cause instanceof ConnectException);
            assertEquals("connect timeout", cause.getMessage());
        } finally {
            bootstrap.destroy();
            for (Socket socket : fillers) {
                socket.close();
            }
        }
    }

    /** A frame cut across reads is kept until whole, also when the kept bytes outgrow the buffer. */
    @Test
    public void decoderKeepsPartialFramesAcrossReads() {
        NioSocketChannel channel = new NioSocketChannel(new NioEventLoop());
        try {
            ChannelPipeline pipeline = channel.pipeline();
            FrameDecoder decoder = new FrameDecoder();
            pipeline.addLast("decoder", decoder);
            pipeline.addLast("collector", collector);

            // The frame is 4 + 1014 bytes, and its prefix \0\0\3\366 is 3 × 256 + 246 = 1014.
            char[] big = new char[1014];
            Arrays.fill(big, 'x');
            decoder.channelRead(read(1024, "\0\0\0\5he"));
            assertTrue(collector.events.isEmpty());
            // This completes "hello" and leaves "\0\0", the first half of the next prefix.
            decoder.channelRead(read(1024, "llo\0\0"));
            // With the two kept bytes this makes 1024: "hi" in 6 bytes, then the 1018-byte frame.
            decoder.channelRead(read(1024, "\0\2hi\0\0\3\366" + new String(big)));
            assertEquals(Arrays.asList("hello", "hi", new String(big)), new ArrayList<>(collector.events));
        } finally {
            channel.eventLoop().shutdown();
        }
    }

    /** A buffer as NioSocketChannel hands it on: just written, not flipped. */
    private static ByteBuffer read(int capacity, String bytes) {
        // ISO-8859-1 turns each char up to \377 into exactly one byte. UTF-8 would make two bytes
        // of "\366".
        return ByteBuffer.allocate(capacity).put(bytes.getBytes(ISO_8859_1));
    }
}
