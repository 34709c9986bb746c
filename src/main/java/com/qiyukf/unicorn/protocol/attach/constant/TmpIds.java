/*
 * Template id strings that tag bot notifications and requests; request classes attach them through
 * @TmpId. The values are wire identifiers and often differ from the constant names.
 */
package com.qiyukf.unicorn.protocol.attach.constant;

/**
 * 模版id
 */
@SuppressWarnings("WeakerAccess")
public interface TmpIds {

    /**
     * Distinct from YSF_TEMPLATE_AUTO_WORKSHEET, which carries a prefixed value.
     */
    String AUTO_WORKSHEET = "auto_worksheet";

    // 单选/多选
    String RADIO_BUTTON = "radio_button";

    // 活动链接
    String ACTIVITY_PAGE = "active_page";

    // bot表单
    String BOT_FORM = "bot_form";

    // 卡片
    String CARD = "card_layout";

    // 卡片详情
    String CARD_DETAIL = "detail_view";

    /**
     * The value "pair" does not follow from the constant name.
     */
    String CARD_POPUP = "pair";

    // bot混合消息
    String BOT_MIX = "static_union";

    // faqbot问题
    String FAQ_BOT_QUESTION = "mix_reply";


    //订单列表
    String ORDER_LIST = "order_list";

    // 订单详情
    String ORDER_DETAIL = "order_detail";

    // 订单状态
    String ORDER_STATUS = "order_status";

    // 订单快递
    String ORDER_LOGISTIC = "order_logistic";

    // 退款
    String REFUND_DETAIL = "refund_detail";


    // 自定义按钮模版
    String CUSTOM_ACTION = "custom";


    /**
     * 产品通知模版
     */

    // 请求模版标识
    String QIYU_TEMPLATE_GOODS = "qiyu_template_goods";
    String QIYU_TEMPLATE_ITEM = "qiyu_template_item";
    String QIYU_TEMPLATE_MIXREPLY = "qiyu_template_mixReply";
    /**
     * FormRequestTemplate is tagged with this id.
     */
    String QIYU_TEMPLATE_FORM = "qiyu_template_botForm";
    /**
     * TextRequestTemplate is tagged with this id.
     */
    String QIYU_TEMPLATE_TEXT = "qiyu_template_text";
    String YSF_TEMPLATE_AUTO_WORKSHEET = "ysf_template_auto_worksheet";

    // 错误通知
    String ERROR_MSG = "error_msg";

    // 横滑列表
    String HORIZONTAL_SLIDING_LIST = "horizontal_sliding_label";
    String HORIZONTAL_SLIDING_LABEL = "horizontal_sliding_list";


    // 机器人节点相关
    String DRAWER_LIST = "drawer_list";
    /**
     * The robot node ids use snake_case values that match their constant names.
     */
    String ACTION_LIST = "action_list";
    String BUBBLE_LIST = "bubble_list";
    String BUBBLE_NODE_LIST = "bubble_node_list";
}
