package com.qiyukf.unicorn.protocol.attach.model;

import com.qiyukf.unicorn.protocol.attach.AttachObject;

/**
 * TabListBean 的 action。还没有读它字段的代码，所以没有 @AttachTag 字段
 */
public class BotProductActionBean implements AttachObject {
}
