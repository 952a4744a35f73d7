/*
 * Builds the home screen: a single-column list of compilations read from CompilationManager, a
 * premium button, and an app bar whose subtitle depends on subscription state, as does the choice
 * of motion transition. onCreateView wires the views and fills the list once. onHiddenChanged
 * repeats the data, transition and app bar refresh each time the fragment is shown or hidden, so a
 * subscription change made elsewhere reaches this screen. Settings open from the app bar's left
 * button, and premium opens through the host activity.
 */
package com.jalvivo.minecraft.modboss.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.constraintlayout.motion.widget.MotionLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalvivo.minecraft.modboss.R;
import com.jalvivo.minecraft.modboss.activity.ActivityMain;
import com.jalvivo.minecraft.modboss.activity.ActivitySettings;
import com.jalvivo.minecraft.modboss.adapter.AdapterCompilations;
import com.jalvivo.minecraft.modboss.manager.SessionManager;
import com.jalvivo.minecraft.modboss.manager.SubscriptionManager;
import com.jalvivo.minecraft.modboss.ui.CustomAppBar;
import com.jalvivo.minecraft.modboss.ui.HelpHome;
import com.jalvivo.minecraft.modboss.util.compilation.Compilation;
import com.jalvivo.minecraft.modboss.util.compilation.CompilationManager;

import java.util.ArrayList;

public class FragmentHome extends FragmentAbstract {
    MotionLayout homeMotionLayout;
    RecyclerView rvCategories;
    CustomAppBar appBar;
    AdapterCompilations mAdapter;
    /**
     * One column, so the grid manager lays the items out as a vertical list.
     */
    int CATEGORY_COLUMN = 1;
    private boolean showButton = true;

    public FragmentHome() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_home, container, false);

        SessionManager.getInstance().homeScreen();

        // The help overlay is built only when there are at least two compilations, and it is given
        // the first one.
        if(CompilationManager.getInstance().get(requireActivity()).size()>1) {
            new HelpHome(view.findViewById(R.id.layoutHelpHome),
                    CompilationManager.getInstance().get(requireActivity()).get(0));
        }

        homeMotionLayout = view.findViewById(R.id.homeMotionLayout);

        // Without an active subscription the transition with the premium button is used; with one,
        // the transition without it. showButton keeps the last result.
        if ((showButton = !SubscriptionManager.getInstance().isSubscriptionActivated()) && homeMotionLayout != null) {
            homeMotionLayout.setTransition(R.id.homeTransition);
        }
        else {
            homeMotionLayout.setTransition(R.id.homeTransitionNoButton);
        }

        appBar = view.findViewById(R.id.homeAppBar);
        mAdapter = new AdapterCompilations(requireActivity());

        rvCategories = view.findViewById(R.id.rvCompilations);
        // The layout manager must be set here, because onChangedData returns early while the list
        // has none.
        if (rvCategories != null && mAdapter!= null) {
            rvCategories.setAdapter(mAdapter);
            GridLayoutManager gridManager = new GridLayoutManager(requireActivity(), CATEGORY_COLUMN);
            rvCategories.setLayoutManager(gridManager);
        }

        ImageView ivPremium = view.findViewById(R.id.btnRemoveLimit);

        if(ivPremium!=null) {
            ivPremium.setOnClickListener(v -> {
                // The premium screen opens only when the host is ActivityMain; any other host
                // ignores the tap.
                if (requireActivity() instanceof ActivityMain) {
                    ((ActivityMain) requireActivity()).showPremium();
                }
            });
        }

        // Fills the list once at creation; later refreshes come from onHiddenChanged.
        onChangedData(CompilationManager.getInstance().get(requireActivity()));

        initAppBar();
        return view;
    }
    private void initAppBar() {
        if(appBar!=null) {
            appBar.setTitle(R.string.fragment_home_title);

            // Subscribed users get the unlimited subtitle; others get the standard one filled with
            // the current card count.
            if(SubscriptionManager.getInstance().isSubscriptionActivated()) {
                appBar.setSubtitle(getString(R.string.fragment_home_subtitle_unlim, 8));
            }
            else {
                appBar.setSubtitle(getString(R.string.fragment_home_subtitle,
                        String.valueOf(SubscriptionManager.getInstance().getCardsCount()),
                        0));
            }

            appBar.setLeftButtonIcon(R.drawable.ic_settings);
            // INVISIBLE hides the right button but keeps its space in the bar.
            appBar.setRightButtonEnabled(false, View.INVISIBLE);
            appBar.setLeftButtonClickListener(new CustomAppBar.ILeftButtonOutput() {
                @Override
                public void onLeftButtonClick() {
                    openSettings();
                }
            });
        }
    }

    /**
     * Null or empty data leaves the current list untouched, and nothing happens until onCreateView
     * has attached a layout manager.
     */
    void onChangedData(ArrayList<Compilation> models) {

        if(models == null || models.size() == 0)
            return;

        if(rvCategories==null  || rvCategories.getLayoutManager()==null || mAdapter == null)
            return;

        mAdapter.setItemList(models);
        // A new manager has no scroll state, so after each update the list is laid out again from
        // its start.
        GridLayoutManager gridManager = new GridLayoutManager(requireActivity(), CATEGORY_COLUMN);
        rvCategories.setLayoutManager(gridManager);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Runs on both hide and show, so the refresh happens either way.
        onChangedData(CompilationManager.getInstance().get(requireActivity()));

        if ((showButton = !SubscriptionManager.getInstance().isSubscriptionActivated()) && homeMotionLayout != null) {
            homeMotionLayout.setTransition(R.id.homeTransition);
        }
        else {
            homeMotionLayout.setTransition(R.id.homeTransitionNoButton);
        }

        initAppBar();

        // Only showing the fragment records it as the current screen.
        if(!hidden) {
            SessionManager.getInstance().setCurrentScreen(getActivity(), "FragmentHome", "");
        }
    }

    private void openSettings() {
        Intent i = new Intent(getActivity(), ActivitySettings.class);
        startActivity(i);
    }
}
