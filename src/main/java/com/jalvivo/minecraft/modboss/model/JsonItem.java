/*
 * Base for model objects that wrap one JSONObject; subclasses read their fields from the shared
 * mJSONObject.
 */
package com.jalvivo.minecraft.modboss.model;

import org.json.JSONObject;

public abstract class JsonItem {
    public JSONObject mJSONObject;

    public JsonItem(JSONObject jsonObject) {
        mJSONObject = jsonObject;
    }

    public JSONObject getJsonObject() {
        return mJSONObject;
    }
}
