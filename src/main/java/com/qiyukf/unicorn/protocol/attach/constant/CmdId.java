/*
 * Type annotation that carries an integer command id and an offline flag, which defaults to true;
 * both can be read at runtime.
 */
package com.qiyukf.unicorn.protocol.attach.constant;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
// 在运行时去动态获取注解信息
@Retention(RetentionPolicy.RUNTIME)
public @interface CmdId {
    // 在注解中定义属性
    int value();

    boolean offline() default true;
}
