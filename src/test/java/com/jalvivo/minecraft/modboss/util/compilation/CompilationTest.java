/*
 * Tests the compilation package's mixes against a catalogue written to the app's database.
 * CompilationManager.generate builds daily, weekly, more-like, new-release and per-type mixes,
 * storing each as a comma-joined id list under its key, with the build day under the key plus
 * _last. Mixes are rebuilt only when expired or forced, they skip ids listed in the
 * disliked_content JSON array, and the five main mixes share no ids. Whether a single mix is
 * available also depends on premium status through SubscriptionManager and on dislikes.
 */
package com.jalvivo.minecraft.modboss.util.compilation;

import com.jalvivo.minecraft.modboss.AppTest;
import com.jalvivo.minecraft.modboss.Config;
import com.jalvivo.minecraft.modboss.R;
import com.jalvivo.minecraft.modboss.database.Database;
import com.jalvivo.minecraft.modboss.manager.SharedPreferencesManager;
import com.jalvivo.minecraft.modboss.manager.SubscriptionManager;
import com.jalvivo.minecraft.modboss.manager.WatchManager;
import com.jalvivo.minecraft.modboss.model.JsonItemContent;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The mixes: their generation from the database, expiry and availability. */
public class CompilationTest extends AppTest
{
    /**
     * The four content types; the catalogue fills each one, and the per-type mixes are keyed
     * category_ plus the type.
     */
    static final String[] TYPES = {"maps", "mods", "skins", "textures"};
    /**
     * Day of the year when the test runs; stored build days are compared with it for expiry.
     */
    final int today = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);

    /** 25 items a type; item n of a type is dated day n, so "maps 24_1" is among the newest. */
    Database catalogue() throws Exception
    {
        // Ids come back as the name plus _1, as in "maps 24_1". Tags cycle through tag0, tag1 and
        // tag2 by n % 3, and the date's last part is n, so a higher n is newer.
        Database db = new Database(app, Config.db_name);
        for (String type : TYPES) {
            List<JsonItemContent> items = new ArrayList<>();
            for (int n = 10; n < 35; n++) {
                items.add(new JsonItemContent(new JSONObject().put("name", type + " " + n).put("size", 1)
                        .put("tags", "tag" + n % 3).put("date", "2023-01-" + n)));
            }
            db.addContent(items, type);
        }
        return db;
    }

    void generate() throws InterruptedException
    {
        boolean[] done = {false};
        // generate reports completion through the callback, and runUntil waits for it.
        CompilationManager.getInstance().generate(app, () -> done[0] = true);
        assertTrue(runUntil(() -> done[0]));
    }

    /**
     * Stores a mix's id text under its key and its build day under key_last, the two values that
     * expiry reads.
     */
    static void store(String key, String value, int day)
    {
        SharedPreferencesManager.getInstance().putString(key, value);
        SharedPreferencesManager.getInstance().putInt(key + "_last", day);
    }

    @Test
    public void generateBuildsEachMixWithoutDislikesOrRepeats() throws Exception
    {
        Map<String, String> typeOf = new HashMap<>();
        for (JsonItemContent item : catalogue().requestContent()) typeOf.put(item.getId(), item.getType());
        // The oldest ten items are disliked.
        List<String> disliked = new ArrayList<>();
        // n from 10 to 12 for each type gives the three oldest items per type, twelve ids in all.
        for (String type : TYPES) for (int n = 10; n < 13; n++) disliked.add(type + " " + n + "_1");
        SharedPreferencesManager.getInstance().putString("disliked_content", new JSONArray(disliked).toString());
        generate();

        CompilationManager manager = CompilationManager.getInstance();
        // Ten mixes: the five main keys, four categories and new.
        assertEquals(10, manager.get(app).size());
        HashSet<String> shared = new HashSet<>();
        for (String key : new String[]{"daily0", "daily1", "daily2", "weekly", "like"}) {
            List<String> ids = manager.getItems(key);
            assertTrue(key, ids.size() > 0 && ids.size() <= 10);
            for (String id : ids) {
                assertFalse(key + " " + id, disliked.contains(id));
                // The shared set catches any id that appears in two of the five main mixes.
                assertTrue(key + " repeats " + id, shared.add(id));
            }
            // The stored text is the id list joined by commas.
            assertEquals(String.join(",", ids), SharedPreferencesManager.getInstance().getString(key, ""));
            assertEquals(today, SharedPreferencesManager.getInstance().getInt(key + "_last", 0));
        }
        for (String type : TYPES) {
            List<String> ids = manager.getItems("category_" + type);
            assertTrue(ids.size() > 0 && ids.size() <= 10);
            assertTrue(ids.stream().allMatch(id -> type.equals(typeOf.get(id)) && !disliked.contains(id)));
        }
        // New releases fill all ten places, as each type has 25 items.
        assertEquals(10, manager.getItems("new").size());
        // The "more like" title names its seed item, and a new start shows it before any rebuild.
        String like = new LikeCompilation(app.getString(R.string.more_like_name)).getName();
        assertTrue(like, like.matches(app.getString(R.string.more_like_name) + " (maps|mods|skins|textures) \\d+"));
    }

    @Test
    public void newReleasesSkipClaimedIdsWhileTenRemain() throws Exception
    {
        Database db = catalogue();
        // maps 34_1, the newest map, is already claimed by another mix.
        ArrayList<String> claimed = new ArrayList<>(Arrays.asList("maps 34_1"));
        NewCompilation releases = new NewCompilation("n");
        releases.make(db, claimed);
        assertEquals(10, releases.get().size());
        assertTrue(releases.get().containsAll(Arrays.asList("mods 34_1", "skins 34_1", "textures 34_1")));
        // The string check accepts any n of 32 or more, because "maps 32_1" sorts after "maps 32":
        // that leaves 11 candidates once maps 34_1 is excluded, and ten of them are picked.
        assertTrue(releases.get().stream().allMatch(id -> !id.equals("maps 34_1") && id.compareTo(id.split(" ")[0] + " 32") > 0));
        // make appends its ten picks to the claimed list: 1 + 10 = 11.
        assertEquals(11, claimed.size());

        // 98 of the 100 ids are claimed, leaving fewer than ten free, so claimed ids are used
        // again and the newest map returns.
        claimed = db.requestContent().stream().map(JsonItemContent::getId).collect(Collectors.toCollection(ArrayList::new));
        claimed.removeAll(Arrays.asList("maps 10_1", "mods 10_1"));
        releases.make(db, claimed);
        assertEquals(10, releases.get().size());
        assertTrue(releases.get().contains("maps 34_1"));
    }

    @Test
    public void onlyExpiredMixesAreRebuiltUnlessForced() throws Exception
    {
        catalogue();
        // weekly was built today and is kept, daily0 was built yesterday and is rebuilt, and new
        // built six days ago still counts as fresh.
        store("weekly", "kept", today);
        store("daily0", "old", today - 1);
        store("new", "kept", today - 6);
        generate();
        CompilationManager manager = CompilationManager.getInstance();
        assertEquals(Arrays.asList("kept"), manager.getItems("weekly"));
        assertEquals(Arrays.asList("kept"), manager.getItems("new"));
        assertFalse(manager.getItems("daily0").contains("old"));

        // For a category mix, a stored day in the future or three days back has expired; two days
        // back has not. With today at 100, 101 and 97 expire and 98 does not.
        store("category_maps", "x", today + 1);
        assertTrue(new CategoryCompilation("c", "maps").isExpired());
        store("category_maps", "x", today - 3);
        assertTrue(new CategoryCompilation("c", "maps").isExpired());
        store("category_maps", "x", today - 2);
        assertFalse(new CategoryCompilation("c", "maps").isExpired());

        // Forcing the update rebuilds even the mixes that were still fresh.
        manager.setForceUpdate();
        generate();
        assertFalse(manager.getItems("weekly").contains("kept"));
        assertFalse(manager.getItems("new").contains("kept"));
    }

    @Test
    public void anEmptyCatalogueBuildsNothingButAnswers() throws Exception
    {
        // With no items, generate still calls back, builds no mix and stores nothing under daily0.
        generate();
        assertTrue(CompilationManager.getInstance().get(app).isEmpty());
        assertEquals("", SharedPreferencesManager.getInstance().getString("daily0", ""));

        // a type with no items gets an empty mix, and the others are still built
        new Database(app, Config.db_name).addContent(Arrays.asList(
                new JsonItemContent(new JSONObject().put("name", "Lone").put("size", 1))), "maps");
        // A single map, whose id is Lone_1, fills the maps mix while the types with no items get
        // empty mixes.
        generate();
        assertEquals(Arrays.asList("Lone_1"), CompilationManager.getInstance().getItems("category_maps"));
        assertTrue(CompilationManager.getInstance().getItems("category_mods").isEmpty());
    }

    @Test
    public void availabilityFollowsDislikesAndPremium() throws Exception
    {
        Database db = new Database(app, Config.db_name);
        db.addContent(Arrays.asList(new JsonItemContent(new JSONObject().put("name", "Rock, Paper").put("size", 1).put("date", "1"))), "mods");
        // make is expected to clear new's watched mark, so a rebuilt mix shows as unseen.
        WatchManager.setWatched("new");
        new NewCompilation("n").make(db, new ArrayList<>());
        assertFalse(WatchManager.isWatched("new"));
        // An id with a comma comes back whole.
        assertEquals(Arrays.asList("Rock, Paper_1"), new NewCompilation("n").get());
        // The later dislike of "Rock, Paper_1" hides these mixes, so the stored semicolon is
        // expected to read back as a comma.
        store("daily0", "Rock; Paper_1", today);
        store("daily1", "Rock; Paper_1", today);

        // Index 0 with false is available without premium; index 1 with true is accessible but
        // only becomes available once a purchase exists.
        assertTrue(new DailyCompilation("d", 0, false).isAvailable());
        Compilation premium = new DailyCompilation("d", 1, true);
        assertTrue(premium.isAccesible());
        assertFalse(premium.isAvailable());
        SubscriptionManager.getInstance().activateForever();
        assertTrue(premium.isAvailable());
        // The weekly mix is not accessible even after the one-time purchase.
        assertFalse(new WeeklyCompilation("w").isAccesible());

        // Once its only id is disliked, the premium mix is unavailable and the manager returns no
        // mixes.
        SharedPreferencesManager.getInstance().putString("disliked_content", new JSONArray().put("Rock, Paper_1").toString());
        assertFalse(premium.isAvailable());
        assertTrue(CompilationManager.getInstance().get(app).isEmpty());
    }
}
