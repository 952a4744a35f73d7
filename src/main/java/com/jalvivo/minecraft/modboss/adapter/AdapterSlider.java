/*
 * Supplies the pages of a ViewPager. Each page is inflated fresh in instantiateItem, added to the
 * container and returned as its own key. isViewFromObject then compares by identity, and
 * destroyItem removes that same view.
 */
package com.jalvivo.minecraft.modboss.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.jalvivo.minecraft.modboss.R;
import com.jalvivo.minecraft.modboss.manager.FirebaseStorageManager;
import com.jalvivo.minecraft.modboss.model.JsonItemContent;

import java.util.ArrayList;

/**
 * Gallery pages: one card per item, showing the item's first preview image.
 */
public class AdapterSlider extends PagerAdapter {
    /**
     * The caller's list is kept as given, not copied; null is allowed and counts as zero pages.
     */
    private final ArrayList<JsonItemContent> data;

    public AdapterSlider(ArrayList<JsonItemContent> items) {
        data = items;
    }

    @Override
    public int getCount() {
        if (data == null) {
            return 0;
        }
        return data.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // attachToRoot is false because addView below attaches the page; attaching it twice would
        // throw, since a view can have only one parent.
        View view = LayoutInflater.from(container.getContext()).inflate(R.layout.item_slider, container, false);
        ImageView preview = view.findViewById(R.id.ivPreview);
        // Unknown ids come back as empty items, whose card stays without an image.
        String link = data.get(position).getImageLink().split(",")[0];
        if (preview != null && !link.isEmpty()) {
            FirebaseStorageManager.onLoadImageFromMaster(preview.getContext(), link, preview);
        }
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }
}
