/*
 * Turns a JSON flag into a Boolean for Gson, reading real JSON booleans directly and string values
 * by their text.
 */
package com.nhn.android.search.backup;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;

import java.lang.reflect.Type;

/**
 * Reads backup flags written as "Y"/"N" (see BooleanSerializer) or as JSON booleans.
 */
public class BooleanDeserializer implements JsonDeserializer<Boolean> {

    @Override
    public Boolean deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
            throws JsonParseException {
        // A JSON null gives a null Boolean rather than false.
        if (json == null || json.isJsonNull()) {
            return null;
        }
        JsonPrimitive primitive = json.getAsJsonPrimitive();
        if (primitive.isBoolean()) {
            return primitive.getAsBoolean();
        }
        // Matching ignores case, so "Y", "y" and "TRUE" give true. Any other text, such as "N" or
        // "1", gives false.
        return "Y".equalsIgnoreCase(primitive.getAsString()) || "true".equalsIgnoreCase(primitive.getAsString());
    }
}
