package com.qiyukf.unicorn.api.msg.attachment;

import java.io.Serializable;

/**
 * 消息附件。消息的 attach 字符串即附件的 JSON
 */
public interface MsgAttachment extends Serializable {

    /**
     * @param send true 为发给服务器的形式，不带本地状态（如本地路径）；false 为存库的形式
     */
    String toJson(boolean send);

    /**
     * 收到时是否计入未读数
     */
    boolean countToUnread();
}
