/*
 * Byte values that fill the service-id field of a packet and pick the service whose CommandId set
 * applies, such as SVID_AUTH for IAuthService.
 */
package com.qiyukf.nimlib.biz.constant;

/**
 * 服务ID，用来区分不同的业务模块
 */
public class ServiceID {

    /**
     * SVID_NODEF is 0 and does not belong to any service.
     */
    public static final byte SVID_NODEF = 0x00;
    public static final byte SVID_LINK = 0x01;
    public static final byte SVID_AUTH = 0x02;
    public static final byte SVID_USER = 0x03;
    public static final byte SVID_NOTIFY = 0x04;
    public static final byte SVID_SYNC = 0x05;
    public static final byte SVID_MISC = 0x06;
    public static final byte SVID_TALK = 0x07;
    public static final byte SVID_TEAM = 0x08;
    public static final byte SVID_NET_CALL = 0x09;
    public static final byte SVID_DATATUN_SERVICE = 0x0B;// DATATUN_SERVICE
    public static final byte SVID_FRIEND = 0x0C;// FRIEND_SERVICE
    /**
     * SVID_YSF is 0x65, the customer-service id, and sits apart from the core ids 0x01 to 0x0C.
     */
    public static final byte SVID_YSF = 0x65;
    /**
     * 0x7F is the largest positive byte, so every id fits a signed byte.
     */
    public static final byte SVID_MAX = 0x7F;
}
