/*
 * Integer command ids for business messages, grouped by feature. Values are not in declaration
 * order; for example, SESSION_CONFIG 23 follows FAQ_RESPONSE 25. The comments mark the 89757–89759
 * ids as local business and 11035–11038 as worksheet template requests and notifications.
 */
package com.qiyukf.unicorn.protocol.attach.constant;

@SuppressWarnings("WeakerAccess")
public interface YsfCmd {

    /**
     * The staff flow takes 1–3, followed by login, leave and close as 4–6.
     */
    int REQUEST_STAFF = 1;
    int ASSIGN_STAFF = 2;
    int ASSIGN_STAFF_NOTIFY = 3;
    int FOREIGN_LOGIN = 4;
    int LEAVE_SESSION = 5;
    /**
     * This is separate from CLOSE_SESSION, which is 26.
     */
    int SESSION_CLOSE = 6;

    //通知消息状态
    int RECEVIER_MESSAGE_STATE = 9;

    /**
     * 排队相关
     */
    int QUEUE_STATUS = 15;
    int QUERY_QUEUE = 16;

    /**
     * faq 机器人
     */
    int FAQ_REQUEST = 24;
    int FAQ_RESPONSE = 25;
    /**
     * Declared with the FAQ pair but numbered below both of them.
     */
    int SESSION_CONFIG = 23;

    // 撤回消息请求
    int REQUEST_MSG_WITHDRAWAL = 27;
    // 撤回消息通知
    int NOTIFY_MSG_WITHDRAWAL = 28;

    // 唤起指定页面请求
    int REQUEST_RUN_UI = 33;

    // 通知产品层执行唤起指定页面请求
    int NOTIFICATION_RUN_UI = 34;

    /**
     * bot相关
     */
    int UPLOAD_USER  = 208;
    /**
     * Bot commands run 202–205 plus 211. UPLOAD_USER above is 208, outside that run.
     */
    int BOT_REQUEST = 202;
    int BOT_NOTIFY = 203;
    /**
     * The notification variants 204 and 205 follow the plain request and notify pair, 202 and 203.
     */
    int BOT_REQUEST_NOTIFICATION = 204;
    int BOT_NOTIFY_NOTIFICATION = 205;
    int SERVICE_PROPHET = 211;


    /**
     * 评价邀请、提交、二次评价
     */
    int EVALUATION_INVITATION = 50;
    int EVALUATION = 51;
    /**
     * The evaluation group is not contiguous: 50, 51, 55, 52 and 108.
     */
    int EVALUATOR_OPEN = 108;
    int EVALUATION_CALLBACK = 55;
    int CRM_REPORT = 52;
    /**
     * 客户端需要协助消息类型
     */
    int TOGGLE_PUSH = 113;

    int TRASH_WORDS = 42;
    int TRASH_MSG = 43;

    //留言
    int LEAVE_MSG_SEND_SUCCESS = 87;
    /**
     * The send-success id 87 is declared before the send id 83.
     */
    int LEAVE_MSG_SEND_MSG = 83;

    int STAFF_GROUP = 90;

    /**
     * 输入状态
     */
    int TYPING_CONFIG = 57;
    int TYPING = 58;
    int INPUT_NOTIFICATION = 59;
    /**
     * Declared with the typing commands but valued 110, near TOGGLE_PUSH 113.
     */
    int REPORT_PUSH_TOKEN = 110;

    /**
     * robot 消息类型
     */
    int ROBOT_QUESTION = 63;
    int ROBOT_EVALUATE = 64;
    int RICH_TEXT = 65;
    int ROBOT_EVALUATE_CONTENT = 66;
    int SESSION_TIMEOUT = 70;

    int INVITE_UPLOAD_LOG = 163;

    int PULL_MSG = 133;

    /**
     * 同步消息上报
     */
    int MSG_STATISTICS = 135;
    /**
     * push 接收到消息的ack消息
     */
    int UNRRAD_MESSAGE_GET_TOKEN = 700;
    int UNREAD_MESSAGE_RESPONSE = 701;

    /**
     * 接收消息状态/请求发送消息状态
     */
    int SEND_MESSAGE_STATE = 500;
    /**
     * The session-status request and receive ids are adjacent, 501 and 502, after
     * SEND_MESSAGE_STATE 500.
     */
    int REQUEST_SESSION_STATUS = 501;
    int RECEIVE_SESSION_STATUS = 502;


    /***
     * 商品相关
     */
    int PRODUCT = 121;

    /**
     * 请求产品层上报数据
     */
    int BURIED_POINT = 4000;

    /***
     * 大消息发送类型
     */
    int SPLIT_MESSAGE = 405;

    /***
     * 本地业务
     */
    // 留言
    int LEAVE_MESSAGE_LOCAL_CMD = 89757;
    // 排队
    int IN_QUEUE_TEXT = 89758;
    // 评价气泡
    int EVALUATION_BUBBLE_CMD = 89759;

    // 工单服务--模板请求
    int WORK_SHEET_TMP_REQUEST_CMD = 11035;

    // 工单服务--模板通知
    int WORK_SHEET_TMP_NOTIFY_CMD = 11036;

    // 工单服务--模版信息收集请求
    int WORK_SHEET_UPLOAD_INFO_REQUEST_CMD = 11037;

    // 工单服务--模版信息收集通知
    int WORK_SHEET_UPLOAD_INFO_NOTIFY_CMD = 11038;

    /***
     * 通知客户端重新拿取一次 authToken
     */
    int AUTH_TOKEN_RESULT = 41;

    /**
     * 会话关闭
     */
    int CLOSE_SESSION = 26;
}
