/*
 * Wraps one content entry's JSON, built either from a downloaded JSONObject or from a database
 * Cursor row, and exposes typed getters over it. Getters use the org.json opt methods, so absent
 * keys give empty strings, zero or NaN instead of exceptions. Identity is the name joined with the
 * size, and equals and hashCode both go through it. The download count is kept beside the JSON,
 * not inside it.
 */
package com.jalvivo.minecraft.modboss.model;

import android.database.Cursor;

import com.jalvivo.minecraft.modboss.util.JsonHelper;

import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonItemContent extends JsonItem {
    /**
     * Starts at 0 and lives outside mJSONObject, so getJsonObject does not carry it.
     */
    private Integer downloads = 0;

    public JsonItemContent(JSONObject jsonObject) {
        super(jsonObject);
    }

    /**
     * Copies these columns into a fresh JSONObject; price is read as an int while size and rating
     * are stored as strings that optLong and optDouble parse later. No date column is copied, so
     * getDate gives "" for items built this way. A JSONException is only printed, leaving the
     * object partly filled.
     */
    public JsonItemContent(Cursor cursor) {
        super(new JSONObject());
        try {
            mJSONObject.put("name", cursor.getString(cursor.getColumnIndex("name")));
            mJSONObject.put("desc_link", cursor.getString(cursor.getColumnIndex("desc_link")));
            mJSONObject.put("category", cursor.getString(cursor.getColumnIndex("category")));
            mJSONObject.put("version", cursor.getString(cursor.getColumnIndex("version")));
            mJSONObject.put("image_link", cursor.getString(cursor.getColumnIndex("image_link")));
            mJSONObject.put("file_link", cursor.getString(cursor.getColumnIndex("file_link")));
            mJSONObject.put("price", cursor.getInt(cursor.getColumnIndex("price")));
            mJSONObject.put("tags", cursor.getString(cursor.getColumnIndex("tags")));
            mJSONObject.put("type", cursor.getString(cursor.getColumnIndex("type")));
            mJSONObject.put("size", cursor.getString(cursor.getColumnIndex("size")));
            mJSONObject.put("rating", cursor.getString(cursor.getColumnIndex("rating")));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public Integer getDownloads() {
        return downloads;
    }

    /**
     * Equality and hashCode both depend only on the id, so they stay consistent with each other.
     */
    @Deprecated
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        JsonItemContent that = (JsonItemContent) o;

        return getId().equals(that.getId());
    }

    @Override
    public int hashCode() {
        return getId().hashCode();
    }

    /**
     * Null is ignored so downloads never becomes null.
     */
    public void setDownloads(Integer downloads) {
        if (downloads != null) {
            this.downloads = downloads;
        }
    }

    /**
     * Example: name "Castle" with size 2048 gives "Castle_2048", so two entries with the same name
     * and size count as equal.
     */
    public String getId() {
        return getName() + "_" + getSize();
    }

    public String getType() {
        return mJSONObject.optString("type");
    }

    public String getName() {
        return JsonHelper.checkLocaleJsonObject(mJSONObject, "name");
    }

    public String getDesc_link() {
        return mJSONObject.optString("desc_link");
    }

    public String getCategory() {
        return mJSONObject.optString("category");
    }

    public String getVersion() {
        return mJSONObject.optString("version");
    }

    public String getImageLink() {
        return mJSONObject.optString("image_link");
    }

    public String getFileLink() {
        return mJSONObject.optString("file_link");
    }

    public int getPrice() {
        return mJSONObject.optInt("price");
    }

    public boolean isPaid() {
        // Any positive price counts as paid; a missing price reads as 0, so the item is free.
        return mJSONObject.optInt("price") > 0;
    }

    public long getSize() {
        // Size may be held as a number or a numeric string; optLong gives 0 when it is missing or
        // cannot be parsed.
        return mJSONObject.optLong("size");
    }

    public String getDate() {
        return mJSONObject.optString("date");
    }

    public List<String> getTags() {
        // Only the whole string is trimmed, not each tag, so " a, b " gives "a" and " b".
        return Arrays.asList(mJSONObject.optString("tags").trim().split(","));
    }

    public String getTagsRaw() {
        return mJSONObject.optString("tags").trim();
    }

    public float getRating() {
        // optDouble returns NaN when rating is missing or not numeric, and the cast keeps it NaN.
        return (float) mJSONObject.optDouble("rating");
    }

    public boolean isSkin() {
        // A missing type reads as "", so such an item is not a skin.
        return getType().equals("skins");
    }

    @Override
    public String toString() {
        // Paid items get a premium marker before the name.
        return "JsonItemContent{" + (isPaid() ? "ПРЕМИУМ " : "") + getName() + '}';
    }
}
