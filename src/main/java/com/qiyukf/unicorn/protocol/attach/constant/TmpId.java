/*
 * Type annotation that binds a class to a template id string, as the two request templates do with
 * TmpIds values.
 */
package com.qiyukf.unicorn.protocol.attach.constant;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
// 在运行时去动态获取注解信息
@Retention(RetentionPolicy.RUNTIME)
public @interface TmpId {
    // 在注解中定义属性
    String value();
}
