package com.jalvivo.minecraft.modboss.manager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.stream.Collectors;

/**
 * Manages the watched status of components using SharedPreferences.
 * Provides mechanisms to add, remove, and check if a component ID is watched.
 */
public class WatchManager {

    /**
     * Retrieves a list of watched component IDs from SharedPreferences.
     *
     * @return ArrayList of watched component IDs.
     */
    private static ArrayList<String> readWatched() {
        // Read from preferences on every call. Nothing is cached.
        String watched = SharedPreferencesManager.getInstance()
                .getString("watched_comp", "");
        if (!watched.isEmpty()) {
            ArrayList<String> array = new ArrayList<>();
            // Ids are stored comma-separated, so an id containing a comma reads back as several
            // entries.
            array.addAll(Arrays.asList(watched.split(",")));
            return array;
        }
        return new ArrayList<>();
    }

    /**
     * Saves a list of watched component IDs to SharedPreferences.
     *
     * @param array ArrayList of component IDs to save.
     */
    private static void writeWatched(ArrayList<String> array) {
        String watched = array.stream().map(Object::toString)
                .collect(Collectors.joining(","));
        SharedPreferencesManager.getInstance()
                .putString("watched_comp", watched);
    }

    /**
     * Adds a component ID to the list of watched items.
     * If the ID exists in the list, no action is taken.
     *
     * @param id Component ID to add.
     */
    public static void setWatched(String id) {
        ArrayList<String> watched = readWatched();
        // An id is stored at most once.
        if (watched.contains(id)) return;
        watched.add(id);
        writeWatched(watched);
    }

    /**
     * Removes a component ID from the list of watched items.
     * If the ID does not exist in the list, no action is taken.
     *
     * @param id Component ID to remove.
     */
    public static void resetWatched(String id) {
        ArrayList<String> watched = readWatched();
        if (watched.contains(id)) {
            // remove(Object) drops the first match. Since setWatched adds each id only once, that
            // is the only match.
            watched.remove(id);
            writeWatched(watched);
        }
    }

    /**
     * Checks if a component ID is in the list of watched items.
     *
     * @param id Component ID to check.
     * @return true if the component ID is watched, false otherwise.
     */
    public static boolean isWatched(String id) {
        return readWatched().contains(id);
    }
}
