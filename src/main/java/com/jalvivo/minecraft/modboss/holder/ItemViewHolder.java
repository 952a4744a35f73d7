/*
 * Binds one content item in a RecyclerView. It sets the name, loads the first preview image
 * through FirebaseStorageManager, and on a tap opens ActivityItem with the item's JSON attached. A
 * SingleClickListener handles the tap.
 */
package com.jalvivo.minecraft.modboss.holder;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalvivo.minecraft.modboss.R;
import com.jalvivo.minecraft.modboss.activity.ActivityItem;
import com.jalvivo.minecraft.modboss.json.SerializableJSONObject;
import com.jalvivo.minecraft.modboss.manager.FirebaseStorageManager;
import com.jalvivo.minecraft.modboss.model.JsonItemContent;
import com.jalvivo.minecraft.modboss.util.SingleClickListener;

public class ItemViewHolder extends RecyclerView.ViewHolder {
    private final TextView mName;
    private final LinearLayout mRootLayout;
    private final ImageView mPreview;

    public ItemViewHolder(View itemView) {
        super(itemView);
        mName = itemView.findViewById(R.id.tvName);
        mRootLayout = itemView.findViewById(R.id.rootLayout);
        mPreview = itemView.findViewById(R.id.ivPreview);
    }

    /**
     * When the item is null the method returns early, so the views keep whatever this holder
     * showed before.
     */
    public void setHolder(JsonItemContent item) {
        if (item == null) return;
        if (mName != null) {
            mName.setText(item.getName());
        }
        // getImageLink holds a comma-separated list, and only the first entry becomes the preview.
        // For example, "a.png,b.png" loads "a.png".
        FirebaseStorageManager.onLoadImageFromMaster(mPreview.getContext(), item.getImageLink().split(",")[0], mPreview);
        if (itemView != null && mRootLayout != null) {
            // The click listener is replaced on each bind, so the row opens the item bound most
            // recently rather than one left from an earlier recycled position.
            mRootLayout.setOnClickListener(new SingleClickListener() {
                @Override
                public void onSingleClick(View view) {
                    if (itemView.getContext() == null) return;

                    Intent intent = new Intent(itemView.getContext(), ActivityItem.class);
                    // The raw JSON object is wrapped in SerializableJSONObject so that it can be
                    // carried as an Intent extra under the ITEM_JSON key.
                    intent.putExtra(ActivityItem.ITEM_JSON, new SerializableJSONObject(item.getJsonObject()));
                    itemView.getContext().startActivity(intent);
                }
            });
        }
    }
}
