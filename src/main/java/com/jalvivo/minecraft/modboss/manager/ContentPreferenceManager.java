/*
 * Keeps the user's content preferences as one comma-joined string under "content_prefs" in
 * SharedPreferencesManager. Add and remove split that string, edit the list, and write the whole
 * string back. preferencesReady reports whether at least PREFERENCES_MINIMUM entries are saved.
 */
package com.jalvivo.minecraft.modboss.manager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

public class ContentPreferenceManager {

    public final static int PREFERENCES_MINIMUM = 5;

    public static void addPreference(String pref) {
        String savedItems = SharedPreferencesManager.getInstance().getString("content_prefs", "");
        List<String> items;
        if (savedItems.isEmpty()) items = new ArrayList<>();
        else {
            items = new ArrayList<>(Arrays.asList(savedItems.split(",")));
        }
        // Duplicates are ignored. For example, saved "maps,mods" plus "skins" stores
        // "maps,mods,skins", while adding "mods" again rewrites the same text.
        if (!items.contains(pref)) items.add(pref);
        String content = items.stream()
                .collect(Collectors.joining(","));
        SharedPreferencesManager.getInstance().putString("content_prefs", content);
    }

    public static void removePreference(String pref) {
        String savedItems = SharedPreferencesManager.getInstance().getString("content_prefs", "");
        List<String> items;
        if (savedItems.isEmpty()) items = new ArrayList<>();
        else {
            items = new ArrayList<>(Arrays.asList(savedItems.split(",")));
        }
        // Removing the only remaining entry stores an empty string, which getPreferences reads
        // back as an empty list.
        if (items.contains(pref)) items.remove(pref);
        String content = items.stream()
                .collect(Collectors.joining(","));
        SharedPreferencesManager.getInstance().putString("content_prefs", content);
    }

    public static List<String> getPreferences() {
        String savedItems = SharedPreferencesManager.getInstance().getString("content_prefs", "");
        // The non-empty branch returns the fixed-size list from Arrays.asList, so callers cannot
        // add to it or remove from it.
        return savedItems.isEmpty() ? new ArrayList<>() : Arrays.asList(savedItems.split(","));
    }

    public static boolean preferencesReady() {
        getPreferences();
        // For example, four saved entries return false, and five or more return true.
        return getPreferences().size() >= PREFERENCES_MINIMUM;
    }
}
