/*
 * Checks FragmentUtil.onTransactionFragment on the licences activity. A fragment replaces the
 * container's content under a tag, and a request whose tag is already shown, or whose fragment is
 * null, changes nothing. The last argument decides whether the transaction goes on the back stack.
 * Each call is followed by idling the main looper so that committed transactions run before the
 * container is inspected.
 */
package com.jalvivo.minecraft.modboss.util;

import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.jalvivo.minecraft.modboss.AppTest;
import com.jalvivo.minecraft.modboss.activity.ActivityLicenses;
import com.jalvivo.minecraft.modboss.fragment.FragmentLicenses;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

/** The container transactions that the licences, premium, library and preferences screens rest on. */
public class FragmentUtilTest extends AppTest
{
    @Test
    public void aTaggedFragmentIsNotReplacedByItselfAndTheBackStackIsKeptOnRequest()
    {
        ActivityLicenses activity = Robolectric.buildActivity(ActivityLicenses.class).setup().get();
        FragmentManager manager = activity.getSupportFragmentManager();
        Fragment first = new FragmentLicenses();
        // With false, the first fragment is shown without a back stack entry.
        FragmentUtil.onTransactionFragment(activity, first, "first", false);
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(first, manager.findFragmentById(FragmentUtil.CONTAINER_ID));

        // A request with the tag already shown and one with a null fragment are both expected to
        // leave first in place and the back stack empty.
        FragmentUtil.onTransactionFragment(activity, new FragmentLicenses(), "first", true);
        FragmentUtil.onTransactionFragment(activity, null, "second", true);
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(first, manager.findFragmentById(FragmentUtil.CONTAINER_ID));
        assertEquals(0, manager.getBackStackEntryCount());

        // A new tag with true replaces the content and adds one back stack entry.
        FragmentUtil.onTransactionFragment(activity, new FragmentLicenses(), "second", true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("second", manager.findFragmentById(FragmentUtil.CONTAINER_ID).getTag());
        assertEquals(1, manager.getBackStackEntryCount());
        // Back pops that single entry and brings first back.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(first, manager.findFragmentById(FragmentUtil.CONTAINER_ID));
    }
}
