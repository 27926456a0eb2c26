package com.nhn.android.baseapi.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 
 * [설  명] Task 타입 분류 단위 
 *
 */

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface TaskAttribute {

	/**
	 * 사전 지정된 이름으로 Task 구분 
	 */
	String name();

	/**
	 * 우선순위
	 */
	int priority() default 5;

}
