/*
 * Shows a list of categories in a RecyclerView, each row using the item_category layout.
 * setItemList replaces the whole list and redraws every row. Binding hands each category to an
 * ItemCategoryViewHolder.
 */
package com.jalvivo.minecraft.modboss.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jalvivo.minecraft.modboss.R;
import com.jalvivo.minecraft.modboss.holder.ItemCategoryViewHolder;
import com.jalvivo.minecraft.modboss.model.JsonItemCategory;

import java.util.ArrayList;
import java.util.List;

public class AdapterCategories extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    // Constants
    private static final String TAG = "AdapterCategories";

    private final ArrayList<JsonItemCategory> data = new ArrayList<>();

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // The view type is the layout resource id returned by getItemViewType, so it can be passed
        // straight to inflate.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(viewType, viewGroup, false);
        return new ItemCategoryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        ((ItemCategoryViewHolder) viewHolder).setHolder(data.get(position));
    }

    @Override
    public int getItemCount() {
        if (data == null) {
            return 0;
        }
        return data.size();
    }

    // Replace items in collection
    public void setItemList(List<JsonItemCategory> itemList) {
        // Items are copied into the adapter's own list, so later changes to the caller's list are
        // not seen until setItemList is called again; notifyDataSetChanged then rebinds every row.
        data.clear();
        data.addAll(itemList);
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        return R.layout.item_category;
    }
}
