/*
 * Converts recursively between org.json values and MRGSMap/MRGSList. Parsing goes through
 * mapWithString or listWithString, then toMap or toList. Each value passes through fromJson, which
 * descends into nested objects and arrays and turns JSONObject.NULL into null. Writing goes
 * through toJson, which builds a JSONObject from any Map, a JSONArray from any Iterable and
 * JSONObject.NULL from null, then prints the result.
 */
package games.my.mrgs.utils;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import games.my.mrgs.MRGSList;
import games.my.mrgs.MRGSMap;

/**
 * JSON text to MRGSMap and MRGSList and back: nested objects become MRGSMap, arrays MRGSList.
 */
public final class MRGSJson {

    private MRGSJson() {
    }

    /**
     * Null for text that is not a JSON object.
     */
    public static MRGSMap mapWithString(String json) {
        if (json == null) {
            return null;
        }
        try {
            // Text that is not a JSON object, such as "[1]", throws here and so gives null.
            return toMap(new JSONObject(json));
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Null for text that is not a JSON array.
     */
    public static MRGSList listWithString(String json) {
        if (json == null) {
            return null;
        }
        try {
            return toList(new JSONArray(json));
        } catch (JSONException e) {
            return null;
        }
    }

    public static String stringWithList(MRGSList list) {
        return toJson(list).toString();
    }

    public static String stringWithMap(MRGSMap map) {
        return toJson(map).toString();
    }

    public static MRGSMap toMap(JSONObject object) throws JSONException {
        MRGSMap map = new MRGSMap();
        Iterator<String> keys = object.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // Example: {"a":[1,{"b":null}]} gives a map whose "a" is a list holding 1 and a map
            // with "b" set to null.
            map.put(key, fromJson(object.get(key)));
        }
        return map;
    }

    private static MRGSList toList(JSONArray array) throws JSONException {
        MRGSList list = new MRGSList();
        for (int i = 0; i < array.length(); i++) {
            list.add(fromJson(array.get(i)));
        }
        return list;
    }

    private static Object fromJson(Object value) throws JSONException {
        if (value instanceof JSONObject) {
            return toMap((JSONObject) value);
        }
        if (value instanceof JSONArray) {
            return toList((JSONArray) value);
        }
        // Strings, numbers and booleans come back as org.json parsed them.
        return value == JSONObject.NULL ? null : value;
    }

    private static Object toJson(Object value) {
        if (value instanceof Map) {
            JSONObject object = new JSONObject();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                try {
                    // Keys are written as their text, so a key 1 becomes "1"; a value org.json
                    // refuses, such as a NaN number, throws here and that entry is left out.
                    object.put(String.valueOf(entry.getKey()), toJson(entry.getValue()));
                } catch (JSONException ignored) {
                    // a key is never null here
                }
            }
            return object;
        }
        if (value instanceof Iterable) {
            JSONArray array = new JSONArray();
            for (Object item : (Iterable<?>) value) {
                array.put(toJson(item));
            }
            return array;
        }
        return value == null ? JSONObject.NULL : value;
    }
}
