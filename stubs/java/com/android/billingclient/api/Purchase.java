/*
 * Stand-in for Play Billing's Purchase: one purchase of one SKU held by the stand-in store
 * (BillingClient.PURCHASES).
 */
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Purchase {
    public @interface PurchaseState {
        int PURCHASED = 1;
    }

    final String mSkuType;
    private final String mSku;
    private final int mPurchaseState;
    volatile boolean mAcknowledged;

    Purchase(String sku, String skuType, int purchaseState) {
        mSku = sku;
        mSkuType = skuType;
        mPurchaseState = purchaseState;
    }

    public int getPurchaseState() {
        return mPurchaseState;
    }

    public ArrayList<String> getSkus() {
        return new ArrayList<>(Collections.singletonList(mSku));
    }

    public boolean isAcknowledged() {
        return mAcknowledged;
    }

    /**
     * Made here from type and SKU, so purchases of one SKU share a token; the library's tokens are
     * opaque, one per purchase.
     */
    public String getPurchaseToken() {
        return mSkuType + ":" + mSku;
    }

    public static class PurchasesResult {
        private final List<Purchase> mPurchases;

        PurchasesResult(List<Purchase> purchases) {
            mPurchases = purchases;
        }

        public List<Purchase> getPurchasesList() {
            return mPurchases;
        }
    }
}
