/*
 * Shows content items with a case-insensitive name search. data holds the full list and proxy
 * holds the matches for the current query. mSearchQuery decides which list both getItemCount and
 * onBindViewHolder read, so positions always index the list being counted. setItemList reloads
 * data and then reapplies the current query through setSearchQuery.
 */
package com.jalvivo.minecraft.modboss.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jalvivo.minecraft.modboss.R;
import com.jalvivo.minecraft.modboss.holder.ItemViewHolder;
import com.jalvivo.minecraft.modboss.model.JsonItemContent;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Collectors;

public class AdapterItem extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    // Constants
    private static final String TAG = AdapterCategories.class.getSimpleName();

    /**
     * data is replaced only through setItemList. proxy is rebuilt only by setSearchQuery, which
     * setItemList also calls.
     */
    private ArrayList<JsonItemContent> data = new ArrayList<>();
    private ArrayList<JsonItemContent> proxy = new ArrayList<>();

    private String mSearchQuery = "";

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(viewType, viewGroup, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        // Uses the same test as getItemCount; if the two disagreed, a position could index past
        // the end of the smaller list.
        if (!mSearchQuery.isEmpty()) {
            ((ItemViewHolder) viewHolder).setHolder(proxy.get(position));
        } else {
            ((ItemViewHolder) viewHolder).setHolder(data.get(position));
        }


    }

    @Override
    public int getItemCount() {
        if (data == null) {
            return 0;
        }
        if (!mSearchQuery.isEmpty()) {
            return proxy.size();
        }
        return data.size();
    }

    /**
     * query must not be null, because isEmpty is called on it here and later in the count and bind
     * methods.
     */
    public void setSearchQuery(String query){
        mSearchQuery = query;

        // With an empty query proxy is left as it was, but nothing reads it then, since count and
        // bind both switch to data.
        if(!query.isEmpty()) {
            proxy = data.stream()
                    .filter(new Predicate<JsonItemContent>() {
                        @Override
                        public boolean test(JsonItemContent jsonItemContent) {
                            // Both sides are lowercased and compared as a substring, so query
                            // "SWORD" matches a name such as "Diamond sword".
                            if (jsonItemContent.getName().toLowerCase().contains(mSearchQuery.toLowerCase())) {
                                return true;
                            }
                            return false;
                        }
                    })
                    .collect(Collectors.toCollection(() -> new ArrayList<>()));
        }
        notifyDataSetChanged();
    }

    // Replace items in collection; an active search query is applied to the new items.
    public void setItemList(List<JsonItemContent> itemList) {
        data.clear();
        data.addAll(itemList);
        // Reapplying the stored query rebuilds proxy from the new items; this call also issues the
        // notifyDataSetChanged, so setItemList does not need its own.
        setSearchQuery(mSearchQuery);
    }

    @Override
    public int getItemViewType(int position) {
        return R.layout.item_content;
    }
}
