/*
 * Shows the user's liked items as a single-column list, with a horizontal row of type filters
 * above it, a search field that filters the list, and an empty state made of two texts and a
 * looping animation. Data comes from the shared ContentViewModel. updateItems reloads it from
 * shared preferences and the database, then pushes the liked types and liked items into the two
 * adapters. It runs at creation and again each time the fragment is shown or hidden. Picking a
 * type swaps the list to that type's items, and clearing the type restores all liked items.
 * BadgeManager is updated when the screen is shown, hidden or filtered.
 */
package com.jalvivo.minecraft.modboss.fragment;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;
import com.jalvivo.minecraft.modboss.R;
import com.jalvivo.minecraft.modboss.activity.ActivityHowToDownload;
import com.jalvivo.minecraft.modboss.adapter.AdapterItem;
import com.jalvivo.minecraft.modboss.adapter.AdapterTypes;
import com.jalvivo.minecraft.modboss.manager.BadgeManager;
import com.jalvivo.minecraft.modboss.manager.SessionManager;
import com.jalvivo.minecraft.modboss.model.JsonItemContent;
import com.jalvivo.minecraft.modboss.ui.CustomAppBar;
import com.jalvivo.minecraft.modboss.viewmodel.ContentViewModel;

import java.util.ArrayList;
import java.util.List;

public class FragmentLibrary extends FragmentAbstract {

    RecyclerView rvLibrary;
    RecyclerView rvCategories;
    SearchView searchView;
    CustomAppBar appBar;
    ProgressBar progressLibrary;

    AdapterTypes mCategoryAdapter;

    LottieAnimationView animRolling;
    TextView tvEmptyTitle;
    TextView tvEmptySubtitle;
    AppCompatButton btnHowToDownload;

    int LIBRARY_COLUMN = 1;
    /**
     * Obtained for the host activity, so it is shared with other screens of the same activity.
     */
    ContentViewModel mContentModel;

    AdapterItem mAdapter;

