package com.google.ngson;

/**
 * This class represents a Json null. To reduce the number of object allocations, use
 * the canonical instance {@link #INSTANCE} of this class.
 */
public final class JsonNull extends JsonElement {
  /**
   * Each call allocates a new object; prefer INSTANCE, which equals() treats the same as any other
   * JsonNull.
   */
  @Deprecated public JsonNull() {
  }

  /**
   * Singleton for 'JsonNull'
   */
  public static final JsonNull INSTANCE = new JsonNull();

  /**
   * Equal to itself and to any other 'JsonNull'.
   */
  @Override public boolean equals(Object obj) {
    return (this == obj) || (obj instanceof JsonNull);
  }

  /**
   * Returns the hashcode of the 'JsonNull'
   */
  @Override public int hashCode() {
    // Every instance hashes alike, which keeps hashCode consistent with equals().
    return JsonNull.class.hashCode();
  }
}
