/*
 * Holds a raw JSON string together with an update timestamp. Its custom serialization writes only
 * those two fields, so cached JSON can go through Java object streams. The string is later parsed
 * on demand as either an array or an object.
 */
package com.jalvivo.minecraft.modboss.json;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CacheJSONArray implements Serializable {
    private String mJson;
    private long mUpdateTime;


    public CacheJSONArray(String json, long updateTime) {
        this.mJson = json;
        this.mUpdateTime = updateTime;
    }

    /**
     * writeObject and readObject must stay in the same order, string first and then the long.
     * Otherwise deserialization reads mismatched data.
     */
    private void writeObject(ObjectOutputStream oos) throws IOException {
        oos.writeObject(mJson);
        oos.writeLong(mUpdateTime);
    }

    private void readObject(ObjectInputStream ois) throws ClassNotFoundException, IOException {
        mJson = (String) ois.readObject();
        mUpdateTime = ois.readLong();
    }

    /**
     * The string is parsed again on every call. Text that is malformed or is not an array is
     * logged and returns an empty JSONArray instead of throwing. getJsonObject follows the same
     * rule and returns an empty JSONObject.
     */
    public JSONArray getJsonArray() {
        try {
            return new JSONArray(mJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new JSONArray();
    }

    public JSONObject getJsonObject() {
        try {
            return new JSONObject(mJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new JSONObject();
    }

    public long getmUpdateTime() {
        return mUpdateTime;
    }
}
