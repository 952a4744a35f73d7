package com.jalvivo.minecraft.modboss.manager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TagManager {

    // Singleton instance of the TagManager class
    private static TagManager instance;

    // Number of most used tags removed on each update
    private int DAILY_REMOVE = 3;

    // HashMap to store tags and their use counts
    HashMap<String, Integer> mTagCounter = new HashMap<>();

    /**
     * Tags must be loaded before updateTags(), which removes entries from the loaded map.
     */
    private TagManager() {
        loadTags();
        updateTags();
    }

    public static TagManager getInstance() {
        if (instance == null) {
            instance = new TagManager();
        }
        return instance;
    }

    /**
     * Method to load tags from SharedPreferences
     */
    private void loadTags() {
        mTagCounter.clear();
        try {
            // If the stored text does not parse, the map keeps any entries read before the
            // failure.
            JSONArray jsonArray = new JSONArray(SharedPreferencesManager.getInstance().getString("tag_counter", ""));
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject obj = jsonArray.getJSONObject(i);
                // Missing fields read as "" and 0.
                mTagCounter.put(obj.optString("key"), obj.optInt("value"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Method to save tags to SharedPreferences
     */
    private void saveTags() {
        try {
            JSONArray jsonArray = new JSONArray();
            for (String key : mTagCounter.keySet()) {
                JSONObject obj = new JSONObject();
                obj.put("key", key);
                obj.put("value", mTagCounter.get(key));
                jsonArray.put(obj);
            }
            SharedPreferencesManager.getInstance().putString("tag_counter", jsonArray.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Method to increase tag usage count by 1
     *
     * @param tag Tag name
     */
    public void incrementTag(String tag) {
        if (mTagCounter.containsKey(tag)) {
            int count = mTagCounter.get(tag);
            mTagCounter.put(tag, count + 1);
        } else {
            mTagCounter.put(tag, 1);
        }
        saveTags();
    }

    /**
     * Method to retrieve top tags list sorted by usage - most used first
     *
     * @return Tags List
     */
    public List<String> getTopTags() {
        // Sorted by count, highest first. Ties keep HashMap iteration order, which has no fixed
        // order.
        return mTagCounter.keySet().stream().collect(Collectors.toCollection(ArrayList::new)).stream()
                .sorted(new Comparator<String>() {
                    @Override
                    public int compare(final String lhs, final String rhs) {
                        return mTagCounter.get(rhs).compareTo(mTagCounter.get(lhs));
                    }
                }).collect(Collectors.toCollection(ArrayList::new));
    }

    /**
     * Method to retrieve full list of tags with count
     *
     * @return Tag Map
     */
    public HashMap<String, Integer> getTagCounter() {
        // The live map is returned; changes made by a caller are persisted only on the next
        // saveTags().
        return mTagCounter;
    }

    /**
     * Removes the most used tags when the stored update day differs from the current one
     */
    private void updateTags() {
        // Runs only when the manager is created. The first run just records the day of the year.
        // After that, a stored day that differs from the current one, e.g. 12 against 47, removes
        // the top tags.
        int day = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
        int storedDay = SharedPreferencesManager.getInstance().getInt("last_tag_update", -1);
        if (storedDay == -1) {
            SharedPreferencesManager.getInstance().putInt("last_tag_update", day);
            return;
        }
        if(storedDay == day) return;
        List<String> orderedKeys = mTagCounter.keySet().stream().collect(Collectors.toCollection(ArrayList::new)).stream()
                .sorted(new Comparator<String>() {
                    @Override
                    public int compare(final String lhs, final String rhs) {
                        return mTagCounter.get(rhs).compareTo(mTagCounter.get(lhs));
                    }
                }).limit(DAILY_REMOVE).collect(Collectors.toCollection(ArrayList::new));
        for (String key : orderedKeys) {
            mTagCounter.remove(key);
        }
        saveTags();
        SharedPreferencesManager.getInstance().putInt("last_tag_update", day);
    }

}
