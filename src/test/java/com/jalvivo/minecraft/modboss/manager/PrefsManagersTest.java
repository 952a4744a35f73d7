/*
 * Checks that preference-backed values and the small managers built on them keep their state in
 * SharedPreferencesManager's store, by reading back the raw keys they write. The JSON array value
 * is cleared in memory and read again to prove what was stored. The int array value round-trips
 * through pipe-separated text. WatchManager keeps a comma-joined list without duplicates,
 * TagManager ranks tag counts and drops the leaders when the day changes, and BadgeManager counts
 * likes both per category and in LiveData. Several checks call forget on a manager so that the
 * next getInstance reads preferences again, as a restart would.
 */
package com.jalvivo.minecraft.modboss.manager;

import android.os.Looper;

import com.jalvivo.minecraft.modboss.AppTest;
import com.jalvivo.minecraft.modboss.model.JsonItemContent;

import org.json.JSONObject;
import org.junit.Test;

import java.util.Arrays;
import java.util.Calendar;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** SharedPreferencesManager's array values, and WatchManager, TagManager and BadgeManager. */
public class PrefsManagersTest extends AppTest
{
    /**
     * Gives the shared preferences singleton, used to read the raw strings and ints behind each
     * value.
     */
    static SharedPreferencesManager prefs()
    {
        return SharedPreferencesManager.getInstance();
    }

    @Test
    public void arrayValuesKeepTheirItemsInPreferences() throws Exception
    {
        // myFiles persists under the key favorite_pref, as the later check against that key shows.
        SharedPreferencesManager.JsonArrayValue files = SharedPreferencesManager.myFiles;
        // Clearing the in-memory array forces get to load from preferences; with nothing stored,
        // an empty array is expected.
        files.jsonArray = null;
        assertEquals(0, files.get().length());
        JSONObject a = new JSONObject().put("name", "a");
        JSONObject b = new JSONObject().put("name", "b");
        files.add(a);
        // An equal but distinct object is added, and the expected result keeps only b, so
        // delete(a) removes both copies by equal content, not by identity.
        files.add(new JSONObject(a.toString()));
        files.add(b);
        files.delete(a);
        // Cleared again so that the assertion reads what was persisted rather than the cached
        // array.
        files.jsonArray = null;
        assertEquals("[{\"name\":\"b\"}]", files.get().toString());
        assertEquals("[{\"name\":\"b\"}]", prefs().getString("favorite_pref", ""));

        // The second argument is the default that get returns while nothing is stored under
        // "ints".
        SharedPreferencesManager.IntArrayValue ints = new SharedPreferencesManager.IntArrayValue("ints", new int[]{1, 2}, false);
        assertArrayEquals(new int[]{1, 2}, ints.get());
        ints.set(new int[]{4, 7});
        // Each int is stored followed by a pipe, so {4, 7} becomes "4|7|".
        assertEquals("4|7|", prefs().getString("ints", ""));
        // A second instance with an empty default reads {4, 7}, so the value lives in preferences
        // and not in the first object.
        assertArrayEquals(new int[]{4, 7}, new SharedPreferencesManager.IntArrayValue("ints", new int[]{}, false).get());
        ints.set(new int[]{});
        assertArrayEquals(new int[]{}, ints.get());
        // Writing "5" directly under the key is expected to leave what get returns unchanged, here
        // the empty array.
        prefs().putString("ints", "5");
        assertArrayEquals(new int[]{}, ints.get());
    }

    @Test
    public void watchedIdsAreKeptOnce() throws Exception
    {
        // Watching the same id twice stores it once, and ids are joined by commas in the order
        // they were first watched.
        WatchManager.setWatched("daily0");
        WatchManager.setWatched("daily0");
        WatchManager.setWatched("weekly");
        assertEquals("daily0,weekly", prefs().getString("watched_comp", ""));
        WatchManager.resetWatched("daily0");
        // Resetting an id that was never watched is expected to change nothing.
        WatchManager.resetWatched("new");
        assertFalse(WatchManager.isWatched("daily0"));
        assertTrue(WatchManager.isWatched("weekly"));
    }

