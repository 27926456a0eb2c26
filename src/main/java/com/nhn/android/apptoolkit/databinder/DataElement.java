/*
 * Runtime-retained annotation for fields, carrying a name that is empty by default.
 */
package com.nhn.android.apptoolkit.databinder;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface DataElement {

    String name() default "";
}
