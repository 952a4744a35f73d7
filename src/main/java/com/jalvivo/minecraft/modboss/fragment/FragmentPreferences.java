/*
 * Lets the user pick content categories. Categories come from the shared CategoryViewModel through
 * LiveData. A non-empty list fills a three-column grid, hides the spinner, is kept for later name
 * lookup and starts the help animation. AdapterPreferences reports each new selected count to
 * updateUI, which updates the subtitle, enables continue once the minimum is reached and stops the
 * help animation. Continue turns the selected tags held by ContentPreferenceManager into category
 * names and shows them in a confirmation dialog.
 */
package com.jalvivo.minecraft.modboss.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.CircularProgressDrawable;

import com.jalvivo.minecraft.modboss.R;
import com.jalvivo.minecraft.modboss.adapter.AdapterPreferences;
import com.jalvivo.minecraft.modboss.manager.ContentPreferenceManager;
import com.jalvivo.minecraft.modboss.manager.NetworkManager;
import com.jalvivo.minecraft.modboss.manager.SessionManager;
import com.jalvivo.minecraft.modboss.model.JsonItemCategory;
import com.jalvivo.minecraft.modboss.ui.CustomAppBar;
import com.jalvivo.minecraft.modboss.ui.HelpPreferences;
import com.jalvivo.minecraft.modboss.util.DialogUtil;
import com.jalvivo.minecraft.modboss.viewmodel.CategoryViewModel;

import java.util.ArrayList;
import java.util.List;

public class FragmentPreferences extends FragmentAbstract {

    RecyclerView rvCategories;
    ImageView ivBusy;
    int CATEGORY_COLUMN = 3;
    CategoryViewModel mCategoryModel;
    AdapterPreferences mAdapter;
    Button btnContinue;
    CustomAppBar appBar;

    /**
     * Set only by onChangedCategories and read by handleCategories; null until the first non-empty
     * list arrives.
     */
    ArrayList<JsonItemCategory> categories;

    HelpPreferences helpPrefs;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_preferences, container, false);

        appBar = view.findViewById(R.id.preferencesAppBar);
        helpPrefs = new HelpPreferences(view.findViewById(R.id.layoutHelpPreferences));

        ivBusy = view.findViewById(R.id.pbPreferences);
        // initAppBar uses appBar, so the lookup above must come first.
        initAppBar();

        if(ivBusy!=null) {
            // The spinner is a circular progress drawable in primary green with a 25-pixel stroke.
            CircularProgressDrawable circularProgressDrawable = new CircularProgressDrawable(ivBusy.getContext());
            circularProgressDrawable.setColorSchemeColors(getContext().getColor(R.color.primary_green));
            circularProgressDrawable.setStrokeWidth(25f);
            circularProgressDrawable.start();
            ivBusy.setImageDrawable(circularProgressDrawable);
            ivBusy.setVisibility(View.VISIBLE);
        }

        btnContinue = view.findViewById(R.id.btnContinue);
        if(btnContinue!=null) {
            btnContinue.setOnClickListener(v -> {
                DialogUtil.showConfirmPrefsDialog(requireActivity(),
                        handleCategories(ContentPreferenceManager.getPreferences()));
            });
            // Stays disabled until updateUI sees enough selections.
            btnContinue.setEnabled(false);
        }

        // The adapter calls updateUI with the selected count each time the count changes.
        mAdapter = new AdapterPreferences(this::updateUI);

        rvCategories = view.findViewById(R.id.rvPreferences);
        if (rvCategories != null && mAdapter!= null) {
            rvCategories.setAdapter(mAdapter);
            GridLayoutManager gridManager = new GridLayoutManager(requireActivity(), CATEGORY_COLUMN);
            rvCategories.setLayoutManager(gridManager);
        }

        mCategoryModel = CategoryViewModel.get(requireActivity());
        // The observer's lifecycle owner is this fragment's view, so a recreated view leaves no
        // observer behind. onChangedCategories still checks isAdded.
        mCategoryModel.getCategories().observe(getViewLifecycleOwner(), this::onChangedCategories);

        NetworkManager.getInstance(requireActivity());

        return view;
    }

    /**
     * Maps the selected tags to display names, in the order of tags. A tag with no matching
     * category is dropped, and a duplicate tag gives a duplicate name. Needs categories to be
     * loaded first.
     */
    List<String> handleCategories(List<String> tags) {
        List<String> results = new ArrayList<>();

        for(String tag:tags) {
            // Example: tags [b, a] with categories a named Alpha and b named Beta give [Beta,
            // Alpha]. A tag matching several categories adds each of their names.
            for(JsonItemCategory category:categories) {
                if(category.getTag().equals(tag)) {
                    results.add(category.getName());
                }
            }
        }

        return results;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Records this screen in the session each time the fragment resumes.
        SessionManager.getInstance().setCurrentScreen(getActivity(), "FragmentPreferences", "");
    }

    private void initAppBar() {
        if(appBar!=null) {
            appBar.setTitle(R.string.preferences_title_welcome);
            // The first subtitle shows the full minimum as the number still to pick, the same text
            // updateUI gives for zero selected.
            appBar.setSubtitle(getString(R.string.activity_preferences_subtitle, ContentPreferenceManager.PREFERENCES_MINIMUM));
        }

        if(appBar!=null) {
            // GONE removes both buttons along with their space.
            appBar.setLeftButtonEnabled(false, View.GONE);
            appBar.setRightButtonEnabled(false, View.GONE);
        }
    }

    void onChangedCategories(ArrayList<JsonItemCategory> models) {
        // requireActivity below throws when the fragment is detached, so updates that arrive then
        // are dropped.
        if(!this.isAdded()) return;

        // A null or empty list keeps the previous categories, grid and spinner as they were.
        if(models != null && models.size() != 0) {
            if(rvCategories!=null && rvCategories.getLayoutManager()!=null && mAdapter != null) {
                mAdapter.setItemList(models);
                GridLayoutManager gridManager = new GridLayoutManager(requireActivity(), CATEGORY_COLUMN);
                rvCategories.setLayoutManager(gridManager);

                // The spinner hides only once a list is actually shown.
                ivBusy.setVisibility(View.GONE);
            }

            this.categories = models;
        }

        if(models != null && models.size()>0) {
            // Starts again on every non-empty update, including repeats.
            helpPrefs.startAnim();
        }
    }

    /**
     * selectedCount is compared against five. Below five, the subtitle shows 5 - selectedCount,
     * so 2 gives 3 remaining. At five or more, the finish text shows and continue is enabled.
     */
    void updateUI(int selectedCount) {
        // The same guard, because requireActivity().getString would throw when the fragment is
        // detached.
        if(!this.isAdded()) return;

        if(appBar!=null) {
            if (selectedCount < ContentPreferenceManager.PREFERENCES_MINIMUM) {

                appBar.setSubtitle(requireActivity().getString(R.string.activity_preferences_subtitle,
                        ContentPreferenceManager.PREFERENCES_MINIMUM - selectedCount));
            }
            else {
                appBar.setSubtitle(requireActivity().getString(R.string.activity_preferences_subtitle_finish));
            }
        }

        // Continue is enabled exactly when the finish subtitle shows.
        if(btnContinue!=null) {
            if (selectedCount >= ContentPreferenceManager.PREFERENCES_MINIMUM) {
                btnContinue.setEnabled(true);
            }
            else {
                btnContinue.setEnabled(false);
            }
        }

        // The help animation stops as soon as selectedCount is positive. Nothing here restarts it.
        if(selectedCount > 0) {
            helpPrefs.stopAnim();
        }
    }
}
