/*
 * A field annotation kept at runtime so reflection can read its id, which defaults to zero, and
 * its package string.
 */
package com.nhn.android.guitookit;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ThemeViewmap 
{
	int id() default 0;
	String pkg() default "";
}
