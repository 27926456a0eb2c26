/*
 * Gson serializer that puts each Long into the output unchanged as a numeric JSON primitive, so it
 * is never written as text.
 */
package com.nhn.android.search.backup;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

/**
 * Writes backup timestamps as JSON numbers.
 */
public class LongSerializer implements JsonSerializer<Long> {

    @Override
    public JsonElement serialize(Long src, Type typeOfSrc, JsonSerializationContext context) {
        return new JsonPrimitive(src);
    }
}
