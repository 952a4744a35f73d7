/*
 * Stand-in for Play Billing's SkuDetails: the stand-in store knows each SKU's id, but no title or
 * price.
 */
package com.android.billingclient.api;

public class SkuDetails {
    private final String mSku;

    SkuDetails(String sku) {
        mSku = sku;
    }

    public String getSku() {
        return mSku;
    }

    public String getTitle() {
        return "";
    }

    public String getPrice() {
        return "";
    }
}
