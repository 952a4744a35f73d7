/*
 * Shows compilations in a RecyclerView, resolving their contents from the local database while
 * each row is bound. Every Compilation supplies a list of content ids, which are looked up one by
 * one through a Database opened with Config.db_name. The holder receives the compilation, the
 * resolved items, and a callback that opens the paywall dialog on the hosting activity.
 */
package com.jalvivo.minecraft.modboss.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.jalvivo.minecraft.modboss.Config;
import com.jalvivo.minecraft.modboss.R;
import com.jalvivo.minecraft.modboss.database.Database;
import com.jalvivo.minecraft.modboss.dialogs.PaywallDialog;
import com.jalvivo.minecraft.modboss.holder.ItemCompilationViewHolder;
import com.jalvivo.minecraft.modboss.model.JsonItemContent;
import com.jalvivo.minecraft.modboss.util.compilation.Compilation;

import java.util.ArrayList;
import java.util.List;

public class AdapterCompilations extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    // Constants
    private static final String TAG = AdapterCategories.class.getSimpleName();

    private final ArrayList<Compilation> data = new ArrayList<>();

    private FragmentActivity mActivity;
    private Database database;

    public AdapterCompilations(FragmentActivity activity){
        // One Database is created per adapter and reused for every bind, rather than opened per
        // row.
        database = new Database(activity, Config.db_name);
        mActivity = activity;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(viewType, viewGroup, false);
        return new ItemCompilationViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        Compilation compilation = data.get(position);

        ArrayList<JsonItemContent> content = new ArrayList<>();
        // The lookups run on every bind, including rebinds while scrolling, on the calling thread.
        // The resolved list keeps the order of the compilation's ids, e.g. ids [a, b] give
        // [content a, content b].
        for (String id: compilation.get()) {
            content.add(database.requestContentById(id));
        }

        ((ItemCompilationViewHolder) viewHolder).setHolder(compilation, content, () -> {
            // The paywall needs an activity to show on; the check skips it when the adapter was
            // built with a null activity.
            if (mActivity != null) {
                PaywallDialog.getInstance().onShow(mActivity);
            }
        });
    }

    @Override
    public int getItemCount() {
        if (data == null) {
            return 0;
        }
        return data.size();
    }

    // Replace items in collection
    public void setItemList(List<Compilation> itemList) {
        // Replacing and calling notifyDataSetChanged rebinds every row, which repeats the database
        // lookups for each visible compilation.
        data.clear();
        data.addAll(itemList);
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        return R.layout.item_compilation;
    }
}
