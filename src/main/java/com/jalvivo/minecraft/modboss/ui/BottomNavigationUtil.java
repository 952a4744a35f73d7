/*
 * Drives the bottom navigation bar: the home, search, library and premium fragments are all added
 * to one container up front, and tabs switch by hiding the active one and showing the chosen one.
 * A list of fragment tags records visit order for Back, and a fragment-to-index map lets Back
 * re-check the matching menu item. A likes count observed from BadgeManager drives a badge on the
 * library item. The activity must contain bottom_navigation_view and main_container, and the
 * constructor must run before any other method.
 */
package com.jalvivo.minecraft.modboss.ui;

import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.jalvivo.minecraft.modboss.R;
import com.jalvivo.minecraft.modboss.fragment.FragmentLibrary;
import com.jalvivo.minecraft.modboss.fragment.FragmentPremium;
import com.jalvivo.minecraft.modboss.fragment.FragmentSearch;
import com.jalvivo.minecraft.modboss.manager.BadgeManager;
import com.jalvivo.minecraft.modboss.manager.SessionManager;
import com.jalvivo.minecraft.modboss.util.AppUtil;
import com.jalvivo.minecraft.modboss.util.FragmentUtil;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BottomNavigationUtil implements BottomNavigationView.OnNavigationItemSelectedListener {
    private final static String TAG = "BottomNavigationUtil";
    private AppCompatActivity mFragmentActivity;
    private FragmentManager mFragmentManager;
    private BottomNavigationView mBottomNavigationView;
    /**
     * Tags of visited tabs in visit order; onBackPressed pops from the end and shows the new last
     * one.
     */
    private List<String> mFragmentTagList = new ArrayList<>();
    private Fragment mFragmentHome, mFragmentSearch, mFragmentPremium, mFragmentLibrary;

    /**
     * Menu positions: home 0, search 1, library 2, premium 3; these must match the menu's item
     * order, as getItem uses them.
     */
    private final int MAIN_MENU_INDEX = 0;
    private final int PREMIUM_INDEX = 3;

    private Fragment mActiveFragment;
    /**
     * Maps each tab fragment to its menu position so onBackPressed can check the right item.
     */
    private HashMap<Fragment, Integer> fragmentToNavBar = new HashMap<>();

    public BottomNavigationUtil(AppCompatActivity activity, Fragment fragmentMain) {
        mFragmentActivity = activity;
        mFragmentSearch = new FragmentSearch();
        mFragmentLibrary = new FragmentLibrary();
        mFragmentPremium = new FragmentPremium();

        mBottomNavigationView = activity.findViewById(R.id.bottom_navigation_view);
        if (mBottomNavigationView != null) {
            mBottomNavigationView.setOnNavigationItemSelectedListener(this);
        }
        mBottomNavigationView.setBackgroundResource(R.drawable.bg_bottom_navigation);
        mFragmentManager = activity.getSupportFragmentManager();

        mFragmentHome = fragmentMain;
        fragmentToNavBar.clear();
        // Every tab is added exactly once here and all but home are hidden; later switches only
        // hide and show, so no fragment is recreated.
        mFragmentManager.beginTransaction().add(R.id.main_container, mFragmentHome, FragmentUtil.FRAGMENT_TAG_HOME).commitAllowingStateLoss();
        fragmentToNavBar.put(mFragmentHome, MAIN_MENU_INDEX);

        mFragmentManager.beginTransaction().add(R.id.main_container, mFragmentSearch, FragmentUtil.FRAGMENT_TAG_SEARCH).hide(mFragmentSearch).commitAllowingStateLoss();
        fragmentToNavBar.put(mFragmentSearch, 1);

        mFragmentManager.beginTransaction().add(R.id.main_container, mFragmentLibrary, FragmentUtil.FRAGMENT_TAG_LIBRARY).hide(mFragmentLibrary).commitAllowingStateLoss();
        fragmentToNavBar.put(mFragmentLibrary, 2);

        mFragmentManager.beginTransaction().add(R.id.main_container, mFragmentPremium, FragmentUtil.FRAGMENT_TAG_PREMIUM).hide(mFragmentPremium).commitAllowingStateLoss();
        fragmentToNavBar.put(mFragmentPremium, PREMIUM_INDEX);


        mActiveFragment = mFragmentHome;
        // Seeds the history with home, so Back from home alone exits.
        mFragmentTagList.add(mActiveFragment.getTag());


        // Each new likes count updates the library badge while the activity is at least started.
        BadgeManager.getInstance().getLastLikesLiveData()
                .observe(mFragmentActivity, this::updateLibraryBadge);

    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        Fragment fragmentSelected = null;
        switch (item.getItemId()) {
            case R.id.home_bottom_navigation:
                showMainFragment();
                fragmentSelected = mFragmentHome;
                break;
            case R.id.library_bottom_navigation:
                fragmentSelected = mFragmentLibrary;
                break;
            case R.id.premium_bottom_navigation:
                fragmentSelected = mFragmentPremium;
                break;
            case R.id.search_bottom_navigation:
                fragmentSelected = mFragmentSearch;
                break;
        }
        if (fragmentSelected != null) {
            // Once the manager's state is saved the visible tab is not switched, but the history
            // below is still updated.
            if (!mFragmentManager.isStateSaved()) {
                mFragmentManager.beginTransaction().hide(mActiveFragment).show(fragmentSelected).commitAllowingStateLoss();
                mActiveFragment = fragmentSelected;
            }

            // Choosing home resets history to just home, so the next Back exits.
            if (fragmentSelected.getTag().equals(FragmentUtil.FRAGMENT_TAG_HOME)) {
                mFragmentTagList.clear();
                mFragmentTagList.add(FragmentUtil.FRAGMENT_TAG_HOME);
                return true;
            }

            // Moves an already visited tab to the end, e.g. [home, search, library] then search
            // gives [home, library, search].
            for (int i = 0; i < mFragmentTagList.size(); i++) {
                if (mFragmentTagList.get(i).equals(fragmentSelected.getTag())) {
                    mFragmentTagList.remove(i);
                }
            }
            mFragmentTagList.add(fragmentSelected.getTag());
        }

        // Returning true lets the view mark the tapped item as selected.
        return true;
    }

    /**
     * Finds the menu item view by id and inflates the badge layout into it the first time; returns
     * null if that item view is not found.
     */
    private TextView getOrCreateBadge(View bottomNav, int menuItemId) {
        ViewGroup menuItemView = bottomNav.findViewById(menuItemId);
        if (menuItemView != null) {
            TextView badge = menuItemView.findViewById(R.id.menuItemBadge);
            if (badge == null) {
                LayoutInflater.from(menuItemView.getContext()).inflate(R.layout.nav_bar_badge, menuItemView, true);
                badge = menuItemView.findViewById(R.id.menuItemBadge);
                return badge;
            } else {
                return badge;
            }
        }
        return null;
    }

    public void onResume() {
        // Replays a "shown" change to the active tab so it can react when the activity resumes.
        mActiveFragment.onHiddenChanged(false);
    }

    /**
     * Unlike the home case in onNavigationItemSelected, this does not reset the tag history.
     */
    public void showMainFragment() {
        if (!mFragmentManager.isStateSaved()) {
            mFragmentManager.beginTransaction().hide(mActiveFragment).show(mFragmentHome).commitAllowingStateLoss();
            mActiveFragment = mFragmentHome;
        }

        if (mBottomNavigationView != null)
            mBottomNavigationView.getMenu().getItem(MAIN_MENU_INDEX).setChecked(true);
    }

    public void showPremiumFragment() {
        if (!mFragmentManager.isStateSaved()) {
            mFragmentManager.beginTransaction().hide(mActiveFragment).show(mFragmentPremium).commitAllowingStateLoss();
            mActiveFragment = mFragmentPremium;
        }
        // Moves premium to the end of the history so Back returns to the tab seen before it.
        mFragmentTagList.remove(mFragmentPremium.getTag());
        mFragmentTagList.add(mFragmentPremium.getTag());
        if (mBottomNavigationView != null)
            mBottomNavigationView.getMenu().getItem(PREMIUM_INDEX).setChecked(true);
    }

    public void onBackPressed() {
        // One entry left means the root tab is showing: record session time and hand off to
        // AppUtil.onExit.
        if (mFragmentTagList.size() == 1) {
            SessionManager.getInstance().updateSessionTime();
            AppUtil.onExit(mFragmentActivity);
            return;
        }
        // Pop the current tab, then show the new last entry. Example: [home, library] becomes
        // [home] and home is shown.
        mFragmentTagList.remove(mFragmentTagList.size() - 1);

        Fragment nextFragment = mFragmentManager.findFragmentByTag(mFragmentTagList.get(mFragmentTagList.size() - 1));
        if (nextFragment != null) {
            mFragmentManager.beginTransaction().hide(mActiveFragment).show(nextFragment).commitAllowingStateLoss();
            mActiveFragment = nextFragment;
        }

        // The active fragment is always one of the four tabs, so the map always has an entry to
        // unbox.
        int menuIndex = fragmentToNavBar.get(mActiveFragment);
        if (mBottomNavigationView != null && menuIndex < mBottomNavigationView.getMenu().size())
            mBottomNavigationView.getMenu().getItem(menuIndex).setChecked(true);
    }

    private void updateLibraryBadge(int count) {
        if (mBottomNavigationView == null) return;

        TextView badge = getOrCreateBadge(mBottomNavigationView, R.id.library_bottom_navigation);
        if (badge != null) {
            // Example: 3 shows "3", 10 shows "10", 12 shows "12+"; zero or less hides the badge
            // but keeps its space.
            if (count > 0) {
                if (count <= 10) {
                    badge.setText(String.valueOf(count));
                } else {
                    badge.setText(String.valueOf(count) + "+");
                }
                badge.setVisibility(View.VISIBLE);
            } else {
                badge.setVisibility(View.INVISIBLE);
            }
        }
    }
}
