/*
 * Shows a type filter with two states: every type, or only the one selected. Tapping a row in the
 * full list fires the select callback and narrows the list to that type. Tapping the single
 * remaining row fires the reset callback and restores the full list. all keeps the list from the
 * last setItemList so the reset has something to restore.
 */
package com.jalvivo.minecraft.modboss.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jalvivo.minecraft.modboss.R;
import com.jalvivo.minecraft.modboss.callback.StringCallback;
import com.jalvivo.minecraft.modboss.callback.VoidCallback;
import com.jalvivo.minecraft.modboss.holder.ItemTypeViewHolder;

import java.util.ArrayList;
import java.util.List;

public class AdapterTypes extends RecyclerView.Adapter<RecyclerView.ViewHolder>  {

    // Constants
    private static final String TAG = "AdapterTypes";

    private ArrayList<String> data = new ArrayList<>();
    /**
     * The unfiltered list from the last setItemList; selectType never touches it, so resetType can
     * always restore the full set.
     */
    private ArrayList<String> all = new ArrayList<>();
    StringCallback mSelectCallback;
    VoidCallback mResetCallback;

    public AdapterTypes(StringCallback callback, VoidCallback reset){
        mSelectCallback = callback;
        mResetCallback = reset;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(viewType, viewGroup, false);
        return new ItemTypeViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        // Treats any list of one or fewer entries as the selected state. For example, after "Maps"
        // is chosen data is ["Maps"] and its row resets, while with ["Maps", "Skins"] each row
        // selects. A list given to setItemList with one type therefore also behaves as a reset
        // that restores the same list.
        boolean isReset = data.size() > 1 ? false : true;
        ((ItemTypeViewHolder) viewHolder).setHolder(
                data.get(position),
                isReset,
                () -> {
                    // isReset is captured when the row is bound. Every state change calls
                    // notifyDataSetChanged, so rows are rebound and pick up the new value before
                    // the next tap.
                    if (isReset){
                        if (mResetCallback != null) {
                            mResetCallback.onCallback();
                        }
                        resetType();
                    } else {
                        // The select callback runs before data is narrowed. data.get(position) is
                        // read before selectType clears the list.
                        if (mSelectCallback != null) {
                            mSelectCallback.onCallback(data.get(position));
                        }
                        selectType(data.get(position));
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
    public void setItemList(List<String> itemList) {
        data.clear();
        data.addAll(itemList);
        all.clear();
        all.addAll(itemList);
        notifyDataSetChanged();
    }

    /**
     * Public, so a caller can narrow the list to one type without firing the select callback.
     */
    public void selectType(String category) {
        data.clear();
        data.add(category);
        notifyDataSetChanged();
    }

    /**
     * Restores data from all and redraws; this does not fire the reset callback, which only the
     * row tap sends.
     */
    public void resetType() {
        data.clear();
        data.addAll(all);
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        return R.layout.item_type;
    }

}
