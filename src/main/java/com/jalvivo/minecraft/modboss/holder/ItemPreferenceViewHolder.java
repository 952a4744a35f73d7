/*
 * Binds a category that the user can mark as preferred: image, name, and a marker icon shown only
 * when preferred. A tap removes or adds the category's tag through ContentPreferenceManager, based
 * on the flag passed at bind time, and then calls the update callback. The holder never flips
 * mPreffered itself, so the marker changes only when the owner rebinds the row with new state.
 */
package com.jalvivo.minecraft.modboss.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.jalvivo.minecraft.modboss.R;
import com.jalvivo.minecraft.modboss.callback.VoidCallback;
import com.jalvivo.minecraft.modboss.manager.ContentPreferenceManager;
import com.jalvivo.minecraft.modboss.manager.FirebaseStorageManager;
import com.jalvivo.minecraft.modboss.model.JsonItemCategory;

public class ItemPreferenceViewHolder extends RecyclerView.ViewHolder {
    // layout
    private final ImageView mIcon;
    private final TextView mName;

    private final ConstraintLayout mRootLayout;
    private final ImageView mPrefIcon;

    // vars
    private boolean mPreffered;

    public ItemPreferenceViewHolder(View v) {
        super(v);
        mIcon = v.findViewById(R.id.ivIcon);
        mName = v.findViewById(R.id.tvName);
        mPrefIcon = v.findViewById(R.id.iconPreffered);
        mRootLayout = v.findViewById(R.id.rootLayout);
    }

    public void setHolder(JsonItemCategory item, boolean preffered, VoidCallback updateCallback) {
        if (item == null) {
            return;
        }

        // Stored in a field so the click lambda reads the state from the latest bind, not a value
        // fixed when the lambda was created.
        mPreffered = preffered;

        // init icon
        if (mIcon != null) {
            FirebaseStorageManager.onLoadImageFromLibrary(itemView.getContext(), item.getImageLink(), this.mIcon, true);
        }

        // init name
        if (mName != null) {
            mName.setText(item.getName());
        }

        // The marker is shown for preferred items and removed from the layout otherwise.
        if (mPreffered) {
            mPrefIcon.setVisibility(View.VISIBLE);
        } else {
            mPrefIcon.setVisibility(View.GONE);
        }

        // init click listener
        if (itemView != null && mRootLayout != null) {
            mRootLayout.setOnClickListener(view -> {
                if (itemView.getContext() == null) {
                    return;
                }

                // The flag from the latest bind chooses the action: true removes the tag and false
                // adds it, so a second tap before a rebind repeats the same action.
                if (mPreffered) {
                    ContentPreferenceManager.removePreference(item.getTag());
                } else {
                    ContentPreferenceManager.addPreference(item.getTag());
                }

                // The callback lets the owner refresh, which is how the new state reaches the
                // screen.
                if (updateCallback != null) {
                    updateCallback.onCallback();
                }
            });
        }
    }
}
