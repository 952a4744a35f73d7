/*
 * Drives the main screen under Robolectric: each test builds ActivityMain with a tutorial extra
 * and runs the main looper until idle. It then works the bottom navigation, the back key and the
 * home and search lists. The helpers share one pattern: act through a view or the activity, idle
 * the looper so fragment transactions and posted work finish, then read which fragment in the main
 * container is visible. The back helper checks both the visible tab and the navigation's selected
 * item, so the tab history and the menu highlight must move together.
 */
package com.jalvivo.minecraft.modboss.activity;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.jalvivo.minecraft.modboss.AppTest;
import com.jalvivo.minecraft.modboss.R;
import com.jalvivo.minecraft.modboss.manager.BadgeManager;
import com.jalvivo.minecraft.modboss.model.JsonItemContent;
import com.jalvivo.minecraft.modboss.util.compilation.CompilationManager;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.concurrent.atomic.AtomicBoolean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 6 (main screen), 7 (home) and 9 (search), and the tab history they rest on. */
public class MainScreenTest extends AppTest
{
    /**
     * Passing tutorial true marks the launch as coming from the tutorial, which keeps the paywall
     * away (the paywall test passes false). The idle afterwards lets the first tab's fragment
     * transaction commit before any test reads it.
     */
    private ActivityMain start(boolean tutorial)
    {
        ActivityMain activity = Robolectric.buildActivity(ActivityMain.class,
                new Intent(app, ActivityMain.class).putExtra("tutorial", tutorial)).setup().get();
        idle();
        return activity;
    }

