/*
 * Drives the library screen, the how-to-download screen and the liked-list logic under
 * Robolectric. Each test loads the catalogue and then writes likes into shared preferences under
 * liked_content. It reads them back either through the laid-out views or by calling
 * ContentViewModel and FavoriteViewModel directly. The static helpers read row texts from a
 * RecyclerView, find a row by its text so the test can click it, and wait for pending layout
 * before reading names. The app, runUntil, shows and loadCatalogue members come from AppTest.
 */
package com.jalvivo.minecraft.modboss;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.jalvivo.minecraft.modboss.activity.ActivityHowToDownload;
import com.jalvivo.minecraft.modboss.activity.ActivityItem;
import com.jalvivo.minecraft.modboss.activity.ActivityLibrary;
import com.jalvivo.minecraft.modboss.activity.ActivityMain;
import com.jalvivo.minecraft.modboss.json.SerializableJSONObject;
import com.jalvivo.minecraft.modboss.manager.SharedPreferencesManager;
import com.jalvivo.minecraft.modboss.model.JsonItemContent;
import com.jalvivo.minecraft.modboss.viewmodel.ContentViewModel;
import com.jalvivo.minecraft.modboss.viewmodel.FavoriteViewModel;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 10 (library and how to download) and the liked-list rules beneath it. */
public class LibraryTest extends AppTest
{
    /** Stores likes as the gallery does: pairs of id and like time. */
    static void like(String... idsAndTimes) throws Exception
    {
        // Arguments alternate id and time, so an odd-length argument list throws
        // ArrayIndexOutOfBoundsException on the last id; each pair becomes a key/value object.
        JSONArray likes = new JSONArray();
        for (int i = 0; i < idsAndTimes.length; i += 2) {
            likes.put(new JSONObject().put("key", idsAndTimes[i]).put("value", idsAndTimes[i + 1]));
        }
        // Replaces the stored value outright, so each call drops every like written before it.
        SharedPreferencesManager.getInstance().putString("liked_content", likes.toString());
    }

