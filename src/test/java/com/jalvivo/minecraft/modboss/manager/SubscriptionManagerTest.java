/*
 * Tests SubscriptionManager's daily limits and subscriptions, checking each both in memory and
 * after restart(), which makes the next instance read its counters and purchases from preferences.
 * Free card views, ad-rewarded cards and downloads have limits that run out within a day and
 * refill when the stored last_day_limit names another day. An active subscription or the one-time
 * purchase lifts those limits, and with Config.REMOVE_ADS set, downloads and ad rewards are
 * expected to leave the stored counters untouched.
 */
package com.jalvivo.minecraft.modboss.manager;

import android.app.Activity;
import android.os.Looper;

import com.jalvivo.minecraft.modboss.AppTest;
import com.jalvivo.minecraft.modboss.Config;
import com.jalvivo.minecraft.modboss.R;
import com.jalvivo.minecraft.modboss.activity.ActivityLicenses;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SubscriptionManagerTest extends AppTest
{
    /** The app started again: limits are read from preferences anew. */
    static SubscriptionManager restart() throws Exception
    {
        forget(SubscriptionManager.class);
        return SubscriptionManager.getInstance();
    }

    @Test
    public void freeCardsAndAdRewardsRunOutForTheDay() throws Exception
    {
        // A real activity is needed for watch and allowAdWatch, and for showing the limit
        // snackbar.
        Activity activity = Robolectric.buildActivity(ActivityLicenses.class).setup().get();
        SubscriptionManager subs = SubscriptionManager.getInstance();
        // 35 cards a day, spent in the loop as 5 free views plus 6 ad rewards of 5 views each.
        assertEquals(35, subs.getCardsCount());
        for (int reward = 0; reward <= 6; reward++) {
            for (int card = 0; card < 5; card++) {
                assertTrue(subs.allowFreeWatch());
                subs.watch(activity);
            }
            assertFalse(subs.allowFreeWatch());
            // The seventh ad is refused: once six rewards are granted, allowAdWatch returns false.
            assertEquals(reward < 6, subs.allowAdWatch(activity));
            if (reward < 6) subs.rewardAdWatch();
        }
        assertEquals(0, subs.getCardsCount());
        shadowOf(Looper.getMainLooper()).idle();
        // Running queued UI work lets the limit snackbar appear before the view tree is searched
        // for its text.
        assertTrue(shows(activity.getWindow().getDecorView(), activity.getString(R.string.snackbar_limit)));

        // The same day the limits stay used up; on another day they are full again.
        assertFalse(restart().allowAdWatch(activity));
        assertFalse(SubscriptionManager.getInstance().allowFreeWatch());
        int today = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        // Storing any day of the month other than today counts as a new day: 1, or 2 when today is
        // the 1st.
        SharedPreferencesManager.getInstance().putInt("last_day_limit", today == 1 ? 2 : 1);
        assertEquals(35, restart().getCardsCount());
        assertTrue(SubscriptionManager.getInstance().allowFreeWatch());
    }

    @Test
    public void downloadsAreCountedAcrossRestartsAndRefilledByAnAd() throws Exception
    {
        // One download before a restart and two after it: the count survives the restart, and the
        // third download reaches the limit of three.
        SubscriptionManager.getInstance().download();
        SubscriptionManager subs = restart();
        subs.download();
        assertTrue(subs.allowDownload());
        subs.download();
        assertFalse(subs.allowDownload());
        // An ad reward grants three more downloads; the loop uses them all, and the limit still
        // reads as reached after a restart.
        subs.rewardAdDownload();
        for (int i = 0; i < 3; i++) {
            assertTrue(subs.allowDownload());
            subs.download();
        }
        assertFalse(restart().allowDownload());
    }

    @Test
    public void subscriptionsLiftTheLimitsAndPersist() throws Exception
    {
        Activity activity = Robolectric.buildActivity(ActivityLicenses.class).setup().get();
        SubscriptionManager subs = SubscriptionManager.getInstance();
        assertFalse(subs.isSubscriptionActivated());
        // BillingManager hands on a purchase's sku list as text.
        subs.activateSubscription(Arrays.asList("subscription_special_2").toString());
        subs = restart();
        assertTrue(subs.isActive("subscription_special_2"));
        assertFalse(subs.isActive("subscription_special_1"));
        assertFalse(subs.isActive("deluxe_access_onetime"));
        // Six views and six downloads exceed the free limits, yet with a subscription nothing is
        // counted: cards stay at 35 and every allow check passes.
        for (int i = 0; i < 6; i++) {
            subs.watch(activity);
            subs.download();
        }
        assertEquals(35, subs.getCardsCount());
        assertTrue(subs.allowDownload() && subs.allowFreeWatch() && subs.allowAdWatch(activity));

        // An empty active list is expected to drop subscription_special_2, while activateForever
        // records the one-time deluxe purchase.
        subs.updateSubscriptions(new ArrayList<>());
        subs.activateForever();
        subs = restart();
        assertTrue(subs.isSubscriptionActivated());
        assertTrue(subs.isActive("deluxe_access_onetime"));
        assertFalse(subs.isActive("subscription_special_2"));
        // The warning is off with only the one-time purchase, and it turns on once a subscription
        // is also active, even after a restart.
        assertFalse(subs.doubleSubsWarning());
        subs.updateSubscriptions(new ArrayList<>(Arrays.asList("subscription_special_1")));
        assertTrue(restart().doubleSubsWarning());
    }

    @Test
    public void removedAdsLeaveTheCountersAlone() throws Exception
    {
        // Set only around the spending loop; after a restart, 35 cards and an allowed download
        // show that the loop counted nothing.
        Config.REMOVE_ADS = true;
        SubscriptionManager subs = SubscriptionManager.getInstance();
        for (int i = 0; i < 6; i++) {
            subs.download();
            subs.rewardAdWatch();
        }
        Config.REMOVE_ADS = false;
        assertEquals(35, restart().getCardsCount());
        assertTrue(SubscriptionManager.getInstance().allowDownload());
    }
}
