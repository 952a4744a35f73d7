/*
 * Drives the premium screen under Robolectric with the test's BillingClient, whose static
 * PURCHASES list is what the store answers with. buy adds a purchase, taps a plan row and idles
 * the main looper so the purchase handling runs. The test then reads the result in
 * SubscriptionManager, Config.REMOVE_ADS, the purchase's acknowledgement and the screen's
 * subtitle.
 */
package com.android.billingclient.api;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.jalvivo.minecraft.modboss.AppTest;
import com.jalvivo.minecraft.modboss.Config;
import com.jalvivo.minecraft.modboss.PremiumTest;
import com.jalvivo.minecraft.modboss.R;
import com.jalvivo.minecraft.modboss.activity.ActivityPremium;
import com.jalvivo.minecraft.modboss.manager.SubscriptionManager;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The paid answer, which only a test may give: a bought plan reaches SubscriptionManager and the
 * premium screen (BillingManager's purchase handling).
 */
public class PaidPurchaseTest extends AppTest
{
    @After
    public void emptyStore()
    {
        // PURCHASES is static and would otherwise carry into the next test.
        BillingClient.PURCHASES.clear();
    }

    private static void buy(ActivityPremium activity, int row, Purchase purchase)
    {
        // The purchase goes in before the tap, so it is already in the list when the click starts
        // the billing flow.
        BillingClient.PURCHASES.add(purchase);
        PremiumTest.plans(activity).getChildAt(row).findViewById(R.id.rootLayout).performClick();
        // Idling runs the tasks the click posted to the main looper, so the checks after buy see
        // the handled purchase.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void boughtPlansActivateAndShow()
    {
        ActivityPremium activity = Robolectric.buildActivity(ActivityPremium.class, new Intent(app, ActivityPremium.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        // Row 1 is the yearly plan; only its id becomes active, not subscription_special_1.
        Purchase yearly = new Purchase("subscription_special_2", BillingClient.SkuType.SUBS, Purchase.PurchaseState.PURCHASED);
        buy(activity, 1, yearly);
        assertTrue(SubscriptionManager.getInstance().isActive("subscription_special_2"));
        assertFalse(SubscriptionManager.getInstance().isActive("subscription_special_1"));
        assertTrue(Config.REMOVE_ADS);
        assertTrue(yearly.isAcknowledged());
        assertEquals("Your plan:\nYearly", ((TextView) activity.findViewById(R.id.tvSubtitle)).getText().toString());

        // After two adds only one entry is left in PURCHASES, so the handling of one of the two
        // purchases takes it out of the list.
        buy(activity, 2, new Purchase("deluxe_access_onetime", BillingClient.SkuType.INAPP, Purchase.PurchaseState.PURCHASED));
        assertTrue(SubscriptionManager.getInstance().isActivatedForever());
        assertEquals(1, BillingClient.PURCHASES.size());
    }
}
