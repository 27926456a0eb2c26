/*
 * Builds Gson instances that convert backup objects to and from JSON. toJsonObject registers
 * custom serializers for Boolean, Long and String. fromJson registers only a custom Boolean
 * deserializer. A new Gson is built on every call.
 */
package com.nhn.android.search.backup;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

public class JsonHelper {

    public static JsonObject toJsonObject(Object jsonObject) {
        // This strategy skips no field and no class, so it adds no exclusions beyond Gson's
        // defaults.
        Gson gson = new GsonBuilder().setExclusionStrategies(new ExclusionStrategy() {
            @Override
            public boolean shouldSkipField(FieldAttributes field) {
                return false;
            }

            @Override
            public boolean shouldSkipClass(Class<?> clazz) {
                return false;
            }
        }).registerTypeAdapter(Boolean.class, new BooleanSerializer()).registerTypeAdapter(Long.class, new LongSerializer()).registerTypeAdapter(String.class, new StringSerializer()).create();
        // getAsJsonObject throws if the input does not serialise to a JSON object; for example,
        // null becomes JsonNull.
        return gson.toJsonTree(jsonObject).getAsJsonObject();
    }

    public static <T> T fromJson(String string, Class<T> clz) {

        Gson gson = new GsonBuilder().registerTypeAdapter(Boolean.class, new BooleanDeserializer()).setExclusionStrategies(new ExclusionStrategy() {
            @Override
            public boolean shouldSkipField(FieldAttributes field) {
                return false;
            }

            @Override
            public boolean shouldSkipClass(Class<?> clazz) {
                return false;
            }
        }).create();
        // Gson returns null for a null input string instead of throwing.
        return gson.fromJson(string, clz);
    }
}
