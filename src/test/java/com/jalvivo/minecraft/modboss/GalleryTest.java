/*
 * Opens the gallery on a daily mix or on a tag, then checks how like and dislike taps rate cards,
 * spend the card allowance and mark a mix watched. openMix stores the mix's ids comma-joined under
 * its key in shared preferences and calls CompilationManager before the activity starts. setCards
 * fixes today's free and ad-reward card limits. Most tests run loadCatalogue first, so the
 * database holds the sample bucket's items.
 */
package com.jalvivo.minecraft.modboss;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.jalvivo.minecraft.modboss.activity.ActivityGallery;
import com.jalvivo.minecraft.modboss.ads.AdMobInterstitial;
import com.jalvivo.minecraft.modboss.fragment.FragmentGalleryRated;
import com.jalvivo.minecraft.modboss.manager.SharedPreferencesManager;
import com.jalvivo.minecraft.modboss.manager.SubscriptionManager;
import com.jalvivo.minecraft.modboss.manager.TagManager;
import com.jalvivo.minecraft.modboss.manager.WatchManager;
import com.jalvivo.minecraft.modboss.model.JsonItemContent;
import com.jalvivo.minecraft.modboss.ui.GalleryViewPager;
import com.jalvivo.minecraft.modboss.util.compilation.CompilationManager;
import com.jalvivo.minecraft.modboss.viewmodel.ContentViewModel;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Set;
import java.util.TreeSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 8 (gallery) and the like/dislike, allowance and watched rules beneath it. */
public class GalleryTest extends AppTest
{
    /**
     * Serves as the preferences key for the mix, the GALLERY_KEY extra and the key WatchManager
     * marks.
     */
    static final String MIX = "daily0";

    /** Opens the free daily mix holding ids, as a tap on its card in Home does. */
    ActivityGallery openMix(String... ids)
    {
        // With "Furniture Plus_1" and "Sky Castle_1" the stored value is "Furniture Plus_1,Sky
        // Castle_1".
        SharedPreferencesManager.getInstance().putString(MIX, String.join(",", ids));
        CompilationManager.getInstance().get(app);
        return open(new Intent(app, ActivityGallery.class).putExtra("GALLERY_KEY", MIX).putExtra("GALLERY_TITLE", "Daily"));
    }

    static ActivityGallery open(Intent intent)
    {
        return Robolectric.buildActivity(ActivityGallery.class, intent).setup().get();
    }

    static String name(ActivityGallery gallery)
    {
        return ((TextView) gallery.findViewById(R.id.tvName)).getText().toString();
    }

