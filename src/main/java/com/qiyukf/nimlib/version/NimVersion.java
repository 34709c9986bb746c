/*
 * Constants for the protocol version and the version code.
 */
package com.qiyukf.nimlib.version;

/**
 * 版本号
 */

public class NimVersion {
    /**
     * 协议版本号
     */
    public static final int PROTOCOL = 1;

    public static final int CODE = 16;
}
