package com.jalvivo.minecraft.modboss.model;

import com.jalvivo.minecraft.modboss.util.JsonHelper;

import org.json.JSONObject;

/**
 * One entry of category.json: the tag items carry, its localised name and its icon.
 */
public class JsonItemCategory extends JsonItem {
    public JsonItemCategory(JSONObject jsonObject) {
        super(jsonObject);
    }

    public String getTag() {
        return mJSONObject.optString("tag");
    }

    public String getName() {
        return JsonHelper.checkLocaleJsonObject(mJSONObject, "name");
    }

    public String getImageLink() {
        return mJSONObject.optString("image_link");
    }
}
