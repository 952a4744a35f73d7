/*
 * Binds one subscription product card. isPurchased is computed once per bind and is true when this
 * product's subscription is active or SubscriptionManager reports a permanent activation. The card
 * shows the name, a fixed subdescription, the product's condition text and a per-month price line
 * from BillingManager. When not purchased, the preview, the text block and the root layout each
 * pass the product id to purchaseCallback. The terms link opens ActivityWebView, and the start
 * label turns grey once purchased.
 */
package com.jalvivo.minecraft.modboss.holder;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.jalvivo.minecraft.modboss.R;
import com.jalvivo.minecraft.modboss.activity.ActivityWebView;
import com.jalvivo.minecraft.modboss.callback.StringCallback;
import com.jalvivo.minecraft.modboss.manager.BillingManager;
import com.jalvivo.minecraft.modboss.manager.SubscriptionManager;
import com.jalvivo.minecraft.modboss.model.Product;
import com.jalvivo.minecraft.modboss.util.SingleClickListener;

public class ItemProductViewHolder extends RecyclerView.ViewHolder {
    // layout
    private final LinearLayout mRootLayout;
    private final ImageView mPreview;
    private final ConstraintLayout mTextLayout;
    private final TextView mTvStart;
    private final TextView mName;
    private final TextView mSubdescription;
    private final TextView mDiscount;
    private final TextView mCondition;
    private final TextView mTerms;

    public ItemProductViewHolder(View v) {
        super(v);
        mName = v.findViewById(R.id.tvName);
        mRootLayout = v.findViewById(R.id.rootLayout);
        mPreview = v.findViewById(R.id.ivPreview);
        mSubdescription = v.findViewById(R.id.tvSubdescription);
        mDiscount = v.findViewById(R.id.tvDiscount);
        mTvStart = v.findViewById(R.id.tvStart);
        mCondition = v.findViewById(R.id.tvCondition);
        mTextLayout = v.findViewById(R.id.textLayout);
        mTerms = v.findViewById(R.id.tvTerms);
    }

    public void setHolder(Product item, StringCallback purchaseCallback) {
        if (item == null) {
            return;
        }

        // For example, a product whose own subscription is inactive still counts as purchased when
        // isActivatedForever is true, which disables its purchase taps and greys its label.
        boolean isPurchased = SubscriptionManager.getInstance().isActive(item.getId()) || SubscriptionManager.getInstance().isActivatedForever();

        // init name
        if (mName != null) {
            mName.setText(item.getName());
        }

        // init condition text
        if (mSubdescription != null) {
            // Four fixed strings joined with " - " into one line, identical for every product.
            mSubdescription.setText(itemView.getContext().getString(R.string.paywall_point_1) + " - " +
                    itemView.getContext().getString(R.string.paywall_point_2) + " - " +
                    itemView.getContext().getString(R.string.paywall_point_3) + " - " +
                    itemView.getContext().getString(R.string.paywall_condition_2));
        }

        if (mDiscount != null) {
            mDiscount.setText(item.getCondition());
        }

        if (mCondition != null) {
            String price = BillingManager.getInstance().getPrice(item.getId());
            // An empty price hides the line; any other value is formatted into the
            // per-month-after-trial string.
            if (!price.isEmpty()) {
                mCondition.setText(itemView.getContext().getString(R.string.paywall_price_per_month_after_trial, price));
                mCondition.setVisibility(View.VISIBLE);
            } else {
                mCondition.setVisibility(View.GONE);
            }
        }

        // init preview
        if (mPreview != null) {
            mPreview.setImageResource(item.getImageId());
            // The preview listener is always attached, but it checks the isPurchased value
            // captured at bind time before calling purchaseCallback.
            mPreview.setOnClickListener(new SingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    if (!isPurchased) {
                        purchaseCallback.onCallback(item.getId());
                    }
                }
            });
        }

        // These two purchase listeners are attached only for products that are not purchased.
        if (!isPurchased) {
            // init text layout click listener
            if (mTextLayout != null) {
                mTextLayout.setOnClickListener(new SingleClickListener() {
                    @Override
                    public void onSingleClick(View v) {
                        purchaseCallback.onCallback(item.getId());
                    }
                });
            }

            // init ALL LAYOUT click listener
            if (itemView != null && mRootLayout != null) {
                mRootLayout.setOnClickListener(new SingleClickListener() {
                    @Override
                    public void onSingleClick(View v) {
                        purchaseCallback.onCallback(item.getId());
                    }
                });
            }
        }

        if (mTerms != null) {
            mTerms.setOnClickListener(view -> {
                Intent intent = new Intent(itemView.getContext(), ActivityWebView.class);
                // ActivityWebView receives the user agreement link under "EXTRA" and the flag
                // "BACK_ACTIVITY_LOADING" set to true.
                intent.putExtra("EXTRA", itemView.getContext().getString(R.string.settings_user_agreement_link));
                intent.putExtra("BACK_ACTIVITY_LOADING", true);
                itemView.getContext().startActivity(intent);
            });
        }

        if (mTvStart != null) {
            // Grey for purchased products, green otherwise, matching whether a tap can start a
            // purchase.
            if (isPurchased) {
                mTvStart.setTextColor(itemView.getContext().getColor(R.color.light_gray));
            } else {
                mTvStart.setTextColor(itemView.getContext().getColor(R.color.primary_green));
            }
        }
    }
}
