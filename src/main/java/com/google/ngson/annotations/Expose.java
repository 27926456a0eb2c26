package com.google.ngson.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * An annotation that indicates this member should be exposed for Json serialization or deserialization.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface Expose {

  /**
   * Whether the field is serialized. {@code true} by default.
   */
  public boolean serialize() default true;

  /**
   * Whether the field is deserialized. {@code true} by default.
   */
  public boolean deserialize() default true;

}
