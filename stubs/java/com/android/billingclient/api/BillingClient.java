/*
 * Stand-in for Play Billing's BillingClient (com.android.billingclient:billing; the served client
 * needs the Play Store's service, which no machine here has). It answers unpaid: the store holds
 * no purchases, SKU details come without a price, and a purchase flow ends USER_CANCELED.
 * PURCHASES is the store's list of this user's purchases. It is package-private and nothing in
 * the app fills it; only a test in this package can add a purchase, and then queries answer it
 * and a flow for its SKU answers OK with it.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BillingClient {
    static final List<Purchase> PURCHASES = Collections.synchronizedList(new ArrayList<>());

    public @interface BillingResponseCode {
        int OK = 0;
        int USER_CANCELED = 1;
        int DEVELOPER_ERROR = 5;
    }

    public @interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    private final Handler mMain = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener mListener;

    private BillingClient(PurchasesUpdatedListener listener) {
        mListener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        private PurchasesUpdatedListener mListener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            mListener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(mListener);
        }
    }

    public void startConnection(BillingClientStateListener listener) {
        mMain.post(() -> listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK)));
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
        List<SkuDetails> details = new ArrayList<>();
        // One entry per asked id; the stand-in store has no prices.
        for (String sku : params.getSkusList()) {
            details.add(new SkuDetails(sku));
        }
        mMain.post(() -> listener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK), details));
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        return new Purchase.PurchasesResult(purchasesOfType(skuType));
    }

    public void queryPurchasesAsync(String skuType, PurchasesResponseListener listener) {
        List<Purchase> purchases = purchasesOfType(skuType);
        mMain.post(() -> listener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK), purchases));
    }

    private static List<Purchase> purchasesOfType(String skuType) {
        List<Purchase> result = new ArrayList<>();
        synchronized (PURCHASES) {
            for (Purchase purchase : PURCHASES) {
                if (purchase.mSkuType.equals(skuType)) result.add(purchase);
            }
        }
        return result;
    }

    /**
     * The flow's answer goes to the builder's listener on the main thread.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        String sku = params.getSkuDetails().getSku();
        List<Purchase> bought = new ArrayList<>();
        synchronized (PURCHASES) {
            for (Purchase purchase : PURCHASES) {
                if (purchase.getSkus().contains(sku)) bought.add(purchase);
            }
        }
        BillingResult answer = new BillingResult(bought.isEmpty() ? BillingResponseCode.USER_CANCELED : BillingResponseCode.OK);
        mMain.post(() -> mListener.onPurchasesUpdated(answer, bought.isEmpty() ? null : bought));
        return new BillingResult(BillingResponseCode.OK);
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
        synchronized (PURCHASES) {
            for (Purchase purchase : PURCHASES) {
                if (purchase.getPurchaseToken().equals(params.getPurchaseToken())) purchase.mAcknowledged = true;
            }
        }
        mMain.post(() -> listener.onAcknowledgePurchaseResponse(new BillingResult(BillingResponseCode.OK)));
    }

    /**
     * A consumed purchase leaves the store.
     */
    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
        synchronized (PURCHASES) {
            PURCHASES.removeIf(purchase -> purchase.getPurchaseToken().equals(params.getPurchaseToken()));
        }
        mMain.post(() -> listener.onConsumeResponse(new BillingResult(BillingResponseCode.OK), params.getPurchaseToken()));
    }
}
