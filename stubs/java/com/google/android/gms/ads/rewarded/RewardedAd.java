/*
 * Stand-in for the Google Mobile Ads SDK's RewardedAd: every load succeeds on the main thread;
 * show() reports the ad shown, grants its reward, then reports it dismissed.
 */
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

public class RewardedAd {
    private FullScreenContentCallback mCallback;

    public static void load(Context context, String adUnitId, AdRequest request, RewardedAdLoadCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onAdLoaded(new RewardedAd()));
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        mCallback = callback;
    }

    public void show(Activity activity, OnUserEarnedRewardListener rewardListener) {
        FullScreenContentCallback callback = mCallback;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (callback != null) callback.onAdShowedFullScreenContent();
            rewardListener.onUserEarnedReward(new RewardItem());
            if (callback != null) callback.onAdDismissedFullScreenContent();
        });
    }
}
