/*
 * Keeps its own list of items, which setItemList replaces as a whole before redrawing every row.
 * Each row is bound by loading the text before the first comma of the item's image links through
 * FirebaseStorageManager. The availability flag is fixed at construction and gives every row the
 * same opacity.
 */
package com.jalvivo.minecraft.modboss.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jalvivo.minecraft.modboss.R;
import com.jalvivo.minecraft.modboss.manager.FirebaseStorageManager;
import com.jalvivo.minecraft.modboss.model.JsonItemContent;

import java.util.ArrayList;
import java.util.List;

/**
 * Sample strip of a compilation: the first preview image of each item. A compilation that is not
 * available shows its samples faded.
 */
public class AdapterItemCompilation extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Owned by the adapter and filled only through setItemList; the caller's list is copied into
     * it, never kept.
     */
    private final ArrayList<JsonItemContent> data = new ArrayList<>();

    private final boolean mAvailable;

    public AdapterItemCompilation(boolean available) {
        mAvailable = available;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // getItemViewType returns the layout resource id itself, so viewType can be inflated
        // directly as the row layout.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(viewType, viewGroup, false);
        return new SampleViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        ImageView preview = ((SampleViewHolder) viewHolder).mPreview;
        // A row layout without ivPreview leaves the holder's view null; such a row stays blank
        // instead of throwing.
        if (preview == null) {
            return;
        }

        preview.setAlpha(mAvailable ? 1f : 0.5f);
        // Unknown ids come back as empty items; their link is empty and nothing is loaded.
        String link = data.get(position).getImageLink().split(",")[0];
        // split keeps only the text before the first comma, so "a.png,b.png" loads a.png, and a
        // link with no comma is used whole.
        if (!link.isEmpty()) {
            FirebaseStorageManager.onLoadImageFromMaster(preview.getContext(), link, preview);
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    // Replace items in collection
    public void setItemList(List<JsonItemContent> itemList) {
        // Clearing before addAll makes the call a full replacement, so an empty list empties the
        // strip.
        data.clear();
        data.addAll(itemList);
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        return R.layout.item_compilation_sample;
    }

    static class SampleViewHolder extends RecyclerView.ViewHolder {
        final ImageView mPreview;

        SampleViewHolder(View v) {
            super(v);
            mPreview = v.findViewById(R.id.ivPreview);
        }
    }
}
