/*
 * Collects key/value pairs in one JSONObject and renders them as JSON text.
 */
package com.example.panpass.base;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the text that goes into the "parameters" field of a request. Used as an anonymous
 * subclass: new JsonString(){{ addElement(..); }}. A null value leaves the key out.
 */
public abstract class JsonString {

    private final JSONObject json = new JSONObject();

    /**
     * Adding the same key twice keeps the later value.
     */
    public void addElement(String key, String value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {// only for a null key
            throw new IllegalArgumentException(e);
        }
    }

    public String jsonToString() {
        return json.toString();
    }
}
