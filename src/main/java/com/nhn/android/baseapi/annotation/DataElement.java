package com.nhn.android.baseapi.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 필드 단위 Data 매핑
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface DataElement {

	/**
	 * 매핑 이름 (비어 있으면 필드 이름 사용)
	 */
	String name() default "";
}
