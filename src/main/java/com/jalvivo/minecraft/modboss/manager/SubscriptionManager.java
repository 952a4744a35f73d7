package com.jalvivo.minecraft.modboss.manager;

import android.app.Activity;
import android.content.Intent;

import com.jalvivo.minecraft.modboss.Config;
import com.jalvivo.minecraft.modboss.R;
import com.jalvivo.minecraft.modboss.activity.ActivityPremium;
import com.jalvivo.minecraft.modboss.util.SnackbarToast;
import com.jalvivo.minecraft.modboss.util.StringUtil;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Manages user subscriptions, including limits and activation status.
 */
public class SubscriptionManager {

    private static SubscriptionManager instance;

    /**
     * Free card views, ad rewards left today and downloads left. The *Max fields are the daily
     * amounts they return to.
     */
    private int cardLimit = 5;
    private int cardAdLimit = 6;
    private int downloadLimit = 3;
    private int cardAdMax = 6;
    private int cardMax = 5;
    private int downloadMax = 3;

    private String CARD_LIMIT_KEY = "card_limit";
    private String CARD_AD_LIMIT_KEY = "card_ad_limit";
    private String LAST_DAY_LIMIT_KEY = "last_day_limit";
    private String DOWNLOAD_LIMIT_KEY = "download_limit";
    private String ACTIVATED_FOREVER_KEY = "activated_forever";
    private String ACTIVATED_SUBSCRIPTIONS_KEY = "activated_subs";

    private boolean mActivatedForever;
    private ArrayList<String> mActiveSubs;

    private SubscriptionManager() {
        init();
    }

    /**
     * Retrieves the singleton instance of the SubscriptionManager.
     *
     * @return The SubscriptionManager instance.
     */
    public static SubscriptionManager getInstance() {
        // Limits are read from preferences only once, when the instance is created.
        if (instance == null) {
            instance = new SubscriptionManager();
        }
        return instance;
    }

    /**
     * Updates the card watch limit when a card is watched.
     *
     * @param activity The current activity.
     */
    public void watch(Activity activity) {
        // Counters change only while no subscription is active and ads are not removed by config.
        if (!isSubscriptionActivated() && !Config.REMOVE_ADS) {
            if (cardLimit > 0) {
                cardLimit--;
            }
            // The count is stored even when it was already 0, and checkLimits may then show the
            // limit or warning snackbar.
            SharedPreferencesManager.getInstance().putInt(CARD_LIMIT_KEY, cardLimit);
            checkLimits(activity);
        }
    }

    /**
     * Updates the download limit when a download is initiated.
     */
    public void download() {
        if (!isSubscriptionActivated() && !Config.REMOVE_ADS) {
            if (downloadLimit > 0) {
                downloadLimit--;
            }
            SharedPreferencesManager.getInstance().putInt(DOWNLOAD_LIMIT_KEY, downloadLimit);
        }
    }

    /**
     * Checks if free card watching is allowed.
     *
     * @return true if allowed, false otherwise.
     */
    public boolean allowFreeWatch() {
        return isSubscriptionActivated() || Config.REMOVE_ADS || cardLimit > 0;
    }

    /**
     * Checks if watching a card with an ad is allowed.
     *
     * @param activity The current activity.
     * @return true if allowed, false otherwise.
     */
    public boolean allowAdWatch(Activity activity) {
        if (!isSubscriptionActivated() && !Config.REMOVE_ADS) {
            // May show a snackbar and save limits before the remaining ad rewards are checked.
            checkLimits(activity);
            return cardAdLimit > 0;
        }
        return true;
    }

    /**
     * Checks if downloading is allowed.
     *
     * @return true if allowed, false otherwise.
     */
    public boolean allowDownload() {
        return isSubscriptionActivated() || Config.REMOVE_ADS || downloadLimit > 0;
    }

    /**
     * Rewards the user by updating limits after watching an ad.
     */
    public void rewardAdWatch() {
        if (!isSubscriptionActivated() && !Config.REMOVE_ADS) {
            if (cardAdLimit > 0) {
                cardAdLimit--;
            }
            // One ad reward refills the free cards to cardMax and uses up one of the cardAdMax
            // rewards for the day.
            cardLimit = cardMax;
            saveLimits();
        }
    }

    /**
     * Rewards the user by resetting download limits after an ad.
     */
    public void rewardAdDownload() {
        // Runs whatever the subscription state; downloads go back to downloadMax.
        downloadLimit = downloadMax;
        SharedPreferencesManager.getInstance().putInt(DOWNLOAD_LIMIT_KEY, downloadLimit);
    }

