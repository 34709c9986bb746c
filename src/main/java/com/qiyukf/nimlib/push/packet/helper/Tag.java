/*
 * A runtime-retained annotation that attaches an integer to a field, readable through reflection.
 */
package com.qiyukf.nimlib.push.packet.helper;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(value = RetentionPolicy.RUNTIME)
@Target(value = { ElementType.FIELD })
public @interface Tag {
	int value();
}
