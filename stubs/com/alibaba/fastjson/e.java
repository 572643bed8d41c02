package com.alibaba.fastjson;

/**
 * Stand-in for fastjson's JSONObject under the shortened name that the SDK calls; hands on to fastjson.
 */
public class e {
    private final JSONObject json;

    public e(JSONObject json) {
        this.json = json;
    }

    public Object get(Object key) {
        return json.get(key);
    }

    public boolean d(String key) {
        return json.getBooleanValue(key);
    }

    public String f(String key) {
        return json.getString(key);
    }

    /** The nested object under key, or null. */
    public e e(String key) {
        JSONObject nested = json.getJSONObject(key);
        return nested == null ? null : new e(nested);
    }
}
