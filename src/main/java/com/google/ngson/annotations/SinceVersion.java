/*
 * Runtime annotation for fields and types that carries a single double value read as a version
 * number.
 */
package com.google.ngson.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD, ElementType.TYPE})
public @interface SinceVersion
{
  double version();
}
