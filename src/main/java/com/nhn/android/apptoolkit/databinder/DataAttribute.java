/*
 * Runtime-retained annotation for types, carrying a path string that is empty by default and an
 * isAnnotated flag that defaults to true.
 */
package com.nhn.android.apptoolkit.databinder;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
public @interface DataAttribute {

    String path() default "";

    boolean isAnnotated() default true;
}
