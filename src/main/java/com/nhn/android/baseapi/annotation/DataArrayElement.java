package com.nhn.android.baseapi.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 쉼표로 나열된 이름을 Vector, Map 필드에 매핑
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface DataArrayElement {

	/** names = field1,field2,..,field n */
	String names() default "";
}
