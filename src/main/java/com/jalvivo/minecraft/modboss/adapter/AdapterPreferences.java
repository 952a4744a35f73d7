/*
 * Lists categories and marks each row by whether its tag is among the preferences returned by
 * ContentPreferenceManager. setItemList loads those preferences, fills the list, redraws, and
 * reports how many preferences exist through the IntegerCallback. Each row gets a callback from
 * its holder that re-reads the preferences, redraws every row and reports the new count. This
 * keeps the marks and the reported count in step with what the manager returns.
 */
package com.jalvivo.minecraft.modboss.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jalvivo.minecraft.modboss.R;
import com.jalvivo.minecraft.modboss.callback.IntegerCallback;
import com.jalvivo.minecraft.modboss.holder.ItemPreferenceViewHolder;
import com.jalvivo.minecraft.modboss.manager.ContentPreferenceManager;
import com.jalvivo.minecraft.modboss.model.JsonItemCategory;

import java.util.ArrayList;
import java.util.List;

public class AdapterPreferences extends RecyclerView.Adapter<RecyclerView.ViewHolder>  {

    // Constants
    private static final String TAG = "AdapterPreferences";

    private final ArrayList<JsonItemCategory> data = new ArrayList<>();
    IntegerCallback mCallback;
    /**
     * Stays null until setItemList runs, and holds the adapter's copy of the preference tags that
     * rows are checked against.
     */
    List<String> mPreferences;

    public AdapterPreferences(IntegerCallback callback){
        mCallback = callback;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(viewType, viewGroup, false);
        return new ItemPreferenceViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        // Rows bound before setItemList has loaded the preferences are left unbound, because their
        // marked state cannot be decided yet.
        if(mPreferences != null) {
            JsonItemCategory category = data.get(position);
            ((ItemPreferenceViewHolder) viewHolder).setHolder(category,
                    mPreferences.contains(category.getTag()),
                    () -> {
                        // After the row's action, the list is read again from the manager rather
                        // than edited here. The marks and the count therefore reflect whatever the
                        // holder stored.
                        mPreferences = ContentPreferenceManager.getPreferences();
                        notifyDataSetChanged();
                        if (mCallback != null) {
                            mCallback.onCallback(mPreferences.size());
                        }
                    });
        }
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
        // Preferences are loaded before notifyDataSetChanged so the first bind finds them non-null
        // and marks rows correctly.
        mPreferences = ContentPreferenceManager.getPreferences();
        data.clear();
        data.addAll(itemList);
        notifyDataSetChanged();
        if (mCallback != null) {
            // Reports the total number of stored preferences, e.g. 3 saved tags give
            // onCallback(3), whether or not those tags appear in this list.
            mCallback.onCallback(mPreferences.size());
        }
    }

    @Override
    public int getItemViewType(int position) {
        return R.layout.item_category;
    }
}
