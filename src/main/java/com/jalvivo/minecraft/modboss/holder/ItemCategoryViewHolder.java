/*
 * Binds one category row: its image is loaded through FirebaseStorageManager and its name is
 * shown. A tap counts a search in SessionManager and opens ActivityGallery, passing the category's
 * tag and name as extras.
 */
package com.jalvivo.minecraft.modboss.holder;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.jalvivo.minecraft.modboss.R;
import com.jalvivo.minecraft.modboss.activity.ActivityGallery;
import com.jalvivo.minecraft.modboss.manager.FirebaseStorageManager;
import com.jalvivo.minecraft.modboss.manager.SessionManager;
import com.jalvivo.minecraft.modboss.model.JsonItemCategory;
import com.jalvivo.minecraft.modboss.util.SingleClickListener;

public class ItemCategoryViewHolder extends RecyclerView.ViewHolder {
    // layout
    private final ImageView mIcon;
    private final TextView mName;

    private final ConstraintLayout mRootLayout;

    public ItemCategoryViewHolder(View v) {
        super(v);
        mIcon = v.findViewById(R.id.ivIcon);
        mName = v.findViewById(R.id.tvName);
        mRootLayout = v.findViewById(R.id.rootLayout);
    }

    /**
     * A null item leaves whatever the previous bind displayed; each real bind installs a new
     * listener that captures this item.
     */
    public void setHolder(JsonItemCategory item) {
        if (item == null) {
            return;
        }

        // init icon
        if (mIcon != null) {
            FirebaseStorageManager.onLoadImageFromLibrary(itemView.getContext(), item.getImageLink(), this.mIcon, false);
        }

        // init name
        if (mName != null) {
            mName.setText(item.getName());
        }

        // init click listener
        if (itemView != null && mRootLayout != null) {
            mRootLayout.setOnClickListener(new SingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    // The context is checked before counting, so a missing context neither counts
                    // a search nor starts anything.
                    if (itemView.getContext() == null) {
                        return;
                    }

                    // The search counter is bumped before the gallery is launched, so every
                    // accepted tap counts once.
                    SessionManager.getInstance().incSearch();

                    Intent intent = new Intent(itemView.getContext(), ActivityGallery.class);

                    // put extras
                    intent.putExtra(ActivityGallery.GALLERY_TAG, item.getTag());
                    // ActivityGallery receives the category tag under GALLERY_TAG and the display
                    // name under GALLERY_TITLE.
                    intent.putExtra(ActivityGallery.GALLERY_TITLE, item.getName());

                    // start activity
                    itemView.getContext().startActivity(intent);
                }
            });
        }
    }
}
