/*
 * A three-tab help panel for maps, mods and skins that inflates its own layout into itself. Tab
 * clicks and horizontal swipes on the scroll view call one of three state methods. Each state
 * method records the tab in currentTabId, shows that tab's content, restyles the three labels and
 * slides the selector view to the chosen tab. The skins state also wires two headings that expand
 * and collapse their sections.
 */
package com.jalvivo.minecraft.modboss.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ScrollView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.res.ResourcesCompat;

import com.jalvivo.minecraft.modboss.App;
import com.jalvivo.minecraft.modboss.R;
import com.jalvivo.minecraft.modboss.util.OnSwipeTouchListener;

public class HowToDownloadTabSwitcher extends androidx.constraintlayout.widget.ConstraintLayout {
    Context mContext;

    ConstraintLayout layout, layoutRoot;
    ConstraintLayout howToMaps, howToMods, howToSkins;
    
    AppCompatButton btnHowToMapsVideo;
    
    View modsTab, skinsTab, mapsTab, tabSelector;

    AppCompatTextView tvMods, tvSkins, tvMaps, tvSaveToGallery, tvSaveToMinecraft;
    ScrollView svHowTo;
    ConstraintLayout saveToMinecraftLayout;
    ConstraintLayout saveToGalleryLayout;

    /**
     * These expansion flags outlive tab switches, because they are fields and skinsState only
     * replaces the listeners that read them.
     */
    private boolean saveToGalleryExpanded = false;
    private boolean saveToMinecraftExpanded = false;

    /**
     * 0 is maps, 1 is mods and 2 is skins. showPreviousTab and showNextTab step through this
     * value.
     */
    private byte currentTabId = 0;

    /**
     * Only the two-argument constructor inflates and wires the views. After this constructor or
     * the three-argument one every view field is null, so the state methods change only
     * currentTabId.
     */
    public HowToDownloadTabSwitcher(Context context) {
        super(context);
    }

