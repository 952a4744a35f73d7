/*
 * Binds one category row in a RecyclerView. The label shows the category name, with " +N" added
 * when BadgeManager holds a nonzero count for that category. The row and, in reset mode, the close
 * icon both run the same select callback.
 */
package com.jalvivo.minecraft.modboss.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalvivo.minecraft.modboss.R;
import com.jalvivo.minecraft.modboss.callback.VoidCallback;
import com.jalvivo.minecraft.modboss.manager.BadgeManager;

public class ItemTypeViewHolder extends RecyclerView.ViewHolder {
    private final TextView mCategory;
    private final LinearLayout mRootLayout;
    private final ImageView mClose;


    public ItemTypeViewHolder(View itemView) {
        super(itemView);
        mCategory = itemView.findViewById(R.id.tvCategory);
        mRootLayout = itemView.findViewById(R.id.rootLayout);
        mClose = itemView.findViewById(R.id.ivClose);
    }

    /**
     * Each view is null-checked, so the method still works if the layout lacks any of the three
     * ids. Example: a stored count of 3 for "mods" shows "mods +3", while a count of 0 shows just
     * "mods".
     */
    public void setHolder(String category, boolean isReset, VoidCallback select) {
        if (mCategory != null) {
            if (BadgeManager.getInstance().getCategoryCount(category) == 0) {
                mCategory.setText(category);
            } else {
                mCategory.setText(category + " +" + BadgeManager.getInstance().getCategoryCount(category));
            }
        }
        if (mRootLayout != null && mClose != null) {
            mRootLayout.setOnClickListener(v -> {
                if (select != null) select.onCallback();
            });
            // The icon is hidden on every bind so that a recycled holder left in reset mode does
            // not keep a visible close icon. The next block shows it again when isReset is true.
            mClose.setVisibility(View.GONE);
        }

        if (mClose != null && isReset) {
            mClose.setOnClickListener(v -> {
                if (select != null) select.onCallback();
            });
            mClose.setVisibility(View.VISIBLE);
        }
    }
}
