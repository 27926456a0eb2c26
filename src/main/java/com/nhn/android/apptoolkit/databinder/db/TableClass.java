/*
 * Runtime annotation for classes, carrying one optional name string that is empty when not given.
 */
package com.nhn.android.apptoolkit.databinder.db;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface TableClass {
	String name() default "";
}
