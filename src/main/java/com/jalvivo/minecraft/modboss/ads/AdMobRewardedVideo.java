/*
 * Loads a rewarded video on request and shows it as soon as it arrives. The outcome goes to a
 * RewardedCallback: onCallback when the reward is earned, and onFailure when loading or showing
 * fails, the video is dismissed without a reward, or a load is refused by isLoadingAllowed. That
 * check spaces loads using timestamps set in loadAd and in both load callbacks. mRewarded records
 * whether the current show earned the reward, and onAdDismissedFullScreenContent uses it to decide
 * whether to report failure.
 */
package com.jalvivo.minecraft.modboss.ads;

import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.jalvivo.minecraft.modboss.Config;
import com.jalvivo.minecraft.modboss.R;
import com.jalvivo.minecraft.modboss.callback.BooleanCallback;
import com.jalvivo.minecraft.modboss.callback.RewardedCallback;
import com.jalvivo.minecraft.modboss.util.DialogUtil;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

public class AdMobRewardedVideo {
    private static final String TAG = "AdMobRewardedVideo";

    private static final String VIDEO_REWARD_TEST_ID = "ca-app-pub-3940256099942544/5224354917";
    /**
     * This flag is reset to false at each load and set true only by the reward listener.
     */
    private boolean mRewarded = false;
    private BooleanCallback mCallbackProgress = null;

    public void setProgressCallback(BooleanCallback callbackProgress) {
        this.mCallbackProgress = callbackProgress;
    }

    /**
     * A value of 0 means no load has ever started.
     */
    long lastLoadingStart = 0;
    /**
     * A value of 0 means the latest load is still running, so only the 6-second rule can allow a
     * new one.
     */
    long lastLoadingFinish = 0;

    /**
     * Suppose a load started at t=0 and finished at t=2000. At t=2500 only 500 ms have passed
     * since the finish and 2500 ms since the start, so the load is refused. At t=3100, 1100 ms
     * have passed since the finish, so it is allowed. If a load never finishes, a new one is
     * allowed from t=6001.
     */
    boolean isLoadingAllowed() {
        if (lastLoadingStart == 0) {
            return true;
        }
        // Allow 1 second after the last loading finished
        if (lastLoadingFinish != 0 && System.currentTimeMillis() - lastLoadingFinish > 1000) {
            return true;
        }
        // Otherwise allow 6 seconds after the last loading started
        return System.currentTimeMillis() - lastLoadingStart > 6000;
    }

    public void loadAd(final AppCompatActivity activity,  final RewardedCallback callback) {
        if (!isLoadingAllowed()) {
            // It's too fast to load a new video.
            callback.onFailure();
            return;
        }

        mRewarded = false;
        lastLoadingStart = System.currentTimeMillis();
        // Clearing the finish time marks this load as running until one of the load callbacks
        // records its end.
        lastLoadingFinish = 0;
        if (mCallbackProgress != null) {
            mCallbackProgress.onCallback(true);
        }
        // The request is built directly, not through AdMobManager.getRequest, so it carries none
        // of those extras.
        final AdRequest adRequest = new AdRequest.Builder().build();
        RewardedAd.load(activity, Config.REWARDED_VIDEO_ID, adRequest, new RewardedAdLoadCallback() {
            @Override
            public void onAdLoaded(RewardedAd rewardedAd) {
                lastLoadingFinish = System.currentTimeMillis();
                if (mCallbackProgress != null) {
                    mCallbackProgress.onCallback(false);
                }
                if (rewardedAd != null) {
                    rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                            Log.d("TAG", "Error");
                            if (callback != null) {
                                callback.onFailure();
                            }
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {

                        }

                        @Override
                        public void onAdDismissedFullScreenContent() {
                            if (!mRewarded && activity != null && !activity.isFinishing()) {
                                DialogUtil.showError(activity, R.string.not_rewarded_video);
                            }
                            // onFailure runs only on a dismissal without a reward, so a rewarded
                            // user sees onCallback alone.
                            if (!mRewarded && callback != null) {
                                callback.onFailure();
                            }
                        }
                    });
                    // The ad is shown straight from onAdLoaded and is not kept, so each show needs
                    // a new loadAd call.
                    rewardedAd.show(activity, new OnUserEarnedRewardListener() {
                        @Override
                        public void onUserEarnedReward(RewardItem rewardItem) {
                            // The flag is set before dismissal, so onAdDismissedFullScreenContent
                            // skips both the error dialog and onFailure.
                            mRewarded = true;
                            if (callback != null) {
                                callback.onCallback();
                            }
                        }
                    });
                }
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                lastLoadingFinish = System.currentTimeMillis();
                if (mCallbackProgress != null) {
                    mCallbackProgress.onCallback(false);
                }
                // The dialog needs a live activity; onFailure below is sent either way.
                if (activity != null && !activity.isFinishing()) {
                    DialogUtil.showError(activity, R.string.error_load_ads);
                }
                if (callback != null) {
                    callback.onFailure();
                }
                super.onAdFailedToLoad(loadAdError);
            }
        });
    }
}
