/*
 * Binds one compilation row: the name in white, or in yellow with a crown icon when the
 * compilation is not available, and a horizontal strip of sample content. Both the root layout and
 * the overlay click layout route taps to handleClick. handleClick reads the item and paywall
 * callback that the latest setHolder stored in fields. Available compilations open ActivityGallery
 * with the compilation key and name, while locked ones invoke the paywall callback.
 */
package com.jalvivo.minecraft.modboss.holder;

import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalvivo.minecraft.modboss.R;
import com.jalvivo.minecraft.modboss.activity.ActivityGallery;
import com.jalvivo.minecraft.modboss.adapter.AdapterItemCompilation;
import com.jalvivo.minecraft.modboss.callback.VoidCallback;
import com.jalvivo.minecraft.modboss.manager.SessionManager;
import com.jalvivo.minecraft.modboss.model.JsonItemContent;
import com.jalvivo.minecraft.modboss.util.SingleClickListener;
import com.jalvivo.minecraft.modboss.util.compilation.Compilation;

import java.util.ArrayList;

public class ItemCompilationViewHolder extends RecyclerView.ViewHolder {
    // layout
    private final TextView mName;
    private final ImageView mCrown;

    private final RecyclerView mSampleView;
    private final ConstraintLayout mRootLayout;
    private FrameLayout mLayoutClick;

    // adapter
    private AdapterItemCompilation mAdapter; // adapter for image list

    // vars
    Compilation mItem;
    /**
     * Set on each bind so that handleClick acts on the compilation currently shown, even after the
     * holder is recycled.
     */
    VoidCallback mPaywallCallback;

    public ItemCompilationViewHolder(View v) {
        super(v);
        mName = v.findViewById(R.id.tvName);
        mRootLayout = v.findViewById(R.id.rootLayout);
        mSampleView = v.findViewById(R.id.rvSampleCompilation);
        mLayoutClick = v.findViewById(R.id.layoutClick);
        mCrown = v.findViewById(R.id.ivCrown);
    }

    /**
     * A null item returns before anything is stored, so mItem and the listeners from the previous
     * bind stay in place.
     */
    public void setHolder(Compilation item, ArrayList<JsonItemContent> sampleContent, VoidCallback paywallCallback) {
        if (item == null) {
            return;
        }

        // init var
        mItem = item;
        mPaywallCallback = paywallCallback;

        // init name
        if (mName != null && mCrown != null) {
            mName.setText(item.getName());
            // Availability sets both the text colour and the crown: available gives white with no
            // crown, locked gives yellow with the crown visible.
            if (item.isAvailable()) {
                mName.setTextColor(itemView.getContext().getColor(R.color.white));
                mCrown.setVisibility(View.GONE);
            } else {
                mName.setTextColor(itemView.getContext().getColor(R.color.icon_yellow));
                mCrown.setVisibility(View.VISIBLE);
            }
        }

        // init click listener
        if (itemView != null && mRootLayout != null) {
            mRootLayout.setOnClickListener(new SingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    handleClick();
                }
            });
        }

        // init adapter
        mAdapter = new AdapterItemCompilation(item.isAvailable());

        // init rv with image list
        if ((mSampleView != null) && (mAdapter != null)) {
            // init list
            mAdapter.setItemList(sampleContent);

            // A new adapter with the item's availability flag is built on every bind, so a
            // recycled row never shows the previous compilation's samples.
            mSampleView.setAdapter(mAdapter);

            // layout manager
            LinearLayoutManager layoutManager = new LinearLayoutManager(itemView.getContext(), LinearLayoutManager.HORIZONTAL, false);
            mSampleView.setLayoutManager(layoutManager);
        }

        if (mLayoutClick != null) {
            // The overlay click layout shares handleClick with the root layout, so a tap on either
            // area has the same effect.
            mLayoutClick.setOnClickListener(view -> handleClick());
        }
    }

    /**
     * Does nothing when no item has been bound yet.
     */
    void handleClick() {
        if (mItem == null) {
            return;
        }

        if (mItem.isAvailable()) {
            if (itemView.getContext() == null) {
                return;
            }

            // Only available compilations increment the compilations counter; taps that reach the
            // paywall are not counted.
            SessionManager.getInstance().incCompilations();

            Intent intent = new Intent(itemView.getContext(), ActivityGallery.class);

            // put extras
            intent.putExtra(ActivityGallery.GALLERY_KEY, mItem.getKey());
            intent.putExtra(ActivityGallery.GALLERY_TITLE, mItem.getName());

            // start activity
            itemView.getContext().startActivity(intent);
        } else if (mPaywallCallback != null) {
            // With no paywall callback, a tap on a locked compilation does nothing.
            mPaywallCallback.onCallback();
        }
    }
}
