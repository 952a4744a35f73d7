/*
 * Shows the categories in a three-column grid. They come from a CategoryViewModel obtained for the
 * activity, whose LiveData is observed. Each non-empty update replaces the adapter's items,
 * installs a fresh grid layout and hides the progress bar. The spinner therefore stays until the
 * first non-empty list arrives. Showing the fragment again only reports the screen name and does
 * not reload categories.
 */
package com.jalvivo.minecraft.modboss.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalvivo.minecraft.modboss.R;
import com.jalvivo.minecraft.modboss.adapter.AdapterCategories;
import com.jalvivo.minecraft.modboss.manager.SessionManager;
import com.jalvivo.minecraft.modboss.model.JsonItemCategory;
import com.jalvivo.minecraft.modboss.ui.CustomAppBar;
import com.jalvivo.minecraft.modboss.viewmodel.CategoryViewModel;

import java.util.ArrayList;

public class FragmentSearch extends FragmentAbstract {
    // layout
    CustomAppBar appBar;

    RecyclerView rvCategories;
    ProgressBar progressSearch;

    // adapters
    AdapterCategories mAdapter;

    // view model
    CategoryViewModel mCategoryModel;

    // const
    int CATEGORY_COLUMN = 3;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // screen layout
        View v = inflater.inflate(R.layout.fragment_search, container, false);

        progressSearch = v.findViewById(R.id.pbSearch);
        appBar = v.findViewById(R.id.searchAppBar);

        mAdapter = new AdapterCategories();

        rvCategories = v.findViewById(R.id.rvCategories);
        if ((rvCategories != null) && (mAdapter != null)) {
            rvCategories.setAdapter(mAdapter);

            // layout manager
            GridLayoutManager layoutManager = new GridLayoutManager(requireActivity(), CATEGORY_COLUMN);
            rvCategories.setLayoutManager(layoutManager);
        }

        // The observer is bound to the activity's lifecycle rather than this fragment's, and a
        // value the LiveData already holds is delivered once that owner is started.
        mCategoryModel = CategoryViewModel.get(requireActivity());
        mCategoryModel.getCategories().observe(requireActivity(), this::onChangedCategories);

        initAppBar();

        return v;
    }

    private void initAppBar() {
        if (appBar != null) {
            appBar.setTitle(R.string.search);
            appBar.setSubtitle(R.string.fragment_search_subtitle);
            appBar.setLeftButtonEnabled(false, View.GONE);
            appBar.setRightButtonEnabled(false, View.GONE);
        }
    }

    /**
     * Null or empty lists are ignored, keeping the spinner and any earlier items.
     */
    void onChangedCategories(ArrayList<JsonItemCategory> items) {
        if (items == null || items.size() == 0) {
            return;
        }

        // A layout manager exists only if onCreateView found rvCategories, so this also skips
        // updates that arrive before the view is ready.
        if ((rvCategories == null) || (rvCategories.getLayoutManager() == null) || (mAdapter == null)) {
            return;
        }

        mAdapter.setItemList(items);

        // new layout manager
        GridLayoutManager layoutManager = new GridLayoutManager(requireActivity(), CATEGORY_COLUMN);
        // A fresh grid with CATEGORY_COLUMN columns: for example, 7 categories are laid out in
        // rows of 3, 3 and 1.
        rvCategories.setLayoutManager(layoutManager);

        if (progressSearch != null) {
            progressSearch.setVisibility(View.GONE);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Visibility changes only report the current screen; the grid itself is driven by the
        // LiveData observer.
        if (!hidden) {
            SessionManager.getInstance().setCurrentScreen(getActivity(), "FragmentSearch", "");
        }
    }
}
