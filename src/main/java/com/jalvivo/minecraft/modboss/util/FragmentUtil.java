/*
 * Swaps fragments into the main container, skipping the swap when the fragment already shown there
 * carries the requested tag. Transactions use commitAllowingStateLoss, so they go ahead even after
 * the activity has saved its state. Any exception during the check or the commit is printed and
 * swallowed.
 */
package com.jalvivo.minecraft.modboss.util;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.jalvivo.minecraft.modboss.R;

public class FragmentUtil {
    public static final String FRAGMENT_TAG_HOME = "home";
    public static final String FRAGMENT_TAG_LIBRARY = "library";
    public static final String FRAGMENT_TAG_SEARCH = "search";
    public static final String FRAGMENT_TAG_PREMIUM = "premium";

    /**
     * Public and not final; every swap and every check uses whatever value this field holds at the
     * time.
     */
    public static int CONTAINER_ID = R.id.main_container;

    public static void onTransactionFragment(FragmentActivity activity, Fragment fragment, String tag, boolean addBackStack) {
        if (activity == null || fragment == null) {
            return;
        }

        try {
            if (isFragmentAlreadyAdded(activity, tag)) {
                return;
            }

            FragmentManager manager = activity.getSupportFragmentManager();
            // addToBackStack(null) lets Back bring back the previous fragment; the other branch
            // records no back-stack entry.
            if (addBackStack) {
                manager.beginTransaction()
                        .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                        .replace(CONTAINER_ID, fragment, tag)
                        .addToBackStack(null)
                        .commitAllowingStateLoss();
            } else {
                manager.beginTransaction()
                        .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                        .replace(CONTAINER_ID, fragment, tag)
                        .disallowAddToBackStack()
                        .commitAllowingStateLoss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean isFragmentAlreadyAdded(FragmentActivity activity, String name) {
        // Only the fragment currently in the container is compared, by tag. An empty container or
        // an untagged fragment counts as not added; for example, asking for "home" while "search"
        // is shown returns false.
        Fragment fragment = activity.getSupportFragmentManager().findFragmentById(CONTAINER_ID);

        if (fragment != null) {
            String currentName = fragment.getTag();
            if (currentName != null) {
                return currentName.equals(name);
            }
        }
        return false;
    }

}
