/*
 * Runtime-retained annotation for types, with a name, cls and schema classes defaulting to
 * Class.class, and derived and noannotation flags defaulting to false.
 */
package com.nhn.android.apptoolkit.databinder;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
public @interface DocElement {

    String name() default "";

    Class<?> cls() default Class.class;

    Class<?> schema() default Class.class;

    boolean derived() default false;

    boolean noannotation() default false;
}
