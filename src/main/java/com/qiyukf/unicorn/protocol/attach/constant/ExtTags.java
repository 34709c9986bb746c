/*
 * Key and value for the business-type column of extension messages; push is type 2.
 */
package com.qiyukf.unicorn.protocol.attach.constant;

/**
 * 业务类型扩展消息column
 */

public interface ExtTags {

    String TYPE = "type";

    // push 业务
    int TYPE_PUSH = 2;
}
