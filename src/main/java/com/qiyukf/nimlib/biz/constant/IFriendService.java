/*
 * Protocol constants for the friend service: command ids, relation flags, verification types, add
 * sources and the keys of a friend record.
 */
package com.qiyukf.nimlib.biz.constant;

public interface IFriendService {

    // 好友命令
    interface CommandId {
        byte ADD = 0x01;// 添加好友
        byte DELETE = 0x02;// 删除好友
        byte UPDATE = 0x03;// 更新好友信息
        byte GET = 0x04;// 获取好友信息
        byte SYNC_FRIEND_LIST = 0x05; // 同步好友列表
        /**
         * Ids 0x65 to 0x67 mirror ADD, DELETE and UPDATE for the sync notices.
         */
        byte SYNC_ADD = 0x65;// 同步好友添加
        byte SYNC_DELETE = 0x66;// 同步好友删除
        byte SYNC_UPDATE = 0x67; // 同步好友信息变化
    }

    // 好友关系
    interface Flag {
        int NOT_FRIEND = 0; // 非好友
        int NORMAL_FRIEND = 1; // 普通好友
    }


    // 添加好友请求时，明确标识是加好友、请求被添加还是通过，拒绝等
    interface VerifyType {
        byte ADD = 1;
        byte ASK = 2;
        byte AGREE = 3;
        byte REJECT = 4;
    }

    // 好友添加的来源
    interface Source {
        byte DEFAULT = 0x00; // 默认系统加好友
    }

    /**
     * Property keys of a friend record; FLAG and BEFLAG hold Flag values.
     */
    interface FriendTag {
        int FRIEND_ACCOUNT = 4;
        int FLAG = 5;
        int BEFLAG = 6;
        int SOURCE = 7;
        int ALIAS = 8;
        int BITS = 9;
        int EX = 10;
        int CREATE_TIME = 11;
        int UPDATE_TIME = 12;
    }
}
