/*
 * Shows purchasable products in a RecyclerView, each row using the item_product layout. Every
 * row's holder receives its Product together with the one purchase callback given to the
 * constructor. setItemList replaces the list and redraws every row.
 */
package com.jalvivo.minecraft.modboss.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jalvivo.minecraft.modboss.R;
import com.jalvivo.minecraft.modboss.callback.StringCallback;
import com.jalvivo.minecraft.modboss.holder.ItemProductViewHolder;
import com.jalvivo.minecraft.modboss.model.Product;

import java.util.ArrayList;
import java.util.List;

public class AdapterProduct extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    // Constants
    private static final String TAG = AdapterCategories.class.getSimpleName();

    private final ArrayList<Product> data = new ArrayList<>();
    /**
     * The same callback instance is handed to every row, so a purchase from any row reaches one
     * handler; it is passed on unchanged, even if null.
     */
    private StringCallback mPurchaseCallback;

    public AdapterProduct(StringCallback purchaseCallback) {
        mPurchaseCallback = purchaseCallback;
    }
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(viewType, viewGroup, false);
        return new ItemProductViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        ((ItemProductViewHolder) viewHolder).setHolder(data.get(position), mPurchaseCallback);
    }

    @Override
    public int getItemCount() {
        if (data == null) {
            return 0;
        }
        return data.size();
    }

    // Replace items in collection
    public void setItemList(List<Product> itemList) {
        // Items are copied into the adapter's own list, and notifyDataSetChanged then rebinds
        // every row with the shared callback.
        data.clear();
        data.addAll(itemList);
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        return R.layout.item_product;
    }
}
