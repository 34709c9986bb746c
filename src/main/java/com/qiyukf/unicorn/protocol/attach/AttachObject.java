package com.qiyukf.unicorn.protocol.attach;

import java.io.Serializable;

/**
 * 可由 AttachObjectParser 按 @AttachTag 字段读写的对象（附件、模版及其嵌套对象）。
 * 需有无参构造；非静态内部类只能由调用方自己创建后交给 parseObject
 */
public interface AttachObject extends Serializable {
}