    public FragmentLibrary() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_library, container, false);

        mContentModel = ContentViewModel.get(requireActivity());

        btnHowToDownload = view.findViewById(R.id.btnHowToDownload);

        progressLibrary = view.findViewById(R.id.pbLibrary);
        appBar = view.findViewById(R.id.libraryAppBar);

        // Search text is also passed straight to this adapter.
        mAdapter = new AdapterItem();

        rvLibrary = view.findViewById(R.id.rvLibrary);
        if (rvLibrary!=null && mAdapter!=null) {
            rvLibrary.setAdapter(mAdapter);
            GridLayoutManager gridManager = new GridLayoutManager(requireActivity(), LIBRARY_COLUMN);
            rvLibrary.setLayoutManager(gridManager);
        }

        if(btnHowToDownload!=null) {
            btnHowToDownload.setOnClickListener(v -> {
                Intent i = new Intent(getActivity(), ActivityHowToDownload.class);
                startActivity(i);
            });
        }

        // The adapter reports a chosen type to onSelectType and a cleared choice to onResetType.
        mCategoryAdapter = new AdapterTypes(this::onSelectType, this::onResetType);

        rvCategories = view.findViewById(R.id.rvTypes);
        if (rvCategories != null && mCategoryAdapter!= null) {
            rvCategories.setAdapter(mCategoryAdapter);
            LinearLayoutManager linearManager = new LinearLayoutManager(requireActivity(), LinearLayoutManager.HORIZONTAL, false);
            rvCategories.setLayoutManager(linearManager);
        }

        tvEmptyTitle = view.findViewById(R.id.tvEmptyTitle);
        tvEmptySubtitle = view.findViewById(R.id.tvEmptySubtitle);
        animRolling = view.findViewById(R.id.animRolling);

        // Views and adapters are all in place before updateItems fills them.
        initSearch(view);
        initAppBar();
        updateItems();
        return view;
    }

    void initSearch(View view) {
        SearchManager searchManager = (SearchManager) requireActivity().getSystemService(Context.SEARCH_SERVICE);

        ImageView bgSearch = view.findViewById(R.id.bgSearch);
        ImageView btnSearch = view.findViewById(R.id.btnSearch);

        searchView = view.findViewById(R.id.searchView);
        // Lets the SearchView keep its own state when view state is saved and restored.
        searchView.setSaveEnabled(true);

        // If the search service is unavailable, null searchable info is passed.
        searchView.setSearchableInfo(searchManager != null
                ? searchManager.getSearchableInfo(requireActivity().getComponentName()) : null);

        // Opening the field shows the search background and hides the separate search icon;
        // closing reverses this.
        searchView.setOnSearchClickListener(v -> {
            bgSearch.setVisibility(View.VISIBLE);
            btnSearch.setVisibility(View.INVISIBLE);
        });

        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                bgSearch.setVisibility(View.INVISIBLE);
                btnSearch.setVisibility(View.VISIBLE);
                    // False keeps SearchView's default close behavior of clearing and collapsing
                    // the field.
                    return false;
            }
        });


        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                //Here you manage the change of text on the searchbar
                mAdapter.setSearchQuery(newText);


                // While any text is present the type row is hidden; an empty query shows it again.
                if(newText.isEmpty()) {
                    rvCategories.setVisibility(View.VISIBLE);
                }
                else {
                    rvCategories.setVisibility(View.GONE);
                }

                // Returning false leaves the SearchView's own handling in place.
                return false;
            }
        });

        // Sets an empty query without submitting it.
        searchView.setQuery("", false);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Showing resets the likes badge and records the screen; hiding checks whether category
        // badges should be reset.
        if (!hidden) {
            BadgeManager.getInstance().resetLikes();
            SessionManager.getInstance().setCurrentScreen(getActivity(), "FragmentLibrary", "");
        }
        else {
            BadgeManager.getInstance().checkResetCategories();
        }

        // Reloads in both cases.
        updateItems();
    }

    private void updateItems() {
        // Both stores are loaded before liked types and items are read, so the lists reflect the
        // latest saved likes.
        mContentModel.loadSharedPreferences();
        mContentModel.loadDatabase(requireActivity());

        // Types go first, so the filter row is set before the item list.
        onChangedTypes(mContentModel.getLikedTypes(requireActivity()));
        onChangedItems(mContentModel.getLikedItems(requireActivity()));
    }

    /**
     * Only the title and subtitle are shown; both side buttons are INVISIBLE and keep their space.
     */
    private void initAppBar() {
        if(appBar!=null) {
            appBar.setTitle(R.string.library);
            appBar.setSubtitle(R.string.fragment_library_subtitle);
        }

        if(appBar!=null) {
            appBar.setRightButtonEnabled(false, View.INVISIBLE);
        }

        if(appBar!=null) {
            appBar.setLeftButtonEnabled(false, View.INVISIBLE);
        }
    }

    void onChangedItems(List<JsonItemContent> models) {
        // Null or empty input empties the grid, shows the empty-state texts and loops the
        // animation.
        if(models == null || models.size() == 0) {
            if(mAdapter != null) {
                mAdapter.setItemList(new ArrayList<>());
            }
            if(tvEmptySubtitle!=null) {
                tvEmptySubtitle.setVisibility(View.VISIBLE);
            }
            if(tvEmptyTitle!=null) {
                tvEmptyTitle.setVisibility(View.VISIBLE);
            }
            if(animRolling!=null) {
                animRolling.setVisibility(View.VISIBLE);
                animRolling.setRepeatCount(LottieDrawable.INFINITE);
                animRolling.setRepeatMode(LottieDrawable.RESTART);
                animRolling.playAnimation();
            }
        }
        else {
            if(rvLibrary!=null && rvLibrary.getLayoutManager()!=null && mAdapter != null) {
                // The first visible position is read before the layout manager is replaced,
                // because the new manager starts with no scroll state; it is restored below.
                int pos = ((GridLayoutManager)rvLibrary.getLayoutManager()).findFirstVisibleItemPosition();

                mAdapter.setItemList(models);
                GridLayoutManager gridManager = new GridLayoutManager(requireActivity(), LIBRARY_COLUMN);
                rvLibrary.setLayoutManager(gridManager);

                // Example: if row 4 was first visible and the new list has 10 items, the list
                // scrolls back to row 4; with 3 items it stays at the start.
                if(mAdapter.getItemCount()>=pos) {
                    rvLibrary.scrollToPosition(pos);
                }
            }

            if(tvEmptySubtitle!=null) {
                tvEmptySubtitle.setVisibility(View.INVISIBLE);
            }
            if(tvEmptyTitle!=null) {
                tvEmptyTitle.setVisibility(View.INVISIBLE);
            }
            if(animRolling!=null) {
                animRolling.setVisibility(View.INVISIBLE);
            }
        }

        // The progress bar is hidden after the first result, empty or not.
        if(progressLibrary!=null) {
            progressLibrary.setVisibility(View.GONE);
        }
    }

    void onChangedTypes(List<String> models) {
        // Null or empty type lists leave the row as it was.
        if(models == null || models.size() == 0)
            return;

        // A single type hides the row; two or more show it with the new list.
        if(models.size()>1) {
            rvCategories.setVisibility(View.VISIBLE);

            if(rvCategories == null || rvCategories.getLayoutManager() == null || mCategoryAdapter == null)
                return;

            // As in onChangedItems, a fresh horizontal manager replaces the old one after the data
            // changes.
            mCategoryAdapter.setItemList(models);
            LinearLayoutManager linearManager = new LinearLayoutManager(requireActivity(), LinearLayoutManager.HORIZONTAL, false);
            rvCategories.setLayoutManager(linearManager);
        } else {
            rvCategories.setVisibility(View.GONE);
        }
    }

    /**
     * Shows only the liked items of that type and clears that type's badge.
     */
    void onSelectType(String type) {
        onChangedItems(mContentModel.getLikedItemsByType(requireActivity(), type));
        BadgeManager.getInstance().resetCategory(type);
    }

    /**
     * Restores the full list of liked items.
     */
    void onResetType() {
        onChangedItems(mContentModel.getLikedItems(requireActivity()));
    }
}
