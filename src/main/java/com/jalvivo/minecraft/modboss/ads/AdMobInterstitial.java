/*
 * Loads and shows one interstitial ad at a time, keeping the ready ad in mInterstitialAd and using
 * isLoading so that no second load starts while one is running. onLoadAd preloads quietly.
 * onShowAd shows a ready ad, or falls back to forceLoadAd, which shows the ad as soon as it loads
 * or shows an error dialog if the load fails. When an ad starts showing, the reference is cleared,
 * a new preload begins, and the stored completion callback runs. Both load paths do nothing when
 * Config.REMOVE_ADS is set.
 */
package com.jalvivo.minecraft.modboss.ads;

import androidx.fragment.app.FragmentActivity;

import com.jalvivo.minecraft.modboss.App;
import com.jalvivo.minecraft.modboss.Config;
import com.jalvivo.minecraft.modboss.R;
import com.jalvivo.minecraft.modboss.callback.BooleanCallback;
import com.jalvivo.minecraft.modboss.callback.VoidCallback;
import com.jalvivo.minecraft.modboss.manager.NetworkManager;
import com.jalvivo.minecraft.modboss.util.DialogUtil;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

public final class AdMobInterstitial {
    private static final String TAG = "AdMobInterstitial";

    private static final String INTERSTITIAL_TEST_ID = "ca-app-pub-3940256099942544/1033173712";

    /**
     * Holds the loaded ad from load until it starts showing. Null means no ad is ready, and each
     * show needs a fresh load.
     */
    private InterstitialAd mInterstitialAd;
    /**
     * This is the completion callback run once a shown ad appears. Each onShowAd call replaces it,
     * so only the latest caller is notified.
     */
    private VoidCallback mCallback;

    private BooleanCallback mProgressCallback;

    /**
     * This is true from the moment a request is sent until either load callback fires.
     */
    boolean isLoading = false;

    public void onLoadAd() {
        if (Config.REMOVE_ADS) {
            return;
        }

        if (mInterstitialAd != null || isLoading) {
            // Interstitial ad is already loaded or loading.
            return;
        }

        if (!NetworkManager.isOnline(App.getContext())) {
            // No network connection.
            return;
        }

        // Call progress dialog
        if (mProgressCallback != null) {
            // The progress callback gets true when a load starts, and false once the load ends.
            mProgressCallback.onCallback(true);
        }
        isLoading = true;
        InterstitialAd.load(App.getContext(), Config.INTERSTITIAL_ID, AdMobManager.getRequest(), new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd interstitialAd) {
                mInterstitialAd = interstitialAd;
                // The post-show handling is attached at load time, so it applies whether the ad is
                // shown later by onShowAd or at once by forceLoadAd.
                mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdShowedFullScreenContent() {
                        super.onAdShowedFullScreenContent();
                        // The ad is cleared before onLoadAd is called because onLoadAd returns
                        // early while mInterstitialAd is non-null. In the other order, no next ad
                        // would be preloaded.
                        mInterstitialAd = null;
                        onLoadAd();
                        // This false comes after onLoadAd may have reported true for the new
                        // preload, so progress ends at false while that preload runs in the
                        // background.
                        if (mProgressCallback != null) {
                            mProgressCallback.onCallback(false);
                        }
                        if (mCallback != null) {
                            mCallback.onCallback();
                        }
                    }
                });
                // isLoading is reset here and in onAdFailedToLoad, and only after the ad is
                // stored, so the guard in the load paths sees a loaded ad or a running load
                // without a gap.
                isLoading = false;
                if (mProgressCallback != null) {
                    mProgressCallback.onCallback(false);
                }
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                mInterstitialAd = null;
                isLoading = false;
                if (mProgressCallback != null) {
                    mProgressCallback.onCallback(false);
                }
            }
        });
    }

    public void setProgressCallback(BooleanCallback progressCallback) {
        this.mProgressCallback = progressCallback;
    }

    public void onShowAd(FragmentActivity context) {
        // Clearing the callback stops this show from running a callback left behind by an earlier
        // caller.
        mCallback = null;
        // Without an activity that can show it, or with ads disabled, nothing is shown: an ad is
        // only preloaded for a later show.
        if (context == null || context.isFinishing() || Config.REMOVE_ADS) {
            onLoadAd();
            return;
        }
        if (mInterstitialAd != null) {
            mInterstitialAd.show(context);
        } else {
            // No ad is ready, so one is loaded and shown on arrival while the progress callback
            // reports the wait.
            forceLoadAd(context);
        }
    }

    public void onShowAd(FragmentActivity context, VoidCallback callback) {
        mCallback = callback;
        // Without an activity that can show it, or with ads disabled, nothing is shown: an ad is
        // only preloaded for a later show.
        if (context == null || context.isFinishing() || Config.REMOVE_ADS) {
            onLoadAd();
            return;
        }
        if (mInterstitialAd != null) {
            mInterstitialAd.show(context);
        } else {
            forceLoadAd(context);
        }
    }

    /**
     * The checks match onLoadAd, but a successful load is shown at once on the given activity and
     * a failed load shows an error dialog. If a load is already running or an ad is ready, this
     * returns without showing anything.
     */
    public void forceLoadAd(FragmentActivity context) {
        if (Config.REMOVE_ADS) {
            return;
        }

        if (mInterstitialAd != null || isLoading) {
            // Interstitial ad is already loaded or loading.
            return;
        }

        if (!NetworkManager.isOnline(App.getContext())) {
            // No network connection.
            return;
        }

        // Call progress dialog
        if (mProgressCallback != null) {
            mProgressCallback.onCallback(true);
        }

        isLoading = true;
        InterstitialAd.load(App.getContext(), Config.INTERSTITIAL_ID, AdMobManager.getRequest(), new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd interstitialAd) {
                mInterstitialAd = interstitialAd;
                mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdShowedFullScreenContent() {
                        super.onAdShowedFullScreenContent();
                        mInterstitialAd = null;
                        onLoadAd();
                        if (mProgressCallback != null) {
                            mProgressCallback.onCallback(false);
                        }
                        if (mCallback != null) {
                            mCallback.onCallback();
                        }
                    }
                });
                isLoading = false;
                // Unlike onLoadAd, this path does not report false at load time. Progress stays
                // true until onAdShowedFullScreenContent reports false.
                mInterstitialAd.show(context);
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                mInterstitialAd = null;
                isLoading = false;
                if (mProgressCallback != null) {
                    mProgressCallback.onCallback(false);
                }
                // Only a forced load shows this dialog; a failed preload passes silently.
                DialogUtil.showError(context, R.string.error_load_interstitial);
            }
        });
    }
}
