/*
 * Field annotation carrying a tag and an id, kept at run time so reflection can read both.
 */
package com.nhn.android.guitookit;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface DefineView {
    String tag() default "";
    int id() default 0;
}
