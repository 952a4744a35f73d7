/*
 * Reads a compilation's localized name and its comma-separated tags from the wrapped JSON.
 */
package com.jalvivo.minecraft.modboss.model;

import com.jalvivo.minecraft.modboss.util.JsonHelper;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

public class JsonItemCompilation extends JsonItem {
    public JsonItemCompilation(JSONObject jsonObject) {
        super(jsonObject);
    }

    public String getName() {
        return JsonHelper.checkLocaleJsonObject(mJSONObject, "name");
    }

    /**
     * Tags are not trimmed here, so "a, b" yields "a" and " b".
     */
    public String[] getTags(){
        return mJSONObject.optString("tags").split(",");
    }

    public List<String> getTagList(){
        return Arrays.asList(mJSONObject.optString("tags").split(","));
    }
}
