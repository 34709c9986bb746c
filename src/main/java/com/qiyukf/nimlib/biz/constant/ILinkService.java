/*
 * Command ids of the link service: key exchange and heartbeat.
 */
package com.qiyukf.nimlib.biz.constant;

public interface ILinkService {

    interface CommandId {
        byte CID_EXCHANGE_KEY = 1;
        byte CID_HEARTBEAT = 2;
    }
}
