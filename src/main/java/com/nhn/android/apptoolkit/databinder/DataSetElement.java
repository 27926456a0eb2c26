/*
 * Runtime-retained annotation for fields that names a required element class cls, plus an optional
 * name, a path and an annotatedType integer defaulting to 0.
 */
package com.nhn.android.apptoolkit.databinder;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface DataSetElement {

    String name() default "";

    Class<?> cls();

    int annotatedType() default 0;

    String path() default "";
}
