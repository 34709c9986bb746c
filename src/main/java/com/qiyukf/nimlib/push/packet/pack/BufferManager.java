/*
 * Hands out new heap ByteBuffers, 8192 bytes by default or of a given size; disponse does nothing
 * with buffers passed back.
 */
package com.qiyukf.nimlib.push.packet.pack;

import java.nio.ByteBuffer;

public class BufferManager {

    static BufferManager m_instance;

    public static void disponse(ByteBuffer myByteBuffer) {
    }

    public static ByteBuffer allocate() {
        return ByteBuffer.allocate(8192);
    }

    public static ByteBuffer allocate(int size) {
        return ByteBuffer.allocate(size);
    }

    static {
        m_instance = new BufferManager();
    }
}
