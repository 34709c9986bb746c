/*
 * Field annotation that gives the key a field maps to; runtime retention lets reflection read it.
 */
package com.qiyukf.unicorn.protocol.attach.constant;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
// 在运行时去动态获取注解信息
@Retention(RetentionPolicy.RUNTIME)
public @interface AttachTag {
    String value();
}
