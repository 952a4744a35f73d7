package com.jalvivo.minecraft.modboss.json;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Carries a JSONObject through an intent. JSONObject is not Serializable, so, as in CacheJSONArray,
 * only its text is kept and parsed again on the other side.
 */
public class SerializableJSONObject implements Serializable {
    private final String mJson;

    public SerializableJSONObject(JSONObject jsonObject) {
        mJson = jsonObject.toString();
    }

    public JSONObject getJSONObject() {
        try {
            return new JSONObject(mJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new JSONObject();
    }
}