    /**
     * Only rows currently attached as children are read, in attach order; a row without a TextView
     * of that id throws.
     */
    static List<String> texts(RecyclerView list, int id)
    {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
        }
        return texts;
    }

    /**
     * Returns the row's rootLayout rather than the matching TextView because that is the view the
     * tests click; with no match it fails and lists the texts that were present.
     */
    static View child(RecyclerView list, int id, String text)
    {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (((TextView) list.getChildAt(i).findViewById(id)).getText().toString().equals(text)) {
                return list.getChildAt(i).findViewById(R.id.rootLayout);
            }
        }
        throw new AssertionError(text + " not in " + texts(list, id));
    }

    /**
     * Waiting for no pending layout makes the rows reflect the adapter's latest data after a
     * filter or query change.
     */
    static List<String> names(RecyclerView list) throws InterruptedException
    {
        runUntil(() -> !list.isLayoutRequested());
        return texts(list, R.id.tvName);
    }

    @Test
    public void likedItemsAreListedFilteredAndOpened() throws Exception
    {
        loadCatalogue();
        // Times 01, 03 and 02 make Forest Ranger newest and Sky Castle oldest, so the expected
        // order below is also newest first.
        like("Sky Castle_1", "01 01 2024 10:00:00", "Forest Ranger_1", "03 01 2024 10:00:00",
                "Furniture Plus_1", "02 01 2024 10:00:00");
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class,
                new Intent(app, ActivityMain.class).putExtra("tutorial", true)).setup().get();
        ((BottomNavigationView) main.findViewById(R.id.bottom_navigation_view)).setSelectedItemId(R.id.library_bottom_navigation);
        Fragment library = main.getSupportFragmentManager().findFragmentByTag("library");
        // The fragment is found by tag once the tab is selected; the wait keeps the test from
        // reading a view that is not yet shown.
        assertTrue(runUntil(() -> library.getView() != null && library.getView().isShown()));
        View view = library.getView();
        RecyclerView list = view.findViewById(R.id.rvLibrary);
        RecyclerView types = view.findViewById(R.id.rvTypes);
        assertEquals(Arrays.asList("Forest Ranger", "Furniture Plus", "Sky Castle"), names(list));
        // While items exist the empty title is INVISIBLE rather than GONE.
        assertEquals(View.INVISIBLE, view.findViewById(R.id.tvEmptyTitle).getVisibility());

        // Compared as sets, so only which categories appear is checked, not their order.
        assertEquals(new TreeSet<>(Arrays.asList("maps", "mods", "skins")), new TreeSet<>(texts(types, R.id.tvCategory)));
        // One click filters the list to maps and narrows the type row to that one entry; a second
        // click clears the filter and all three items return.
        child(types, R.id.tvCategory, "maps").performClick();
        assertEquals(Arrays.asList("Sky Castle"), names(list));
        assertEquals(Arrays.asList("maps"), texts(types, R.id.tvCategory));
        child(types, R.id.tvCategory, "maps").performClick();
        assertEquals(3, names(list).size());

        SearchView search = view.findViewById(R.id.searchView);
        // The upper-case query FUR still matches Furniture Plus, and while a query is set the type
        // row is hidden.
        search.setQuery("FUR", false);
        assertEquals(Arrays.asList("Furniture Plus"), names(list));
        assertEquals(View.GONE, types.getVisibility());

        // Drains activities already recorded as started so the next one read is the one this click
        // starts.
        while (shadowOf(app).getNextStartedActivity() != null) { }
        child(list, R.id.tvName, "Furniture Plus").performClick();
        Intent item = shadowOf(app).getNextStartedActivity();
        assertEquals(ActivityItem.class.getName(), item.getComponent().getClassName());
        // The item travels as a SerializableJSONObject under ITEM_JSON; rebuilding a
        // JsonItemContent from it checks that the name survived.
        JSONObject json = ((SerializableJSONObject) item.getSerializableExtra("ITEM_JSON")).getJSONObject();
        assertEquals("Furniture Plus", new JsonItemContent(json).getName());

        view.findViewById(R.id.btnHowToDownload).performClick();
        Intent help = shadowOf(app).getNextStartedActivity();
        assertEquals(ActivityHowToDownload.class.getName(), help.getComponent().getClassName());
        // Robolectric only records the started intent, so the test builds the help activity from
        // it by hand.
        ActivityHowToDownload howTo = Robolectric.buildActivity(ActivityHowToDownload.class, help).setup().get();
        // The maps section is the one shown on opening, with its video button hidden.
        assertEquals(View.VISIBLE, howTo.findViewById(R.id.mapsHowTo).getVisibility());
        assertTrue(shows(howTo.findViewById(R.id.mapsHowTo), app.getString(R.string.how_to_download_maps)));
        assertEquals(View.GONE, howTo.findViewById(R.id.btnHowToMapsVideo).getVisibility());
        // Each tab click shows its own section and hides the one shown before.
        howTo.findViewById(R.id.modsTab).performClick();
        assertEquals(View.VISIBLE, howTo.findViewById(R.id.modsHowTo).getVisibility());
        assertTrue(shows(howTo.findViewById(R.id.modsHowTo), app.getString(R.string.how_to_download_mods)));
        assertEquals(View.GONE, howTo.findViewById(R.id.mapsHowTo).getVisibility());
        howTo.findViewById(R.id.skinsTab).performClick();
        assertEquals(View.VISIBLE, howTo.findViewById(R.id.skinsHowTo).getVisibility());
        assertEquals(View.GONE, howTo.findViewById(R.id.modsHowTo).getVisibility());
        // Each row holds the header to click, the layout it must open and the string that layout
        // must show.
        for (int[] section : new int[][]{{R.id.tvSaveToGallery, R.id.saveToGalleryLayout, R.string.how_to_save_to_gallery},
                {R.id.tvSaveToMinecraft, R.id.saveToMinecraftLayout, R.string.how_to_save_to_minecraft}}) {
            howTo.findViewById(section[0]).performClick();
            assertTrue(howTo.findViewById(section[1]).isShown());
            assertTrue(shows(howTo.findViewById(section[1]), app.getString(section[2])));
        }
    }

    @Test
    public void anEmptyLibraryShowsItsEmptyState() throws Exception
    {
        loadCatalogue();
        like("Sky Castle_1", "01 01 2024 10:00:00");
        // The library opened as its own activity; the progress bar hiding marks the end of the
        // load.
        ActivityLibrary library = Robolectric.buildActivity(ActivityLibrary.class).setup().get();
        runUntil(() -> !library.findViewById(R.id.pbLibrary).isShown());
        RecyclerView list = library.findViewById(R.id.rvLibrary);
        // One like of a catalogue item gives exactly one row.
        assertEquals(1, list.getAdapter().getItemCount());

        // the last like goes, and the library shows again
        SharedPreferencesManager.getInstance().putString("liked_content", "not a list");
        // A value that is not a JSON array yields no likes; onHiddenChanged(false) makes the
        // fragment reload as it would when shown again.
        library.getSupportFragmentManager().getFragments().get(0).onHiddenChanged(false);
        assertEquals(View.VISIBLE, library.findViewById(R.id.tvEmptyTitle).getVisibility());
        assertEquals(0, list.getAdapter().getItemCount());
    }

    @Test
    public void anUnreadableLikeTimeCountsAsNewestAndTypesKeepTheOrder() throws Exception
    {
        loadCatalogue();
        // Snow Fox has an unparseable time, and Gone Item_1 never appears in the results below, so
        // a like without a matching catalogue item is dropped.
        like("Sky Castle_1", "01 01 2024 10:00:00", "Snow Fox_1", "yesterday",
                "Farm Valley_1", "02 01 2024 10:00:00", "Gone Item_1", "03 01 2024 10:00:00");
        ContentViewModel model = new ContentViewModel(app);
        List<String> all = new ArrayList<>();
        for (JsonItemContent item : model.getLikedItems(app)) {
            all.add(item.getId());
        }
        // Snow Fox comes first because its unreadable time sorts as newest; then the 02 January
        // like comes before the 01 January one.
        assertEquals(Arrays.asList("Snow Fox_1", "Farm Valley_1", "Sky Castle_1"), all);
        List<String> maps = new ArrayList<>();
        for (JsonItemContent item : model.getLikedItemsByType(app, "maps")) {
            maps.add(item.getId());
        }
        // Filtering by type keeps the same newest-first order.
        assertEquals(Arrays.asList("Farm Valley_1", "Sky Castle_1"), maps);
        // Two types remain because Farm Valley and Sky Castle share maps.
        assertEquals(new TreeSet<>(Arrays.asList("maps", "skins")), new TreeSet<>(model.getLikedTypes(app)));

        // an item removed after the load is left out of its type
        model.removeFromLibrary("Sky Castle_1");
        assertEquals(Arrays.asList("Farm Valley_1"), model.getLikedItemsByType(app, "maps").stream()
                .map(JsonItemContent::getId).collect(Collectors.toList()));
    }

    @Test
    public void aFileKeptInMyFilesIsKnownByNameAndCategory() throws Exception
    {
        // Same name, different category, so a check by name alone would wrongly match the second
        // item.
        JsonItemContent item = new JsonItemContent(new JSONObject().put("name", "Snow Fox").put("category", "animals"));
        JsonItemContent other = new JsonItemContent(new JSONObject().put("name", "Snow Fox").put("category", "winter"));
        // Built through its factory, as the ViewModel provider would build it.
        FavoriteViewModel model = new FavoriteViewModel.FavoriteViewModelFactory(app, item).create(FavoriteViewModel.class);
        assertFalse(FavoriteViewModel.isMyFilesContent(item));
        model.addContentToMyFiles();
        assertTrue(FavoriteViewModel.isMyFilesContent(item));
        assertFalse(FavoriteViewModel.isMyFilesContent(other));
        LiveData<Boolean> kept = model.getFavoriteLiveData();
        // The LiveData is filled asynchronously, so the test waits for a value before reading it.
        assertTrue(runUntil(() -> kept.getValue() != null));
        assertTrue(kept.getValue());
    }
}
