/*
 * Checks the premium plans on two screens, ActivityPremium and the paywall fragment shown in
 * ActivityMain, and that a purchase leaves the app on the free plan. Both tests idle the main
 * looper after each step so posted work runs. They then read the plan names and prices from the
 * views and click a plan to reach billing. assertUnpaid looks in the BillingManager log for the
 * purchase callback and checks that neither the subscription flag nor Config.REMOVE_ADS was turned
 * on.
 */
package com.jalvivo.minecraft.modboss;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.jalvivo.minecraft.modboss.activity.ActivityMain;
import com.jalvivo.minecraft.modboss.activity.ActivityPremium;
import com.jalvivo.minecraft.modboss.manager.SubscriptionManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 12: the premium screen and the paywall list the three plans; buying goes to billing, whose
 * stand-in answers unpaid.
 */
public class PremiumTest extends AppTest
{
    /** Lays the list out tall enough for every plan to have its row. */
    public static RecyclerView plans(Activity activity)
    {
        // The exact 1080 by 4000 size is measured and laid out by hand so the RecyclerView
        // attaches a child for each plan before its rows are read.
        RecyclerView plans = activity.findViewById(R.id.rvPremium);
        plans.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        plans.layout(0, 0, 1080, 4000);
        return plans;
    }

    /**
     * Reads only attached children, so it depends on plans having laid the list out first.
     */
    static List<String> planNames(RecyclerView plans)
    {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < plans.getChildCount(); i++) {
            names.add(((TextView) plans.getChildAt(i).findViewById(R.id.tvName)).getText().toString());
        }
        return names;
    }

    static String text(View root, int id)
    {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static void assertUnpaid()
    {
        // The callback line shows billing answered; the two flags below show that the answer
        // granted nothing.
        assertTrue(ShadowLog.getLogsForTag("BillingManager").stream().anyMatch(log -> log.msg.equals("onPurchasesUpdated()")));
        assertFalse(SubscriptionManager.getInstance().isSubscriptionActivated());
        assertFalse(Config.REMOVE_ADS);
    }

    @Test
    public void premiumScreenListsThePlansAndBuyComesBackUnpaid()
    {
        ActivityPremium activity = Robolectric.buildActivity(ActivityPremium.class, new Intent(app, ActivityPremium.class)).setup().get();
        // Runs the work the activity posted during setup before any view is read.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView plans = plans(activity);
        assertEquals(Arrays.asList("Monthly", "Yearly", "Forever"), planNames(plans));
        // The subtitle puts the plan name on a second line.
        assertEquals("Your plan:\nFree", text(activity.getWindow().getDecorView(), R.id.tvSubtitle));
        assertEquals("Premium", text(activity.getWindow().getDecorView(), R.id.tvAppBarTitle));

        // Child 1 is the middle row, Yearly.
        plans.getChildAt(1).findViewById(R.id.rootLayout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertUnpaid();
        assertEquals("Your plan:\nFree", text(activity.getWindow().getDecorView(), R.id.tvSubtitle));
    }

    @Test
    public void paywallShowsThePlansAndBuyComesBackUnpaid()
    {
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class, new Intent(app, ActivityMain.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The paywall fragment is present under this tag after a plain launch without the tutorial
        // extra.
        Fragment paywall = main.getSupportFragmentManager().findFragmentByTag("fragment_paywall");
        View view = paywall.getView();
        assertEquals(Arrays.asList("Monthly", "Yearly", "Forever"),
                Arrays.asList(text(view, R.id.tvTitle1), text(view, R.id.tvTitle2), text(view, R.id.tvTitle3)));
        // The yearly price text is checked as just its suffix, including the leading space.
        assertEquals(" per year", text(view, R.id.tvPrice2));

        // Selects the third plan, Forever, before pressing buy.
        view.findViewById(R.id.btnPlan3).performClick();
        view.findViewById(R.id.btnBuy).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertUnpaid();
        // After the billing answer the paywall fragment is removed from the manager.
        assertNull(main.getSupportFragmentManager().findFragmentByTag("fragment_paywall"));
    }
}
