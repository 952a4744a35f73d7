/*
 * Keeps parsed JSON arrays and objects in memory for the life of the process. They live in two
 * static maps keyed by string, and nothing is ever removed from them.
 */
package com.jalvivo.minecraft.modboss.manager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CacheManager {
    /**
     * Plain HashMaps without locking. A get for a key never stored returns null, and a put
     * replaces any earlier value under the same key.
     */
    private static final Map<String, JSONArray> sJSONArrayMap = new HashMap<>();
    private static final Map<String, JSONObject> sJSONObjectMap = new HashMap<>();

    public static void putArray(String key, JSONArray value) {
        sJSONArrayMap.put(key, value);
    }

    public static void putObject(String key, JSONObject value) {
        sJSONObjectMap.put(key, value);
    }

    public static JSONObject getObject(String key) {
        return sJSONObjectMap.get(key);
    }

    public static JSONArray getArray(String key) {
        return sJSONArrayMap.get(key);
    }

}
