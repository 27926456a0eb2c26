/*
 * Runtime annotation for fields with three optional string elements, name, type and attribute,
 * each empty when omitted.
 */
package com.nhn.android.apptoolkit.databinder.db;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface TableElement {
	String name() default "";
	
	String type() default "";
	
	/***
	 * primary key, index", null and/or ==, etc
	 */
	String attribute() default "";
}
