/*
 * Gson serializer that wraps each String unchanged in a JSON string primitive. Its output is the
 * same as StringSerializer's for the same input.
 */
package com.nhn.android.search.backup;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

/**
 * Writes backup text values as plain JSON strings.
 */
public class PanStringSerializer implements JsonSerializer<String> {

    @Override
    public JsonElement serialize(String src, Type typeOfSrc, JsonSerializationContext context) {
        return new JsonPrimitive(src);
    }
}
