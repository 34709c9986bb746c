package com.qiyukf.nimlib.ipc.model;

/**
 * Message type codes; each value must stay unique. Codes from 0x65 up form a separate group from
 * the channel and login codes below.
 */
public interface MsgCode {

    int MSG_REGISTER_CLIENT = 0x1;  // 注册一个数据通道
    int MSG_UNREGISTER_CLIENT = 0x2;  // 注销一个数据通道
    int MSG_REQUEST = 0x3;  // 发送请求
    int MSG_ABORT = 0x4;  // 取消请求
    int MSG_REPLY = 0x5;  // 推送reply
    int MSG_NOTIFY = 0x6;  // 推送notification
    int MSG_LOGIN = 0xa;  // 通知登录
    int MSG_LOGOUT = 0xb;  // 通知登出
    int MSG_SEND = 0xd;  // 透传send请求
    int MSG_RECEIVE = 0xe;  // 透传receive通道
    int MSG_STATUS = 0xf;  // 通知登录状态改变
    int MSG_ONLINE_CLIENTS = 0x10;  // 通知在线客户端列表改变
    int MSG_SDK_CONFIG = 0x11;  // 通知SDK配置改变

    int MSG_SAVER_MODE = 0x65;  // 切换省电模式
    int MSG_SAVE_CONFIG = 0x66;  // 保存配置
    int MSG_TOGGLE_PUSH = 0x67;  // 控制消息推送

}
