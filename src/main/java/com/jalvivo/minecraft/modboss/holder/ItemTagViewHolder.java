/*
 * Shows one tag string in a single text view.
 */
package com.jalvivo.minecraft.modboss.holder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalvivo.minecraft.modboss.R;

public class ItemTagViewHolder extends RecyclerView.ViewHolder {
    // layout
    private final TextView mText;

    public ItemTagViewHolder(View v) {
        super(v);
        mText = v.findViewById(R.id.tvText);
    }

    public void setHolder(String tag) {
        // Does nothing when the layout has no tvText view.
        if (mText != null) {
            mText.setText(tag);
        }
    }
}
