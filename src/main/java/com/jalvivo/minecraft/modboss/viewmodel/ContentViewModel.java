/*
 * Tracks the content the user liked, with the time of each like, and the content they disliked.
 * Both are kept in memory and mirrored as JSON strings in shared preferences. The constructor
 * reads the stored state. setLike, setDislike and removeFromLibrary change the in-memory
 * collections, then rewrite both preference entries through syncSharedPreferences. The liked list
 * is built by loading all content from the database, keeping items whose id is liked and sorting
 * them newest like first. It is cached on first request, so later likes do not reach it until
 * loadDatabase runs again.
 */
package com.jalvivo.minecraft.modboss.viewmodel;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.jalvivo.minecraft.modboss.Config;
import com.jalvivo.minecraft.modboss.database.Database;
import com.jalvivo.minecraft.modboss.manager.BadgeManager;
import com.jalvivo.minecraft.modboss.manager.SharedPreferencesManager;
import com.jalvivo.minecraft.modboss.manager.TagManager;
import com.jalvivo.minecraft.modboss.model.JsonItemContent;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContentViewModel extends AndroidViewModel {

    public static final String TAG = "ContentViewModel";

    /**
     * Shared by readFavourites and syncSharedPreferences, so like times are written and parsed
     * with one day-month-year pattern at second precision. Changing it stops earlier saved values
     * from parsing, and they would fall back to the current time.
     */
    static DateFormat dateFormat = new SimpleDateFormat("dd MM yyyy HH:mm:ss");

    // like items
    HashMap<String, Date> mLikedContent = new HashMap<String, Date>();

    // dislike items
    ArrayList<String> mDislikedContent = new ArrayList<>();

    /**
     * Null until loadDatabase first runs; the getters use null as the signal to load.
     */
    List<JsonItemContent> mFilteredContent;

    /**
     * Reused by getLikedTypes to deduplicate types; the returned order follows HashSet iteration,
     * not like order.
     */
    HashSet<String> mTypes = new HashSet<>();

    Database database;


    public ContentViewModel(@NonNull Application application) {
        super(application);
        loadSharedPreferences();
    }

    public static ContentViewModel get (FragmentActivity activity) {
        return new ViewModelProvider(activity , new ViewModelProvider.AndroidViewModelFactory(activity.getApplication())).get(ContentViewModel.class);
    }

    /**
     * Clears before refilling, so a second call replaces the in-memory state with the stored one
     * instead of merging into it.
     */
    public void loadSharedPreferences() {
        mLikedContent.clear();
        mDislikedContent.clear();
        mLikedContent.putAll(readFavourites());
        mDislikedContent.addAll(readDisliked());
    }

    /**
     * Parses an array of {key, value} objects whose value is the formatted like time. When nothing
     * is stored, the empty default fails to parse, the JSONException is caught and an empty map is
     * returned. An entry that is not an object ends the loop there, keeping the entries read
     * before it.
     */
    public static HashMap<String, Date> readFavourites() {
        HashMap<String, Date> favouritesMap = new HashMap<>();
        JSONObject jsonObject = null;
        JSONArray jsonArray = null;
        String favouritesString = null;
        try {
            favouritesString = SharedPreferencesManager.getInstance().getString("liked_content","");

            jsonArray = new JSONArray(favouritesString);

            for (int i = 0; i < jsonArray.length(); i++) {
                jsonObject = jsonArray.getJSONObject(i);
                try {
                    // A repeated key keeps the date of its last entry.
                    favouritesMap.put(jsonObject.optString("key"), dateFormat.parse(jsonObject.optString("value")));
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                    // fall back to the current date when the stored date can't be parsed
                    favouritesMap.put(jsonObject.optString("key"), Calendar.getInstance().getTime());
                } catch (ParseException e) {
                    e.printStackTrace();
                    // fall back to the current date when the stored date can't be parsed
                    favouritesMap.put(jsonObject.optString("key"), Calendar.getInstance().getTime());
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return favouritesMap;
    }

    /**
     * An empty or unparsable stored value yields an empty list.
     */
    public static ArrayList<String> readDisliked() {
        ArrayList<String> disliked = new ArrayList<>();
        JSONArray jsonArray = null;

        try {
            jsonArray = new JSONArray(SharedPreferencesManager.getInstance().getString("disliked_content",""));
            for (int i = 0; i < jsonArray.length(); i++) {
                disliked.add(jsonArray.getString(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return disliked;
    }

    /**
     * Creates the database once and reuses it; each call reloads all content and rebuilds the
     * cached liked list.
     */
    public void loadDatabase(Context context) {
        long time = System.currentTimeMillis();
        if (database == null)
            database = new Database(context, Config.db_name);

        List<JsonItemContent> content = database.requestContent();
        mFilteredContent = content.stream()
                .filter(item -> mLikedContent.containsKey(item.getId()))
                .collect(Collectors.toList());

        Collections.sort(mFilteredContent, new Comparator<JsonItemContent>() {
            // newest like first
            public int compare(JsonItemContent a, JsonItemContent b) {
                // The comparison is reversed. With a liked at time 10 and b at 20, b.compareTo(a)
                // is positive, so b, the newer like, sorts first.
                Date aTime = mLikedContent.get(a.getId());
                return mLikedContent.get(b.getId()).compareTo(aTime);
            }
        });

        Log.d("TAG", "load content from db time = " + (System.currentTimeMillis() - time));
    }

    /**
     * Rewrites both entries in full from memory, using the {key, value} layout that readFavourites
     * parses.
     */
    public void syncSharedPreferences() {
        JSONArray jArray = null;
        JSONObject jsonObject = null;
        try {
            jArray = new JSONArray();
            for (String key: mLikedContent.keySet()) {
                jsonObject = new JSONObject();
                jsonObject.put("key", key);
                jsonObject.put("value", dateFormat.format(mLikedContent.get(key)));
                jArray.put(jsonObject);
            }
            SharedPreferencesManager.getInstance().putString("liked_content", jArray.toString());
            jArray = new JSONArray(mDislikedContent);
            SharedPreferencesManager.getInstance().putString("disliked_content", jArray.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each call counts the item's tags in TagManager, even when the item is already liked. A tag
     * equal to the category is skipped, and a null category counts all tags.
     */
    public void setLike(JsonItemContent item, String category) {
        if (item != null) {
            String id = item.getId();
            ArrayList<String> tags = new ArrayList<>();
            for (String tag: item.getTags()) {
                if (category == null || !category.equals(tag)) {
                    tags.add(tag);
                }
            }

            for (String t : tags) {
                TagManager.getInstance().incrementTag(t);
            }

            // The like time and the badge update happen only on the first like, so liking again
            // keeps the original time and sort position.
            if (!mLikedContent.containsKey(id)) {
                mLikedContent.put(id, Calendar.getInstance().getTime());
                BadgeManager.getInstance().addLike(item);
            }

            if (mDislikedContent.contains(id)) {
                // Liking takes the id off the disliked list. setDislike never adds an id twice, so
                // removing one occurrence clears it.
                mDislikedContent.remove(mDislikedContent.indexOf(id));
            }
            // save like to sharedpreferences
            syncSharedPreferences();
        }
    }

    /**
     * Adds the id to the disliked list once and drops any like. BadgeManager.removeLike is called
     * even when the item was not liked.
     */
    public void setDislike(JsonItemContent item) {
        if (item != null) {
            if (!mDislikedContent.contains(item.getId())) {
                mDislikedContent.add(item.getId());
            }
            // remove from content if needed
            if (mLikedContent.containsKey(item.getId())) {
                mLikedContent.remove(item.getId());
            }
            BadgeManager.getInstance().removeLike(item);

            // save dislike to sharedpreferences
            syncSharedPreferences();
        }
    }

    /**
     * Only drops the like; the id is not marked disliked. The cached liked list keeps the item
     * until loadDatabase runs again.
     */
    public void removeFromLibrary(String id) {
        if (mLikedContent.containsKey(id)) {
            mLikedContent.remove(id);
        }
        // save to sharedpreferences
        syncSharedPreferences();
    }

    public boolean isLikedItem(String id) {
        if (mLikedContent.containsKey(id)) {
            return true;
        }
        return false;
    }

    public boolean isDislikedItem(String id) {
        if (mDislikedContent.contains(id)) {
            return true;
        }
        return false;
    }

    //get liked items
    public List<JsonItemContent> getLikedItems(Context context) {
        if (mFilteredContent == null) {
            loadDatabase(context);
        }
        return mFilteredContent;
    }

    /**
     * Types come from the cached list, which can still hold items unliked since it was built.
     */
    public List<String> getLikedTypes(Context context) {
        if (mFilteredContent == null) {
            loadDatabase(context);
        }
        mTypes.clear();
        for (JsonItemContent item: mFilteredContent) {
            mTypes.add(item.getType());
        }
        return mTypes.stream().collect(Collectors.toList());
    }

    public List<JsonItemContent> getLikedItemsByType(Context context, String type) {
        if (mFilteredContent == null) {
            loadDatabase(context);
        }

        // Items unliked since loadDatabase are left out, since they have no like date.
        List<JsonItemContent> filteredType =  mFilteredContent.stream()
                .filter(item -> item.getType().equals(type) && mLikedContent.containsKey(item.getId()))
                .collect(Collectors.toList());

        Collections.sort(filteredType, new Comparator<JsonItemContent>() {
            // newest like first
            public int compare(JsonItemContent a, JsonItemContent b) {
                Date aTime = mLikedContent.get(a.getId());
                return mLikedContent.get(b.getId()).compareTo(aTime);
            }
        });
        return filteredType;
    }

}
