/*
 * These tests check RC4 output against fixed expected bytes and check that ciphering the result
 * again with a fresh instance restores the plaintext. They show that one instance's keystream
 * keeps going across calls and offsets. They also show that bad ranges give null or throw, and
 * that an empty key throws.
 */
package com.qiyukf.nimlib.push.packet.encrpyte;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class RC4Test {

    /**
     * Each pair of hex digits becomes one byte; for example "BB" becomes (byte) 0xBB.
     */
    private static byte[] hex(String s) {
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        }
        return b;
    }

    @Test
    public void encryptsTheKnownVectorAndDecryptsItBack() {
        byte[] cipher = new RC4("Key").rc4("Plaintext");
        assertArrayEquals(hex("BBF316E8D940AF0AD3"), cipher);

        byte[] plain = cipher.clone();
        // A new instance is needed so the keystream starts from the beginning again; reusing the
        // first one would carry on from where encryption stopped.
        new RC4("Key").rc4OnSite(plain, 0, plain.length);
        assertEquals("Plaintext", new String(plain));
    }

    @Test
    public void keystreamRunsOnAcrossCallsAndOffsets() {
        RC4 rc4 = new RC4("Key");
        byte[] data = "xxPlainxx".getBytes();
        // Only the 5 bytes from offset 2 are ciphered. The following rc4 call carries on the same
        // keystream, so the two outputs together match the one-shot cipher of "Plaintext".
        rc4.rc4OnSite(data, 2, 5);
        byte[] rest = rc4.rc4(("text").getBytes(), 0, 4);
        assertArrayEquals(hex("BBF316E8D9"), java.util.Arrays.copyOfRange(data, 2, 7));
        assertArrayEquals(hex("40AF0AD3"), rest);
    }

    @Test
    public void rejectsBadRangesAndKeys() {
        RC4 rc4 = new RC4("Key");
        // Offset 2 plus length 3 runs past the 4-byte array, so rc4 returns null.
        assertNull(rc4.rc4(new byte[4], 2, 3));
        assertNull(rc4.rc4((String) null));
        try {
            // A negative offset in rc4OnSite throws IllegalArgumentException instead of returning
            // null.
            rc4.rc4OnSite(new byte[4], -1, 2);
            org.junit.Assert.fail();
        } catch (IllegalArgumentException expected) {
        }
        try {
            new RC4(new byte[0]);
            org.junit.Assert.fail();
        } catch (NullPointerException expected) {
        }
    }
}
