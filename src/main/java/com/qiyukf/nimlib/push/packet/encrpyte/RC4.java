/*
 * Implements the RC4 stream cipher. The constructor uses the key to scramble a 256-byte
 * permutation, and each byte passed through any rc4 method is then XORed with the next keystream
 * byte. The permutation and the x and y indices carry over between calls, so one instance is a
 * single continuous stream. Encrypting and decrypting are the same operation, and both sides must
 * feed bytes in the same order.
 */
package com.qiyukf.nimlib.push.packet.encrpyte;

import java.security.SecureRandom;

public class RC4 {

    private byte[] state;

    private int y;

    private int x;

    {
        // This block runs before either constructor body, so key scheduling always starts from the
        // identity permutation 0..255.
        state = new byte[256];
        for (int i = 0; i < 256; i++) {
            state[i] = (byte) i;
        }
        x = 0;
        y = 0;
    }


    // 密钥由字节数组表示
    public RC4(byte[] secretKey) throws NullPointerException {
        if (secretKey == null || secretKey.length == 0) {
            throw new NullPointerException();
        }
        int i = 0;
        int j = 0;
        for (int k = 0; k < 256; k++) {
            // j adds the current key byte and the state byte to its previous value, modulo 256. i
            // wraps around the key, so a 16-byte key is repeated 16 times over the 256 steps.
            j = ((secretKey[i] & 0xff) + (state[k] & 0xff) + j) & 0xff;
            byte temp = 0;
            temp = state[k];
            state[k] = state[j];
            state[j] = temp;
            i = (i + 1) % secretKey.length;
        }
    }

    // generate 16 bytes random key
    public static byte[] gen() {
        // The generator is seeded with 32 bytes of seed material, then fills 16 random bytes.
        SecureRandom sr = new SecureRandom(SecureRandom.getSeed(32));
        byte[] _key = new byte[16];
        sr.nextBytes(_key);
        return _key;
    }


    // 根据字符串密钥初始化一个RC4实例
    public RC4(String secretKey) throws NullPointerException {
        // The key is converted with the platform default charset. A null string throws
        // NullPointerException from getBytes.
        this(secretKey.getBytes());
    }

    /**
     * 使用密钥对原文进行加密或者解密，返回加密或解密后的信息
     */
    public byte[] rc4(String source) {
        if (source == null) {
            return null;
        }
        byte[] input = source.getBytes();
        rc4OnSite(input, 0, input.length);
        return input;
    }

    /**
     * 使用密钥对原文进行加密或者解密，返回加密或解密后的信息，该方法将创建新的字节数组缓冲区
     */
    public byte[] rc4(byte[] data, int start, int length) {
        // An invalid range returns null instead of throwing. The input array is left untouched,
        // but the keystream still advances by length bytes.
        if (data == null || start < 0 || length < 0 || start + length > data.length) {
            return null;
        }
        byte[] buffer = new byte[length];
        for (int i = 0; i < length; i++) {
            buffer[i] = rc4(data[start + i]);
        }
        return buffer;
    }

    public void rc4OnSite(byte[] data, int start, int length) {
        if (data == null || start < 0 || length < 0 || start + length > data.length) {
            throw new IllegalArgumentException("illegal rc4 transform arguments");
        }
        for (int i = start, end = start + length; i < end; i++) {
            data[i] = rc4(data[i]);
        }
    }

    /**
     * 使用密钥对原文进行加密或者解密，返回加密或解密后的信息
     */
    private byte rc4(byte input) {
        // Each byte advances x by one and y by state[x], then swaps those two entries. The
        // keystream byte sits at index state[x]+state[y] mod 256.
        x = (x + 1) & 0xff;
        y = ((state[x] & 0xff) + y) & 0xff;
        byte tmp = state[x];
        state[x] = state[y];
        state[y] = tmp;

        int xorIndex = ((state[x] & 0xff) + (state[y] & 0xff)) & 0xff;
        return (byte) (input ^ state[xorIndex]);
    }
}