    @Test
    public void topTagsAreCountedAndTheLeadersDropAtTheNextUpdate() throws Exception
    {
        TagManager tags = TagManager.getInstance();
        // The counts are sky 4, zoo 3, gun 2 and car 1, so the top tags come back in falling count
        // order.
        for (String tag : "sky zoo sky gun zoo sky car zoo sky gun".split(" ")) tags.incrementTag(tag);
        assertEquals(Arrays.asList("sky", "zoo", "gun", "car"), tags.getTopTags());

        // -1 never equals a day of the year, and a fresh TagManager is expected to keep every
        // count then.
        prefs().putInt("last_tag_update", -1);
        forget(TagManager.class);
        assertEquals(Arrays.asList("sky", "zoo", "gun", "car"), TagManager.getInstance().getTopTags());

        // a restart later on the same day keeps them; one on another day drops the leaders
        int day = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
        prefs().putInt("last_tag_update", day);
        forget(TagManager.class);
        assertEquals(Arrays.asList("sky", "zoo", "gun", "car"), TagManager.getInstance().getTopTags());
        // day % 365 + 1 is always a day other than today within 1..365: day 365 gives 1 and day 10
        // gives 11. The restart then drops the three leaders, sky, zoo and gun, and keeps only
        // car.
        prefs().putInt("last_tag_update", day % 365 + 1);
        forget(TagManager.class);
        assertEquals(Arrays.asList("car"), TagManager.getInstance().getTopTags());
        // The stored day is reset and the manager rebuilt once more; car still stands alone, so
        // dropped tags do not come back.
        forget(TagManager.class);
        prefs().putInt("last_tag_update", -1);
        assertEquals(Arrays.asList("car"), TagManager.getInstance().getTopTags());
    }

    @Test
    public void likesBadgeCountsEachNewLikeOnce() throws Exception
    {
        // The type field decides which category a like is counted in: skins for one item, mods for
        // the other.
        JsonItemContent snowFox = new JsonItemContent(new JSONObject().put("name", "Snow Fox").put("size", 1).put("type", "skins"));
        JsonItemContent fox = new JsonItemContent(new JSONObject().put("name", "Fox").put("size", 1).put("type", "mods"));
        BadgeManager badges = BadgeManager.getInstance();
        badges.addLike(snowFox);
        // A repeated like of the same item is expected to count once, giving 2 likes in total.
        badges.addLike(snowFox);
        badges.addLike(fox);
        // Running queued main-looper work lets the likes LiveData receive its update before it is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, (int) badges.getLastLikesLiveData().getValue());
        assertEquals(1, badges.getCategoryCount("mods"));

        // Removing the same like twice lowers the total once, to 1, and leaves mods at 0.
        badges.removeLike(fox);
        badges.removeLike(fox);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, (int) badges.getLastLikesLiveData().getValue());
        assertEquals(0, badges.getCategoryCount("mods"));
        assertEquals(1, badges.getCategoryCount("skins"));

        // After a restart the likes count is still 1, so it is read back from preferences.
        forget(BadgeManager.class);
        badges = BadgeManager.getInstance();
        assertEquals(1, (int) badges.getLastLikesLiveData().getValue());
        // checkResetCategories keeps the category counts while likes remain, and only clears skins
        // to 0 after resetLikes.
        badges.checkResetCategories();
        assertEquals(1, badges.getCategoryCount("skins"));
        badges.resetLikes();
        shadowOf(Looper.getMainLooper()).idle();
        badges.checkResetCategories();
        assertEquals(0, badges.getCategoryCount("skins"));
        assertEquals(0, (int) badges.getLastLikesLiveData().getValue());
    }
}
