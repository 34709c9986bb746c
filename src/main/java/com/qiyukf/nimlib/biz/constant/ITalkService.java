/*
 * Protocol constants for the talk service: message command ids, the property keys of a message,
 * session types, message body types, system-message types and the keys of a system message.
 */
package com.qiyukf.nimlib.biz.constant;

public interface ITalkService {

    interface CommandId {
        byte CID_SAY = 0x01;// 发送消息
        byte CID_RECEIVE = 0x02;// 接收消息
        byte CID_SYSTEM_MSG = 0x03;// 系统通知
        byte CID_ROAMING_MSGS = 0x06;//  双人及群组消息漫游
        byte CID_SAY_CUSTOM = 0x07;
        byte CID_DELETE_RECENT_CONTACT = 0x09;
        byte CID_GET_RECENT_CONTACTS = 0x0A; // 获取最近联系人
        byte CID_SAY_OL_SYNC = 0x65;  // 同步
    }

    /**
     * Property keys of a message. Keys 0 to 6 identify the receiver and sender, 7 and up carry
     * content and ids, and 100 and up are per-message switches.
     */
    interface Tag {
        // base
        int ReceiverType = 0;
        int ReceiverAccount = 1;
        int fromAccount = 2;
        int clientType = 4;
        int deviceId = 5;
        int fromNick = 6; // message sender nick
        // other
        int time = 7;
        int type = 8; // MsgType
        int body = 9;
        int attach = 10;
        int msgid_client = 11; // 消息的客户端ID
        int msgid_server = 12; // 消息的服务端ID
        int resendFlag = 13; // 重复标记
        int ext = 15; // 消息扩展字段
        int roamingEnable = 101; // 消息是否允许漫游
        int historyEnable = 100; // 消息是否存云端历史
        int selfSyncEnable = 102; // 消息是否同步到发送方多端
        int searchEnable = 103; // 消息简单搜索标识
        int isMuted = 104; // 消息免打扰标识
        int isRoutable = 105; // 消息路由控制标识
        int isBlackListed = 106; // 黑名单标识
        int pushEnable = 107; // 是否推送消息通知
    }

    /**
     * Values for the ReceiverType key; Ysf is the customer-service session.
     */
    interface SessionType {
        int P2P = 0;
        int Team = 1;
        int Ysf = 2;
    }

    /**
     * Values for the type key, telling how body and attach are read; custom types start at 100.
     */
    interface MsgType { // body contents
        int text = 0;
        int image = 1;
        int audio = 2;
        int video = 3;
        int location = 4;
        int notification = 5;
        int file = 6;
        int avchat = 7;
        int vchat = 8;
        int data_tunnel = 9;
        int tips = 10; // Tips
        int appCustom = 101;
        int custom = 100;
    }

    /**
     * Values for SystemMsgTag.type. Team and friend events use 0 to 6, and custom notices use 100
     * to 102.
     */
    interface SystemMsgType {
        int TEAM_APPLY = 0; // 申请入群
        int TEAM_APPLY_REJECT = 1; // 申请被拒
        int TEAM_INVITE = 2; // 邀请入群
        int TEAM_INVITE_DECLINE = 3; // 邀请被拒
        int TEAM_MEMBER_UPDATE = 4; // 群成员变化
        int FRIEND_ADD = 5; // 好友增加
        int FRIEND_DELETE = 6; // 好友删除
        int CUSTOM_P2P_MSG = 100; // 用户默认的系统通知
        int CUSTOM_TEAM_MSG = 101; // 用户默认的群通知
        int CUSTOM_YSF_MSG = 102; // 客服的自定义系统消息
    }

    /**
     * Property keys of a system message.
     */
    interface SystemMsgTag {
        int time = 0;// 系统消息产生时间
        int type = 1;// 系统消息类型
        int toAccount = 2;// 接收方
        int fromAccount = 3;// 发送方
        int msg = 4;// 验证信息
        int attach = 5; // 附件
        int msgid = 6;// 消息id
        int customSafeFlag = 7;
        int customApnsText = 8;
    }
}
