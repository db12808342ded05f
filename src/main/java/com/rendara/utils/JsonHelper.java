/*
 * Reads typed values out of a Gson JsonObject. Each public reader goes through get, which turns a
 * null object, an absent key and a JSON null into Java null, then checks the element's kind before
 * converting it.
 */
package com.rendara.utils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Null-safe reads from a JsonObject: a null object, a missing or null key or a value of another
 * type gives the default.
 */
public final class JsonHelper {
    private JsonHelper() {
    }

    private static JsonElement get(JsonObject obj, String key) {
        JsonElement e = obj == null ? null : obj.get(key);
        return e == null || e.isJsonNull() ? null : e;
    }

    public static JsonObject getAsObject(JsonObject obj, String key) {
        JsonElement e = get(obj, key);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : null;
    }

    public static JsonArray getAsArray(JsonObject obj, String key) {
        JsonElement e = get(obj, key);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : null;
    }

    /**
     * A string primitive is parsed too: "12" gives 12, while "abc" throws NumberFormatException,
     * which is caught and gives def.
     */
    public static int getAsInt(JsonObject obj, String key, int def) {
        JsonElement e = get(obj, key);
        try {
            return e != null && e.isJsonPrimitive() ? e.getAsInt() : def;
        } catch (NumberFormatException ex) {
            return def;
        }
    }

    public static String getAsString(JsonObject obj, String key, String def) {
        JsonElement e = get(obj, key);
        // Any primitive is turned into text, so the number 5 gives "5"; an object or array gives
        // def.
        return e != null && e.isJsonPrimitive() ? e.getAsString() : def;
    }

    /** "" when the key is missing. */
    public static String getAsString(JsonObject obj, String key) {
        return getAsString(obj, key, "");
    }
}
