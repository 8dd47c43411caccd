/*
 * Reads typed values from server JSON without throwing: a missing or unconvertible value gives 0,
 * false or "". Only the two ...FromData lookups swap a missing object or array for a new empty
 * one; the array lookup by index can still return null.
 */
package com.elrerel.callCollector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hulpfuncties om waarden uit de json van de server te lezen; een ontbrekende waarde geeft de
 * standaard van het type.
 */
public class JSON {
    public static int getIntFromJSONObject(JSONObject jsonObject, String key) {
        // Returns 0 when the key is missing or the value cannot be read as a number.
        return jsonObject.optInt(key);
    }

    public static boolean getBooleanFromJSONObject(JSONObject jsonObject, String key) {
        return jsonObject.optBoolean(key);
    }

    public static String getStringFromJSONObject(JSONObject jsonObject, String key) {
        // Returns "" for a missing key, so callers can compare the result without a null check.
        return jsonObject.optString(key);
    }

    public static float getFloatFromJSONObject(JSONObject jsonObject, String key) {
        return (float) jsonObject.optDouble(key, 0);
    }

    public static long getLongFromJSONObject(JSONObject jsonObject, String key) {
        return jsonObject.optLong(key);
    }

    public static double getDoubleFromJSONObject(JSONObject jsonObject, String key) {
        return jsonObject.optDouble(key, 0);
    }

    public static int getIntFromJSONArray(JSONArray jsonArray, int index) {
        return jsonArray.optInt(index);
    }

    public static JSONObject getJSONObjectFromJSONArray(JSONArray jsonArray, int index) {
        // Unlike getJSONObjectFromData, this gives null when the index is out of range or holds no
        // object.
        return jsonArray.optJSONObject(index);
    }

    /**
     * @return de array onder de sleutel, of een lege array
     */
    public static JSONArray getJSONArrayFromData(JSONObject data, String key) {
        JSONArray jsonArray = data.optJSONArray(key);
        // The empty array is new and not put into data, so adding to it leaves data unchanged.
        return jsonArray != null ? jsonArray : new JSONArray();
    }

    /**
     * @return het object onder de sleutel, of een leeg object
     */
    public static JSONObject getJSONObjectFromData(JSONObject data, String key) {
        JSONObject jsonObject = data.optJSONObject(key);
        return jsonObject != null ? jsonObject : new JSONObject();
    }

    public static boolean hasKey(JSONObject jsonObject, String key) {
        return jsonObject.has(key);
    }

    public static void addObjectToJSONObject(JSONObject jsonObject, String key, Object value) {
        try {
            // A rejected pair, such as a NaN number, is only printed, and the object keeps its
            // earlier contents.
            jsonObject.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