    /**
     * Returns null when no FragmentGalleryRated is attached, which the tests read as no rated
     * overlay.
     */
    static Fragment rated(ActivityGallery gallery)
    {
        for (Fragment fragment : gallery.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof FragmentGalleryRated) {
                return fragment;
            }
        }
        return null;
    }

    static void setCards(int free, int adRewards)
    {
        SharedPreferencesManager prefs = SharedPreferencesManager.getInstance();
        // Today's day of month is stored beside the limits, so they are treated as set today.
        prefs.putInt("last_day_limit", Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
        prefs.putInt("card_limit", free);
        prefs.putInt("card_ad_limit", adRewards);
    }

    @Test
    public void likeAndDislikeRateTheMixUntilItIsRatedAndRewatched() throws Exception
    {
        loadCatalogue();
        ActivityGallery gallery = openMix("Furniture Plus_1", "Sky Castle_1");
        View like = gallery.findViewById(R.id.layoutLike);
        assertEquals("Furniture Plus", name(gallery));
        assertNull(rated(gallery));
        GalleryViewPager pager = gallery.findViewById(R.id.galleryViewPager);
        // Index 1 is the second of the two cards.
        pager.setCurrentIndex(1);
        assertEquals(1, pager.getCurrentItem());
        // Index 2 is past the end, and the pager shows item 0, so the index wraps around.
        pager.setCurrentIndex(2);
        assertEquals(0, pager.getCurrentItem());

        // The like stores the first card as a favourite and moves on to the next card.
        like.performClick();
        assertTrue(runUntil(() -> gallery.getSupportFragmentManager().findFragmentByTag("like_dialog") != null));
        assertEquals("Sky Castle", name(gallery));
        assertTrue(ContentViewModel.readFavourites().containsKey("Furniture Plus_1"));
        // One card is charged: card_limit reads 4, getCardsCount 34, and the dislike below takes
        // the count to 33.
        assertEquals(34, SubscriptionManager.getInstance().getCardsCount());
        assertEquals(4, SharedPreferencesManager.getInstance().getInt("card_limit", -1));

        // Waits for the like button to be clickable again before the dislike tap.
        assertTrue(runUntil(like::isClickable));
        gallery.findViewById(R.id.layoutDislike).performClick();
        assertEquals(Collections.singletonList("Sky Castle_1"), ContentViewModel.readDisliked());
        assertEquals("Furniture Plus", name(gallery));
        assertEquals(33, SubscriptionManager.getInstance().getCardsCount());
        // With both cards rated, the mix is marked watched under its key.
        assertTrue(WatchManager.isWatched(MIX));

        // Reopening a watched mix shows the rated overlay; its Rewatch button removes the overlay
        // and clears the watched mark.
        ActivityGallery again = openMix("Furniture Plus_1", "Sky Castle_1");
        Fragment overlay = rated(again);
        assertNotNull(overlay);
        assertTrue(overlay.getView().isShown());
        overlay.getView().findViewById(R.id.btnRewatch).performClick();
        assertTrue(runUntil(() -> rated(again) == null));
        assertFalse(WatchManager.isWatched(MIX));
        // the disliked card is left out of the mix
        assertEquals("Furniture Plus", name(again));
    }

    @Test
    public void noCardsLeftTheInterstitialRefillsThemElseThePaywallShows() throws Exception
    {
        loadCatalogue();
        // Zero free cards and two ad rewards: opening the gallery has to refill from an ad.
        setCards(0, 2);
        ActivityGallery gallery = openMix("Furniture Plus_1", "Sky Castle_1");
        runUntil(() -> SubscriptionManager.getInstance().allowFreeWatch());
        // One ad reward is spent (card_ad_limit 2 to 1) and the count becomes 1 * 5 + 5 = 10, with
        // the loading view gone and no paywall.
        assertEquals(1 * 5 + 5, SubscriptionManager.getInstance().getCardsCount());
        assertEquals(1, SharedPreferencesManager.getInstance().getInt("card_ad_limit", -1));
        assertEquals(View.GONE, gallery.findViewById(R.id.layoutLoading).getVisibility());
        assertNull(gallery.getSupportFragmentManager().findFragmentByTag("fragment_paywall"));

        // a card already liked is not charged again
        gallery.findViewById(R.id.layoutLike).performClick();
        // The first like charges one card, 10 to 9.
        assertEquals(1 * 5 + 4, SubscriptionManager.getInstance().getCardsCount());
        ActivityGallery rerated = openMix("Furniture Plus_1", "Sky Castle_1");
        rerated.findViewById(R.id.layoutLike).performClick();
        // Liking the same card again in a reopened mix leaves 9 and still moves on to Sky Castle.
        assertEquals(1 * 5 + 4, SubscriptionManager.getInstance().getCardsCount());
        assertEquals("Sky Castle", name(rerated));

        // SubscriptionManager is rebuilt so it reads the new limits of 0 free and 0 ad cards.
        forget(SubscriptionManager.class);
        setCards(0, 0);
        ActivityGallery spent = openMix("Snow Fox_1");
        runUntil(() -> spent.getSupportFragmentManager().findFragmentByTag("fragment_paywall") != null);
        assertNotNull(spent.getSupportFragmentManager().findFragmentByTag("fragment_paywall"));
        spent.findViewById(R.id.layoutLike).performClick();
        // With nothing left to refill, the paywall is up and the like is not stored.
        assertFalse(ContentViewModel.readFavourites().containsKey("Snow Fox_1"));
    }

    @Test
    public void withoutATagOrKeyTheGalleryClosesAndNoAdShowsOnIt()
    {
        // Without GALLERY_TAGS or GALLERY_KEY extras the activity finishes at once.
        ActivityGallery closed = open(new Intent(app, ActivityGallery.class));
        assertTrue(closed.isFinishing());

        // One-element arrays let the lambdas record what they were called with.
        boolean[] shown = {false};
        Boolean[] progress = {null};
        AdMobInterstitial interstitial = new AdMobInterstitial();
        interstitial.setProgressCallback(show -> progress[0] = show);
        interstitial.onShowAd(closed, () -> shown[0] = true);
        shadowOf(Looper.getMainLooper()).idle();
        // onShowAd on the finishing activity does not run the after-ad callback.
        assertFalse(shown[0]);
        // the ad is only preloaded, and the progress goes once it has loaded
        assertEquals(Boolean.FALSE, progress[0]);
    }

    @Test
    public void aTagGalleryListsTheTagAndIsNeverMarkedWatched() throws Exception
    {
        loadCatalogue();
        ActivityGallery gallery = open(new Intent(app, ActivityGallery.class).putExtra("GALLERY_TAGS", "animals"));
        View dislike = gallery.findViewById(R.id.layoutDislike);
        Set<String> seen = new TreeSet<>();
        // Each of three rounds records the shown name, waits until dislike is clickable again and
        // taps it.
        for (int i = 0; i < 3; i++) {
            seen.add(name(gallery));
            assertTrue(runUntil(dislike::isClickable));
            dislike.performClick();
        }
        // The TreeSet compares the names whatever their order, so the three disliked cards are the
        // tag's three items.
        assertEquals(new TreeSet<>(Arrays.asList("Animal Friends", "Farm Valley", "Snow Fox")), seen);
        assertEquals(3, ContentViewModel.readDisliked().size());
        // A tag gallery is never marked watched under its tag and shows no rated overlay.
        assertFalse(WatchManager.isWatched("animals"));
        assertNull(rated(gallery));
    }

    @Test
    public void likesCountTagsOutsideTheGalleryTagAndADislikeUndoesALike() throws Exception
    {
        ContentViewModel model = new ContentViewModel(app);
        JsonItemContent item = new JsonItemContent(new JSONObject()
                .put("name", "Snow Fox").put("size", 1).put("type", "skins").put("tags", "animals,winter"));
        // With gallery tag animals only winter is counted; the second like, with no gallery tag,
        // counts both, so animals ends at 1 and winter at 2.
        model.setLike(item, "animals");
        model.setLike(item, null);
        assertEquals(Integer.valueOf(1), TagManager.getInstance().getTagCounter().get("animals"));
        assertEquals(Integer.valueOf(2), TagManager.getInstance().getTagCounter().get("winter"));

        // A dislike drops the like and a later like drops the dislike; fresh ContentViewModel
        // instances show the marks are stored, not only held by model.
        model.setDislike(item);
        assertFalse(new ContentViewModel(app).isLikedItem(item.getId()));
        assertTrue(new ContentViewModel(app).isDislikedItem(item.getId()));
        model.setLike(item, null);
        ContentViewModel reread = new ContentViewModel(app);
        assertTrue(reread.isLikedItem(item.getId()));
        assertFalse(reread.isDislikedItem(item.getId()));

        // removeFromLibrary clears both marks.
        model.removeFromLibrary(item.getId());
        assertFalse(new ContentViewModel(app).isLikedItem(item.getId()));
        assertFalse(new ContentViewModel(app).isDislikedItem(item.getId()));
    }

}