    /**
     * Initializes the SubscriptionManager by reading preferences and setting up limits.
     */
    public void init() {
        mActivatedForever = SharedPreferencesManager.getInstance().getBoolean(ACTIVATED_FOREVER_KEY, false);
        String subsString = SharedPreferencesManager.getInstance().getString(ACTIVATED_SUBSCRIPTIONS_KEY, "");
        if (!subsString.isEmpty()) {
            mActiveSubs = StringUtil.stringToList(subsString);
        } else {
            mActiveSubs = new ArrayList<>();
        }
        int lastDay = SharedPreferencesManager.getInstance().getInt(LAST_DAY_LIMIT_KEY, -1);
        // On first run today's day of month is stored. lastDay stays -1 here, so the else branch
        // starts all counters at their maximums.
        if (lastDay == -1) {
            SharedPreferencesManager.getInstance().putInt(LAST_DAY_LIMIT_KEY, Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
        }
        // Stored counters are restored only when the saved day of month equals today's, e.g. saved
        // 14 and today 14. Any other value resets them in memory; they are written back on the
        // next change.
        if (lastDay == Calendar.getInstance().get(Calendar.DAY_OF_MONTH)) {
            cardAdLimit = SharedPreferencesManager.getInstance().getInt(CARD_AD_LIMIT_KEY, cardAdMax);
            cardLimit = SharedPreferencesManager.getInstance().getInt(CARD_LIMIT_KEY, cardMax);
            downloadLimit = SharedPreferencesManager.getInstance().getInt(DOWNLOAD_LIMIT_KEY, downloadMax);
        } else {
            cardAdLimit = cardAdMax;
            cardLimit = cardMax;
            downloadLimit = downloadMax;
        }
    }

    /**
     * Checks if a specific subscription ID is active.
     *
     * @param sub_id The subscription ID to check.
     * @return true if the subscription is active, false otherwise.
     */
    public boolean isActive(String sub_id) {
        // The one-time product also counts as active through the forever flag.
        if (sub_id.equals("deluxe_access_onetime") && mActivatedForever) {
            return true;
        }
        for (String sub : mActiveSubs) {
            if (sub.contains(sub_id)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Determines if any subscription (forever or active) is activated.
     *
     * @return true if activated, false otherwise.
     */
    public boolean isSubscriptionActivated() {
        return mActivatedForever || mActiveSubs.size() > 0;
    }

    /**
     * Checks current limits and displays alerts if nearing or exceeding limits.
     *
     * @param activity The current activity.
     */
    public void checkLimits(Activity activity) {
        if (!isSubscriptionActivated() && !Config.REMOVE_ADS) {
            // Shown only when both the free cards and the ad rewards are used up.
            if (cardAdLimit <= 0 && cardLimit <= 0) {
                SnackbarToast.showCustom(activity, R.string.snackbar_limit, SnackbarToast.SnackbarAnim.crown, () -> activity.startActivity(new Intent(activity, ActivityPremium.class)));
                saveLimits();
            }
            // Integer division: with cardAdMax 6 and cardMax 5, warning 1 shows at 2 ad rewards
            // left and warning 2 at 4, each only while exactly 4 free cards remain.
            if (cardAdLimit == cardAdMax / 3 && cardLimit == cardMax - 1) {
                SnackbarToast.showCustom(activity, R.string.snackbar_warning_1, SnackbarToast.SnackbarAnim.crown, () -> activity.startActivity(new Intent(activity, ActivityPremium.class)));
            }
            if (cardAdLimit == cardAdMax * 2 / 3 && cardLimit == cardMax - 1) {
                SnackbarToast.showCustom(activity, R.string.snackbar_warning_2, SnackbarToast.SnackbarAnim.crown, () -> activity.startActivity(new Intent(activity, ActivityPremium.class)));
            }
        }
    }

    /**
     * Saves the ad card limit and the current day to preferences.
     */
    public void saveLimits() {
        SharedPreferencesManager.getInstance().putInt(CARD_AD_LIMIT_KEY, cardAdLimit);
        SharedPreferencesManager.getInstance().putInt(LAST_DAY_LIMIT_KEY, Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
    }

    /**
     * Calculates the total number of remaining allowed card views.
     *
     * @return The total number of remaining card views.
     */
    public int getCardsCount() {
        // Each remaining ad reward is worth cardMax views, e.g. 6 * 5 + 5 = 35 at the start of a
        // day.
        return cardAdLimit * cardMax + cardLimit;
    }

    /**
     * Activates a specific subscription by ID and updates preferences.
     *
     * @param id The subscription ID.
     */
    public void activateSubscription(String id) {
        mActiveSubs.add(id);
        SharedPreferencesManager.getInstance().putString(ACTIVATED_SUBSCRIPTIONS_KEY, StringUtil.listToString(mActiveSubs));
    }

    /**
     * Activates permanent subscription access and updates preferences.
     */
    public void activateForever() {
        mActivatedForever = true;
        SharedPreferencesManager.getInstance().putBoolean(ACTIVATED_FOREVER_KEY, true);
    }

    /**
     * Updates the list of active subscriptions and saves to preferences.
     *
     * @param purchases List of active subscription IDs.
     */
    public void updateSubscriptions(ArrayList<String> purchases) {
        // The caller's list becomes the active list itself. Any non-empty list turns
        // isSubscriptionActivated() on.
        mActiveSubs = purchases;
        SharedPreferencesManager.getInstance().putString(ACTIVATED_SUBSCRIPTIONS_KEY, StringUtil.listToString(purchases));
    }

    /**
     * Checks if permanent access is activated while subscriptions are also active.
     *
     * @return true if both permanent access and a subscription are active, false otherwise.
     */
    public boolean doubleSubsWarning() {
        return mActivatedForever && mActiveSubs.size() > 0;
    }

    /**
     * Checks if permanent subscription access is activated.
     *
     * @return true if permanent access is activated, false otherwise.
     */
    public boolean isActivatedForever() {
        return mActivatedForever;
    }
}
