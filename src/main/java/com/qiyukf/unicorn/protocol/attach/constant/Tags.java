/*
 * JSON key names used in attachment bodies, as the request templates do with ID and TYPE. Values
 * must match the wire format exactly. Spellings mix camelCase, snake_case and all-lowercase, so a
 * key cannot be inferred from its constant name.
 */
package com.qiyukf.unicorn.protocol.attach.constant;

/**
 * 业务attach的所有关键字
 */
@SuppressWarnings({"WeakerAccess", "SpellCheckingInspection"})
public interface Tags {

    String AUDIT_RESULT = "auditResult";

    String AUTH_TOKEN = "authToken";
    String BEFORE = "before";
    String BOT = "bot";
    String BUTTON_TYPE = "button_type";

    String CONTENT = "content";
    //点击设备重提
    String IS_CLICK_REREQUEST = "isclickrerequest";
    // The value is upper case like its constant name, unlike most keys here.
    String CHECK_BOX_IS_DONE = "CHECK_BOX_IS_DONE";

    String CMD = "cmd";
    String CODE = "code";

    String DEVICE_ID = "deviceid";

    String ENABLE_EVALUATION_MUTTIMES = "enable_evaluation_muttimes";
    String ENTRANCECHANGED = "entranceChanged";
    String ENTRY_ID = "entryid";
    String ENTRIES = "entries";
    String EVALUATE = "evaluate";
    String EVALUATION = "evaluation";
    String EVALUATION_SETTING = "evaluation_setting";
    String EVALUATION_SUCCESS = "evaluation_success";
    String EVALUATION_TIMEOUT = "evaluation_timeout";
    String EVALUATOR_IS_RE_START = "evaluator_is_re_start";
    String EXCHANGE = "exchange";
    String EXT = "ext";

    String FOREIGN_ID = "foreignid";
    String FROM_CUSTOM = "fromCustom";
    String FROM_IP = "fromIp";
    String FROM_PAGE = "fromPage";
    String FROM_SUB_TYPE = "fromSubType";
    String FROM_TITLE = "fromTitle";
    String FROM_TYPE = "fromType";
    String FROM_USER = "fromUser";

    String GROUP_NAME = "groupname";
    String GROUP_ID = "groupid";
    // The request templates write their template id under this key.
    String ID = "id";
    String INPUTSWITCH = "inputSwitch";
    String IN_QUEUE_NOTIFY = "inqueueNotify";
    // As with CHECK_BOX_IS_DONE, the key is the upper-case constant name itself.
    String ISEVALUATOR = "ISEVALUATOR";
    // 是否已经显示过快捷入口
    String IS_AREADY_SHOW_QUICK = "isAlreadyShowQuickEntry";
    String IS_OPEN_CUSTOM_PRODUCT = "isOpenCustomProduct";
    String IS_OPEN = "is_open";

    // The key written is "kefu", which does not echo the constant name.
    String KFINFO = "kefu";

    String LEVEL = "level";
    String LOGO = "logo";

    String MESSAGE = "message";
    String MESSAGEINVITE = "messageInvite";
    // Differs from UN_READ_MSG_ID_CLIENT only in letter case ("msgidClient" vs "msgIdClient").
    // JSON keys are case sensitive, so these are two distinct fields.
    String MSG_ID_CLIENT = "msgidClient";
    String MSG_ID = "msgId";
    String MSG_SESSION_ID = "msgSessionId";

    String NAME = "name";

    // Session keys differ in style: "old_sessionid", "sessionid" and "msgSessionId".
    String OLD_SESSIONID = "old_sessionid";
    String OPERATOR_ENABLE = "operator_enable";
    String OPERATOR_HINT_DESC = "operator_hint_desc";

    String PORDUCT_ACTIVITY = "activity";
    String PORDUCT_ACTIVITY_HREF = "activityHref";
    String PORDUCT_ORDERSKU = "orderSku";
    String PORDUCT_ORDER_COUNT = "orderCount";
    String PORDUCT_ORDER_ID = "orderId";
    String PORDUCT_ORDER_STATUS = "orderStatus";
    String PORDUCT_ORDER_TIME = "orderTime";
    String PORDUCT_PAY_MONEY = "payMoney";
    String PRODUCT_DESC = "desc";
    // Product keys often carry short values unrelated to their names. For example, PRODUCT_ID is
    // "bundleid" and PRODUCT_IMAGETAG is "pictureLink".
    String PRODUCT_ID = "bundleid";
    String PRODUCT_NOTE = "note";
    String PRODUCT_PICTURE = "picture";
    String PRODUCT_PRICE = "price";
    String PRODUCT_SHOW = "show";
    String PRODUCT_TITLE = "title";
    String PRODUCT_URL = "url";
    String PRODUCT_IMAGETAG = "pictureLink";
    String PRODUCT_TEMPLATE = "template";
    String PRODUCT_ACTION_TEXT = "actionText";
    String PRODUCT_ACTION_TEXT_COLOR = "actionTextColor";
    String PRODUCT_ACTION_SEND_USER = "sendByUser";
    String PRODUCT_CUSTOM_FIELD = "productCustomField";
    String PUSH_TOKEN = "push_token";

    String QTYPE = "qtype";
    String QUESTION = "question";
    String QUESTION_ID = "questionid";
    String QUESTION_TYPE = "question_type";
    // 关联会话类型
    String RELATED_SESSION_TYPE = "related_session_type";

    String REAL_STAFF_ID = "realStaffid";
    String REMARKS = "remarks";
    String RESULT = "result";
    String RICH_MESSAGE = "richmessage";
    String ROBOT_SHUNT_SWITCH = "robotShuntSwitch";

    String SENDINGRATE = "sendingRate";
    String SESSIONTRANSFERSWITCH = "session_transfer_switch";
    String SESSION_END_SWITCH = "session_end_switch";
    String SESSION_ID = "sessionid";
    String SESSION_OPEN_SWITCH = "session_open_switch";
    String SESSION_TIMEOUT_SWITCH = "session_timeout_switch";
    String SESSION_TRANSFER_ROBOT_SWITCH = "session_transfer_robot_switch";
    // The key is "show_evaluation_button", which is not derived from the constant name.
    String SESSION_EVALUATION_IS_OPEN = "show_evaluation_button";
    String SETTING = "setting";
    String SHOP = "shop";
    String SHOW_NUM = "showNum";
    String STAFF_ID = "staffid";
    String STAFFREADSWITCH = "staffReadSwitch";
    String STAFF_NAME = "staffname";
    String STAFF_ICON = "iconurl";
    String STAFF_TYPE = "stafftype";
    String STATUS = "status";

    String TIME = "time";
    String TRASH_WORDS = "trashWords";
    // This is the same string as ExtTags.TYPE. FormRequestTemplate writes each item's type under
    // it.
    String TYPE = "type";

    String USER = "user";
    String USER_ID = "userid";
    String USER_INFO = "userinfo";
    String UN_READ_MSG_ID_CLIENT = "msgIdClient";//未读消息的id访问

    String VERSION = "version";

    String YX_ID = "yxId";

    // 返回信息的 column
    String ANSWER = "answer";
    // The answer keys below use snake_case, unlike the camelCase keys above.
    String ANSWER_CNT = "answer_cnt";
    String ANSWER_TYPE = "answer_type";
    String ANSWER_FLAG = "answer_flag";
    String ANSWER_LABEL = "answer_label";
    String ANSWER_LIST = "answer_list";
    String MATCHED_QUESTION = "matched_question";
    String ORIGINAL_QUESTION = "original_question";


    // 推送字段
    String IMID = "imid";
}
