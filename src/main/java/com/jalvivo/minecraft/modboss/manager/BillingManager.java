/*
 * Wraps the billing client library for one-time products and subscriptions. Construction builds
 * the client and starts a connection. When setup finishes, it loads details for both SKU kinds
 * into mSkuDetailsMap and checks existing subscriptions and in-app purchases. Purchased items are
 * routed by their first SKU. Subscription SKUs are acknowledged and activated through
 * SubscriptionManager. Other SKUs are consumed and trigger activateForever. Both paths set
 * Config.REMOVE_ADS. queryPurchase, getPrice and getSkuDetails read the map, so they find nothing
 * until the asynchronous detail queries have filled it.
 */
package com.jalvivo.minecraft.modboss.manager;

import android.app.Activity;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.jalvivo.minecraft.modboss.App;
import com.jalvivo.minecraft.modboss.Config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BillingManager {
    private static final String TAG = "BillingManager";

    private static BillingManager instance;
    private PurchasesUpdatedListener mPurchaseListener;
    private BillingClient mBillingClient;
    /**
     * Maps a SKU id to its details and is filled by both detail queries. In-app and subscription
     * entries share this one map, so a single lookup serves either kind.
     */
    private Map<String, SkuDetails> mSkuDetailsMap = new HashMap<>();
    /**
     * Shared callback for subscription acknowledgements. It only logs the OK and DEVELOPER_ERROR
     * results.
     */
    AcknowledgePurchaseResponseListener ackListener = billingResult -> {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            Log.d(TAG, "onConsumeResponse()");
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.DEVELOPER_ERROR) {
            Log.d(TAG, "onDeveloperError()");
        }
    };

    /**
     * A lazy singleton without locking. Creating the instance also builds the client and starts
     * the connection.
     */
    public static BillingManager getInstance() {
        if (instance == null) instance = new BillingManager();
        return instance;
    }

    public BillingManager() {
        initBilling();
        connectBilling();
    }

    private void initBilling() {
        Log.d(TAG, "initBilling()");
        // Each purchase update goes through handlePurchases first. It is then passed on to the
        // listener most recently stored by queryPurchase, if one exists.
        mBillingClient = BillingClient.newBuilder(App.getContext())
                .setListener((billingResult, purchases) -> {
                    Log.d(TAG, "onPurchasesUpdated()");
                    handlePurchases(billingResult, purchases);
                    if (mPurchaseListener != null)
                        mPurchaseListener.onPurchasesUpdated(billingResult, purchases);
                })
                .enablePendingPurchases()
                .build();
    }

    private void connectBilling() {
        Log.d(TAG, "connectBilling()");
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                Log.d(TAG, "onBillingSetupFinished()");

                // The two detail queries run asynchronously. querySubscriptions uses the
                // synchronous queryPurchases, so it can run before any details arrive.
                queryProductsSkuDetails();
                querySubsSkuDetails();
                querySubscriptions();
                queryPurchases();
            }

            @Override
            public void onBillingServiceDisconnected() {
                Log.d(TAG, "onBillingServiceDisconnected()");
            }
        });
    }

    /**
     * Stores the caller's listener for the next purchase update even when nothing is launched. The
     * purchase screen opens only if productId is already in mSkuDetailsMap. An id that is unknown
     * or not yet loaded returns silently with no callback.
     */
    public void queryPurchase(Activity activity, PurchasesUpdatedListener purchaseListener, String productId) {
        Log.d(TAG, "launchPurchase()");
        try {
            this.mPurchaseListener = purchaseListener;
        } catch (Exception ex) {
            Log.d(TAG, "Activity or Fragment not implement PurchasesUpdatedListener.");
        }
        if (mSkuDetailsMap.containsKey(productId)) {
            BillingFlowParams billingFlowParams = BillingFlowParams
                    .newBuilder()
                    .setSkuDetails(mSkuDetailsMap.get(productId))
                    .build();
            mBillingClient.launchBillingFlow(activity, billingFlowParams);
        }
    }

    /**
     * Returns the formatted price from the cached details, or an empty string while the SKU is not
     * loaded.
     */
    public String getPrice(String purchase) {
        if (mSkuDetailsMap.containsKey(purchase)) {
            return mSkuDetailsMap.get(purchase).getPrice();
        }
        return new String();
    }

    /**
     * Only PURCHASED entries are handled, so pending purchases are skipped. The first SKU of each
     * purchase decides the route. A SKU in the subscription list goes to handleSubscription, and
     * any other SKU goes to handlePurchase.
     */
    private void handlePurchases(BillingResult billingResult, List<Purchase> purchases) {
        Log.d(TAG, "handlePurchase()");
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (Purchase purchase : purchases) {
                if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
                    continue;
                }

                if (PurchaseManager.getSubscriptionsSkuList().contains(purchase.getSkus().get(0))) {
                    handleSubscription(purchase);
                } else {
                    handlePurchase(purchase);
                }
            }
        }
    }

    public static void onRemoveAds() {
        Config.REMOVE_ADS = true;
    }

    /**
     * Subscriptions are acknowledged rather than consumed, so the user keeps owning them.
     * Purchases already acknowledged get no second call.
     */
    void consumeSubscription(Purchase purchase) {
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            if (!purchase.isAcknowledged()) {
                AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();
                mBillingClient.acknowledgePurchase(acknowledgePurchaseParams, ackListener);
            }
        }
    }


    /**
     * Requests SUBS details for PurchaseManager's subscription SKU list. On an OK result with a
     * list, each entry is merged into the shared map by its SKU id.
     */
    private void querySubsSkuDetails() {
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder()
                .setSkusList(PurchaseManager.getSubscriptionsSkuList())
                .setType(BillingClient.SkuType.SUBS);

        mBillingClient.querySkuDetailsAsync(params.build(), (billingResult, skuDetailsList) -> {
            Log.d(TAG, "querySkuDetails() billingResult.getResponseCode: " + billingResult.getResponseCode());
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && skuDetailsList != null) {
                for (SkuDetails skuDetails : skuDetailsList) {
                    mSkuDetailsMap.put(skuDetails.getSku(), skuDetails);
                    Log.d(TAG, "querySkuDetails: " + skuDetails.getTitle());
                }
            }
        });
    }

    /**
     * Works like querySubsSkuDetails, but for PurchaseManager's in-app list with SkuType.INAPP.
     */
    private void queryProductsSkuDetails() {
        Log.d(TAG, "querySkuDetails()");
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder()
                .setSkusList(PurchaseManager.getInAppSkuList())
                .setType(BillingClient.SkuType.INAPP);

        mBillingClient.querySkuDetailsAsync(params.build(), (billingResult, skuDetailsList) -> {
            Log.d(TAG, "querySkuDetails() billingResult.getResponseCode: " + billingResult.getResponseCode());
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && skuDetailsList != null) {
                for (SkuDetails skuDetails : skuDetailsList) {
                    mSkuDetailsMap.put(skuDetails.getSku(), skuDetails);
                    Log.d(TAG, "querySkuDetails: " + skuDetails.getTitle());
                }
            }
        });
    }

    /**
     * Reads subscription purchases synchronously and activates each PURCHASED one. Every SKU those
     * purchases hold is collected and passed to SubscriptionManager.updateSubscriptions. If the
     * list is null or has no PURCHASED entries, an empty SKU list is passed. The returned list is
     * the raw, unfiltered purchase list.
     */
    public List<Purchase> querySubscriptions() {
        ArrayList<String> skus = new ArrayList<>();
        Purchase.PurchasesResult purchasesResult = mBillingClient.queryPurchases(BillingClient.SkuType.SUBS);
        List<Purchase> purchases = purchasesResult.getPurchasesList();
        if (purchases != null) {
            for (Purchase purchase : purchases) {
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    handleSubscription(purchase);
                    for (String sku : purchase.getSkus()) {
                        skus.add(sku);
                    }
                }
            }
        }
        SubscriptionManager.getInstance().updateSubscriptions(skus);
        return purchasesResult.getPurchasesList();
    }

    void handleSubscription(Purchase purchase) {
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            consumeSubscription(purchase);
            // The SKU list is passed in its toString form. For example, a purchase holding only
            // SKU "x" passes "[x]".
            SubscriptionManager.getInstance().activateSubscription(purchase.getSkus().toString());
            onRemoveAds();
        }
    }


    /**
     * Returns null when the id has not been loaded into the map.
     */
    public SkuDetails getSkuDetails(String productID) {
        Log.d(TAG, "getSkuDetail() productId: " + productID);
        if (mSkuDetailsMap.containsKey(productID)) {
            return mSkuDetailsMap.get(productID);
        }
        return null;
    }

    /**
     * At startup, only purchased in-app items that are not yet acknowledged are handled. Each of
     * them is consumed and unlocks the forever tier.
     */
    private void queryPurchases() {
        Log.d(TAG, "queryPurchases()");
        mBillingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                for (Purchase purchase : list) {
                    if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                        if (!purchase.isAcknowledged()) {
                            handlePurchase(purchase);
                        }
                    }
                }
            }
        });
    }

    /**
     * activateForever and onRemoveAds run right after consumeAsync starts, without waiting for the
     * consume result.
     */
    void handlePurchase(Purchase purchase) {
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            consumePurchase(purchase);
            SubscriptionManager.getInstance().activateForever();
            onRemoveAds();
        }
    }

    /**
     * One-time items are consumed, which also acknowledges them with the library. The listener
     * only logs OK and DEVELOPER_ERROR outcomes.
     */
    private void consumePurchase(Purchase purchase) {
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            if (!purchase.isAcknowledged()) {
                ConsumeParams consumeParams = ConsumeParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();

                ConsumeResponseListener listener = (billingResult, s) -> {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        Log.d(TAG, "onConsumeResponse()");
                    } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.DEVELOPER_ERROR) {
                        Log.d(TAG, "onDeveloperError()");
                    }
                };
                mBillingClient.consumeAsync(consumeParams, listener);
            }
        }
    }

}
