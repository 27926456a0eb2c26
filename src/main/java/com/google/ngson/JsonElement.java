package com.google.ngson;

/**
 * A JSON value of this relocated copy of gson; JsonNull is the only kind in this copy.
 */
public abstract class JsonElement {
}
