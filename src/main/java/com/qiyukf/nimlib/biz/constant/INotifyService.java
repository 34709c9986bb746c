/*
 * Command ids of the notify service, covering pass-through, read marks and sync of unread, system,
 * call and roaming messages.
 */
package com.qiyukf.nimlib.biz.constant;

public interface INotifyService {

    interface CommandId {
        byte CTOC = 0x01; // 客户端到客户端配置透传
        byte STOC = 0x02; // 服务端到客户端配置透传
        byte MARK_READ = 0x03;
        byte SYNC_UNREAD_MSG = 0x04;
        byte BATCH_MARK_READ = 0x05;
        byte SYNC_SYSTEM_MESSAGE = 0x06;
        byte SYNC_AVCHAT_RECORD = 0x08;
        byte SYNC_ROAMING_MSG = 0x09;
        byte YSF_UNREAD_MSG = 0x64;
        byte YSF_SYSTEM_MSG = 0x65;
    }
}
