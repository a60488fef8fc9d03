/*
 * Helpers for subclasses that read optional values from a JSON object. They turn a missing key or
 * a JSON null into Java null or zero, and list the keys of a nested object.
 */
package com.alrafen.model.builders.base;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class AbstractBuilder {

    /**
     * isNull is true both for a missing key and for an explicit JSON null, which optString would
     * otherwise turn into the text "null". A null key or object also gives null.
     */
    protected String optStringOrNull(String key, JSONObject jsonObject) {
        String result = null;

        if ((key != null) && (jsonObject != null)) {
            if (jsonObject.isNull(key)) {
                result = null;
            } else {
                result = jsonObject.optString(key, null);
            }
        }

        return result;
    }

    /**
     * Gives 0 for a null key or object, a missing key or a JSON null. Otherwise optLong coerces
     * the value, so "42" gives 42 and non-numeric text gives 0.
     */
    protected long optLong(String key, JSONObject jsonObject) {
        long result = 0;

        if ((key != null) && (jsonObject != null)) {
            if (jsonObject.isNull(key)) {
                result = 0;
            } else {
                result = jsonObject.optLong(key);
            }
        }

        return result;
    }

    /**
     * Returns the key names of the object stored under key, or an empty list when the value is
     * absent or not an object. Unlike the two helpers above, jsonObject must not be null.
     */
    protected ArrayList<String> getHighlightList(String key, JSONObject jsonObject) {
        if (!jsonObject.has(key)) {
            return new ArrayList<String>();
        }

        ArrayList<String> list = new ArrayList<String>();
        try {
            // A value that is not an object throws JSONException, and the list stays empty.
            JSONObject object = jsonObject.getJSONObject(key);
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                list.add(keys.next());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return list;
    }
}
