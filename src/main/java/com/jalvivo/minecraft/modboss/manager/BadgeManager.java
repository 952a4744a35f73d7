/*
 * Tracks liked items and per-category badge counts, storing both in SharedPreferencesManager.
 * Liked ids are kept as one comma-joined string under LAST_ITEMS_KEY. Each category has its own
 * counter under "last_" plus the category name. A lazily created LiveData mirrors the number of
 * liked ids for observers. addLike, removeLike and resetLikes each create that LiveData first if
 * it is missing, then post the new size and write storage.
 */
package com.jalvivo.minecraft.modboss.manager;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.jalvivo.minecraft.modboss.model.JsonItemContent;
import com.jalvivo.minecraft.modboss.util.StringUtil;

import java.util.ArrayList;

public class BadgeManager {
    static final String LAST_ITEMS_KEY = "last_items";
    private static BadgeManager instance;
    MutableLiveData<Integer> lastLikesLiveData;

    /**
     * This is a lazy singleton without locking, so the first caller creates the shared instance.
     */
    public static BadgeManager getInstance() {
        if (instance == null) instance = new BadgeManager();
        return instance;
    }

    public int getCategoryCount(String category) {
        return SharedPreferencesManager.getInstance().getInt("last_" + category, 0);
    }

    public LiveData<Integer> getLastLikesLiveData() {
        if (lastLikesLiveData == null) {
            lastLikesLiveData = new MutableLiveData<>();

            // The starting value comes from storage, so observers see the persisted count before
            // any like changes. Because setValue is used here, the first call must happen on the
            // main thread. The mutators use postValue instead.
            String saved = SharedPreferencesManager.getInstance().getString(LAST_ITEMS_KEY, "");
            if (!saved.isEmpty()) {
                lastLikesLiveData.setValue(StringUtil.stringToList(saved).size());
            } else {
                lastLikesLiveData.setValue(0);
            }
        }
        return lastLikesLiveData;
    }

    public void addLike(JsonItemContent item) {
        if (lastLikesLiveData == null) getLastLikesLiveData();

        String savedLikes = SharedPreferencesManager.getInstance().getString(LAST_ITEMS_KEY, "");
        // An id already in the list is ignored, so each item raises its category counter only
        // once. Example: saved "7,9" plus id 12 becomes "7,9,12", posts a count of 3, and adds one
        // to "last_" plus the item's type.
        if (!StringUtil.stringToList(savedLikes).contains(item.getId())) {
            if (!savedLikes.isEmpty()) savedLikes += ",";
            savedLikes += item.getId();
            int countsLike = SharedPreferencesManager.getInstance().getInt("last_" + item.getType(), 0);
            SharedPreferencesManager.getInstance().putInt("last_" + item.getType(), countsLike + 1);
            lastLikesLiveData.postValue(savedLikes.split(",").length);
            SharedPreferencesManager.getInstance().putString(LAST_ITEMS_KEY, savedLikes);
        }
    }

    public void removeLike(JsonItemContent item) {
        if (lastLikesLiveData == null) getLastLikesLiveData();

        String savedLikes = SharedPreferencesManager.getInstance().getString(LAST_ITEMS_KEY, "");
        if (StringUtil.stringToList(savedLikes).contains(item.getId())) {
            ArrayList<String> items = StringUtil.stringToList(savedLikes);
            items.remove(item.getId());
            int countsLike = SharedPreferencesManager.getInstance().getInt("last_" + item.getType(), 0);
            // The category counter is decremented only while it is above zero, so it cannot drop
            // below zero.
            if (countsLike > 0)
                SharedPreferencesManager.getInstance().putInt("last_" + item.getType(), countsLike - 1);
            lastLikesLiveData.postValue(items.size());
            SharedPreferencesManager.getInstance().putString(LAST_ITEMS_KEY, StringUtil.listToString(items));
        }
    }

    public void resetLikes() {
        if (lastLikesLiveData == null) getLastLikesLiveData();
        // Only the id list is cleared here. Category counters keep their values until
        // checkResetCategories or resetCategory sets them to zero.
        SharedPreferencesManager.getInstance().putString(LAST_ITEMS_KEY, "");
        lastLikesLiveData.postValue(0);
    }

    public void checkResetCategories() {
        // Once no likes remain, the four named category counters are reset to zero. Any other
        // "last_" keys are left unchanged.
        if (getLastLikesLiveData().getValue() == 0) {
            SharedPreferencesManager.getInstance().putInt("last_maps", 0);
            SharedPreferencesManager.getInstance().putInt("last_mods", 0);
            SharedPreferencesManager.getInstance().putInt("last_skins", 0);
            SharedPreferencesManager.getInstance().putInt("last_textures", 0);
        }
    }

    public void resetCategory(String category) {
        SharedPreferencesManager.getInstance().putInt("last_" + category, 0);
    }

    private BadgeManager() {
    }
}
