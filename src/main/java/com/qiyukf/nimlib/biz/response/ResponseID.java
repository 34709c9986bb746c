/*
 * A runtime-visible annotation that tags a response class with its service id and one or more
 * command ids, written as strings.
 */
package com.qiyukf.nimlib.biz.response;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(value = RetentionPolicy.RUNTIME)
@Target(value = {ElementType.TYPE})
public @interface ResponseID {
    byte service();
    String[] command();
}