    private static void idle()
    {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns the tag of the visible fragment in the main container, or null if none. The
     * assertion inside fails on a second visible one, so tabs that are not current must stay
     * hidden rather than show alongside.
     */
    private static String shown(ActivityMain activity)
    {
        String tag = null;
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment.getId() == R.id.main_container && !fragment.isHidden()) {
                assertNull("one tab shows", tag);
                tag = fragment.getTag();
            }
        }
        return tag;
    }

    private static void select(ActivityMain activity, int item)
    {
        ((BottomNavigationView) activity.findViewById(R.id.bottom_navigation_view)).setSelectedItemId(item);
        idle();
    }

    /**
     * Presses back once and checks both that the history landed on tag and that the navigation bar
     * highlights item; a mismatch means the back history and the menu selection drifted apart.
     */
    private static void back(ActivityMain activity, String tag, int item)
    {
        activity.onBackPressed();
        idle();
        assertEquals(tag, shown(activity));
        assertEquals(item, ((BottomNavigationView) activity.findViewById(R.id.bottom_navigation_view)).getSelectedItemId());
    }

    /**
     * Returns the list with the given id from the fragment's view once runUntil reports at least
     * one child laid out, so getChildAt(0) is usable afterwards.
     */
    private static RecyclerView list(Fragment fragment, int id) throws InterruptedException
    {
        RecyclerView list = fragment.requireView().findViewById(id);
        assertTrue(runUntil(() -> list.getChildCount() > 0));
        return list;
    }

    /**
     * Four selections build the history home, search, library, premium. Each back pops one entry
     * in reverse order, and back on home, with nothing left, finishes the activity instead of
     * switching tabs.
     */
    @Test
    public void bottomNavigationSwitchesTabsAndBackWalksTheHistory()
    {
        ActivityMain activity = start(true);
        assertEquals("home", shown(activity));
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("fragment_paywall"));

        select(activity, R.id.search_bottom_navigation);
        assertEquals("search", shown(activity));
        select(activity, R.id.library_bottom_navigation);
        assertEquals("library", shown(activity));
        select(activity, R.id.premium_bottom_navigation);
        assertEquals("premium", shown(activity));

        back(activity, "library", R.id.library_bottom_navigation);
        back(activity, "search", R.id.search_bottom_navigation);
        back(activity, "home", R.id.home_bottom_navigation);
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    /**
     * Trace: home, search, premium, search keeps search only once, at the end, so back goes to
     * premium. Choosing home then drops the history, so a single back from home finishes.
     */
    @Test
    public void aTabVisitedAgainMovesToTheEndOfTheHistoryAndHomeStartsItAnew()
    {
        ActivityMain activity = start(true);
        select(activity, R.id.search_bottom_navigation);
        select(activity, R.id.premium_bottom_navigation);
        select(activity, R.id.search_bottom_navigation);
        back(activity, "premium", R.id.premium_bottom_navigation);
        select(activity, R.id.home_bottom_navigation);
        assertEquals("home", shown(activity));
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    /**
     * Two likes added through BadgeManager while home shows put "2" on the library item's badge;
     * showing the library hides it as INVISIBLE, not GONE.
     */
    @Test
    public void theLibraryBadgeCountsNewLikesUntilTheLibraryShows() throws Exception
    {
        ActivityMain activity = start(true);
        BottomNavigationView nav = activity.findViewById(R.id.bottom_navigation_view);
        for (String name : new String[]{"Castle", "Farm"}) {
            BadgeManager.getInstance().addLike(new JsonItemContent(new JSONObject().put("name", name).put("type", "maps")));
        }
        // Idle so any badge update queued on the main looper reaches the view before it is read.
        idle();
        TextView badge = nav.findViewById(R.id.library_bottom_navigation).findViewById(R.id.menuItemBadge);
        assertEquals("2", badge.getText().toString());
        assertEquals(View.VISIBLE, badge.getVisibility());

        select(activity, R.id.library_bottom_navigation);
        assertEquals(View.INVISIBLE, badge.getVisibility());
    }

    @Test
    public void thePaywallShowsUnlessComingFromTheTutorial()
    {
        ActivityMain activity = start(false);
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("fragment_paywall"));
    }

    /**
     * The compilations are generated and awaited before the activity starts, since home lists them
     * when it builds. The test then checks one free and one locked mix and each way out of home.
     */
    @Test
    public void homeListsTheMixesAndOpensThem() throws Exception
    {
        loadCatalogue();
        AtomicBoolean built = new AtomicBoolean();
        CompilationManager.getInstance().generate(app, () -> built.set(true));
        assertTrue(runUntil(built::get));

        ActivityMain activity = start(true);
        Fragment home = activity.getSupportFragmentManager().findFragmentByTag("home");
        RecyclerView mixes = list(home, R.id.rvCompilations);
        // The first row is expected to be the free daily mix: its name comes from
        // daily_mix_1_name, it shows no crown, and its sample strip holds as many items as the
        // daily0 compilation, at least one.
        View free = mixes.getChildAt(0);
        assertEquals(app.getString(R.string.daily_mix_1_name), ((TextView) free.findViewById(R.id.tvName)).getText().toString());
        assertEquals(View.GONE, free.findViewById(R.id.ivCrown).getVisibility());
        RecyclerView samples = free.findViewById(R.id.rvSampleCompilation);
        assertEquals(CompilationManager.getInstance().getItems("daily0").size(), samples.getAdapter().getItemCount());
        assertTrue(samples.getAdapter().getItemCount() > 0);

        // A locked mix is the first laid-out row whose crown icon is visible.
        View locked = null;
        for (int i = 0; i < mixes.getChildCount() && locked == null; i++) {
            if (mixes.getChildAt(i).findViewById(R.id.ivCrown).getVisibility() == View.VISIBLE) {
                locked = mixes.getChildAt(i);
            }
        }
        assertNotNull("a premium mix is listed locked", locked);

        free.findViewById(R.id.rootLayout).performClick();
        Intent gallery = shadowOf(app).getNextStartedActivity();
        assertEquals(ActivityGallery.class.getName(), gallery.getComponent().getClassName());
        assertEquals("daily0", gallery.getStringExtra("GALLERY_KEY"));

        // Tapping a locked mix starts no activity and adds the paywall fragment instead.
        locked.findViewById(R.id.rootLayout).performClick();
        idle();
        assertNull(shadowOf(app).getNextStartedActivity());
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("fragment_paywall"));

        home.requireView().findViewById(R.id.btnAppBarLeft).performClick();
        assertEquals(ActivitySettings.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // The remove-limit button switches to the premium tab through the same history as the
        // navigation bar, so one back returns to home and the next finishes.
        home.requireView().findViewById(R.id.btnRemoveLimit).performClick();
        idle();
        assertEquals("premium", shown(activity));
        assertEquals(R.id.premium_bottom_navigation, ((BottomNavigationView) activity.findViewById(R.id.bottom_navigation_view)).getSelectedItemId());
        back(activity, "home", R.id.home_bottom_navigation);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    /**
     * The search grid holds six categories and its progress bar is gone once they show. Position 1
     * is expected to be Animals, and tapping it opens the gallery with the lowercase tag as filter
     * and the display name as title.
     */
    @Test
    public void theSearchGridOpensTheGalleryByTag() throws Exception
    {
        ActivityMain activity = start(true);
        select(activity, R.id.search_bottom_navigation);
        Fragment search = activity.getSupportFragmentManager().findFragmentByTag("search");
        RecyclerView grid = list(search, R.id.rvCategories);
        assertEquals(6, grid.getAdapter().getItemCount());
        assertEquals(View.GONE, search.requireView().findViewById(R.id.pbSearch).getVisibility());

        View animals = grid.getChildAt(1);
        assertEquals("Animals", ((TextView) animals.findViewById(R.id.tvName)).getText().toString());
        animals.performClick();
        Intent gallery = shadowOf(app).getNextStartedActivity();
        assertEquals(ActivityGallery.class.getName(), gallery.getComponent().getClassName());
        assertEquals("animals", gallery.getStringExtra("GALLERY_TAGS"));
        assertEquals("Animals", gallery.getStringExtra("GALLERY_TITLE"));
    }
}