    public HowToDownloadTabSwitcher(Context context, AttributeSet attrs) {
        super(context, attrs);

        mContext = context;

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.HowToDownloadTabSwitcher);
        // The order matters: setupTabs and mapsState read the view fields that initViews fills,
        // and mapsState makes maps the starting tab.
        initViews();
        setupTabs();
        mapsState();
        a.recycle();
    }

    public HowToDownloadTabSwitcher(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        mContext = context;
    }

    private void initViews() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With attachToRoot set to true, inflate returns this view itself, so layout is this
        // switcher and the inflated views become its children.
        layout = (ConstraintLayout) inflater.inflate(R.layout.how_to_download_tab_switcher, this, true);
        layoutRoot = findViewById(R.id.tabSwitcherRootLayout);
        tvSaveToGallery = findViewById(R.id.tvSaveToGallery);
        saveToGalleryLayout = findViewById(R.id.saveToGalleryLayout);
        tvSaveToMinecraft = findViewById(R.id.tvSaveToMinecraft);
        saveToMinecraftLayout = findViewById(R.id.saveToMinecraftLayout);
        btnHowToMapsVideo = findViewById(R.id.btnHowToMapsVideo);
        svHowTo = findViewById(R.id.svHowTo);

        howToMaps = findViewById(R.id.mapsHowTo);
        howToMods = findViewById(R.id.modsHowTo);
        howToSkins = findViewById(R.id.skinsHowTo);

        mapsTab = findViewById(R.id.mapsTab);
        modsTab = findViewById(R.id.modsTab);
        skinsTab = findViewById(R.id.skinsTab);

        tvMaps = findViewById(R.id.tvMaps);
        tvMods = findViewById(R.id.tvMods);
        tvSkins = findViewById(R.id.tvSkins);

        tabSelector = findViewById(R.id.tabSelector);
    }

    private void setupTabs() {
        if (modsTab != null)
            modsTab.setOnClickListener(view -> {
                modsState();
            });
        if (mapsTab != null)
            mapsTab.setOnClickListener(view -> {
                mapsState();
            });
        if (skinsTab != null)
            skinsTab.setOnClickListener(view -> {
                skinsState();
            });
        if (svHowTo != null)
            svHowTo.setOnTouchListener(new OnSwipeTouchListener() {
                public boolean onSwipeTop() {
                    return true;
                }
                public boolean onSwipeRight() {
                    showPreviousTab();
                    return true;
                }
                public boolean onSwipeLeft() {
                    showNextTab();
                    return true;
                }
                public boolean onSwipeBottom() {
                    return true;
                }
            });
    }

    /**
     * Each state method checks every view for null, so a layout missing one of these ids only
     * loses that part of the update.
     */
    public void modsState() {
        currentTabId = 1;
        if (howToMaps != null)
            howToMaps.setVisibility(GONE);
        if (howToSkins != null)
            howToSkins.setVisibility(GONE);
        if (howToMods != null)
            howToMods.setVisibility(VISIBLE);
        if (tvMods != null) {
            tvMods.setTextColor(App.getContext().getColor(R.color.black));
            tvMods.setTypeface(ResourcesCompat.getFont(App.getContext(), R.font.rubik_bold_700));
        }
        if (tabSelector != null && modsTab != null)
            tabSelector.animate().x(modsTab.getX()).y(modsTab.getY());

        if (tvMaps != null) {
            tvMaps.setTextColor(App.getContext().getColor(R.color.primary_green));
            tvMaps.setTypeface(ResourcesCompat.getFont(App.getContext(), R.font.rubik_medium_500));
        }
        if (tvSkins != null) {
            tvSkins.setTextColor(App.getContext().getColor(R.color.primary_green));
            tvSkins.setTypeface(ResourcesCompat.getFont(App.getContext(), R.font.rubik_medium_500));
        }
    }

    /**
     * Besides switching tabs, this sets the toggle listeners on the two save headings, so the
     * headings respond once the skins tab has been shown. Each later visit replaces the listeners
     * with equivalent ones.
     */
    public void skinsState() {
        currentTabId = 2;
        if (howToMaps != null)
            howToMaps.setVisibility(GONE);
        if (howToSkins != null)
            howToSkins.setVisibility(VISIBLE);
        if (howToMods != null)
            howToMods.setVisibility(GONE);
        if (tvSkins != null) {
            tvSkins.setTextColor(App.getContext().getColor(R.color.black));
            tvSkins.setTypeface(ResourcesCompat.getFont(App.getContext(), R.font.rubik_bold_700));
        }
        if (tabSelector != null && skinsTab != null)
            tabSelector.animate().x(skinsTab.getX()).y(skinsTab.getY());

        if (tvMaps != null) {
            tvMaps.setTextColor(App.getContext().getColor(R.color.primary_green));
            tvMaps.setTypeface(ResourcesCompat.getFont(App.getContext(), R.font.rubik_medium_500));
        }
        if (tvMods != null) {
            tvMods.setTextColor(App.getContext().getColor(R.color.primary_green));
            tvMods.setTypeface(ResourcesCompat.getFont(App.getContext(), R.font.rubik_medium_500));
        }

        if (tvSaveToGallery != null && saveToGalleryLayout != null)
            tvSaveToGallery.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The flag starts false, so the first tap sets the section VISIBLE whatever
                    // its visibility in the layout. Each later tap flips it.
                    if (!saveToGalleryExpanded ) {
                        saveToGalleryExpanded = true;
                        saveToGalleryLayout.setVisibility(VISIBLE);
                    } else {
                        saveToGalleryExpanded = false;
                        saveToGalleryLayout.setVisibility(GONE);
                    }
                }
            });

        if (tvSaveToMinecraft != null && saveToMinecraftLayout != null)
            tvSaveToMinecraft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!saveToMinecraftExpanded) {
                        saveToMinecraftExpanded = true;
                        saveToMinecraftLayout.setVisibility(VISIBLE);
                    } else {
                        saveToMinecraftExpanded = false;
                        saveToMinecraftLayout.setVisibility(GONE);
                    }
                }
            });
    }

    /**
     * Matches modsState, but with maps as the active tab. It leaves the save-heading listeners
     * alone, since only skinsState sets them.
     */
    public void mapsState() {
        currentTabId = 0;
        if (howToMaps != null)
            howToMaps.setVisibility(VISIBLE);
        if (howToMods != null)
            howToMods.setVisibility(GONE);
        if (howToSkins != null)
            howToSkins.setVisibility(GONE);
        if (tvMaps != null) {
            tvMaps.setTextColor(App.getContext().getColor(R.color.black));
            tvMaps.setTypeface(ResourcesCompat.getFont(App.getContext(), R.font.rubik_bold_700));
        }
        if (tabSelector != null && mapsTab != null)
            tabSelector.animate().x(mapsTab.getX()).y(mapsTab.getY());

        if (tvSkins != null) {
            tvSkins.setTextColor(App.getContext().getColor(R.color.primary_green));
            tvSkins.setTypeface(ResourcesCompat.getFont(App.getContext(), R.font.rubik_medium_500));
        }
        if (tvMods != null) {
            tvMods.setTextColor(App.getContext().getColor(R.color.primary_green));
            tvMods.setTypeface(ResourcesCompat.getFont(App.getContext(), R.font.rubik_medium_500));
        }
    }
    
    /**
     * There is no case for 0, so swiping back on maps stays on maps. From skins (2) it goes to
     * mods and does not wrap around.
     */
    public void showPreviousTab() {
        switch (currentTabId) {
            case 1:
                mapsState();
                break;
            case 2:
                modsState();
                break;
        }
    }

    /**
     * Steps forward without wrapping: maps (0) goes to mods, mods (1) goes to skins, and skins (2)
     * matches no case and stays.
     */
    public void showNextTab() {
        switch (currentTabId) {
            case 0:
                modsState();
                break;
            case 1:
                skinsState();
                break;
        }
    }
}
