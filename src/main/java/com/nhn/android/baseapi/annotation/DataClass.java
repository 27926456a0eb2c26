/*
 * Marks a class with a runtime-visible annotation holding one boolean flag, isAnnotated, which is
 * false unless set.
 */
package com.nhn.android.baseapi.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface DataClass {
	boolean isAnnotated() default false;
}
