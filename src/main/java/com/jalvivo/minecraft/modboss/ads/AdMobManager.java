/*
 * Builds ad requests and the SDK-wide request configuration from choices stored through
 * SharedPreferencesManager. getRequest adds restricted-data-processing extras when CCPAManager
 * reports them and adds the npa flag when non-personalized ads were chosen. initialize applies the
 * test device list, the maximum content rating, the child-directed tag and the under-age tag, then
 * starts the SDK. Within this class, the stored rating and under-age values are read only by
 * initialize, and the personalized-ads choice only by getRequest.
 */
package com.jalvivo.minecraft.modboss.ads;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.jalvivo.minecraft.modboss.manager.SharedPreferencesManager;
import com.jalvivo.minecraft.modboss.util.CCPAManager;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.AdapterStatus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class AdMobManager {
    private static final String TAG = "AdMobManager";

    /**
     * This is the minimum age at which setPersonalAdsAllowed stores true.
     */
    public static final int PA_AGE = 13;
    public static final String PERSON_ADS_KEY = "person_ads";
    public static final String EXTRA_NPA_KEY = "npa";
    public static final String EXTRA_NPA_VALUE_YES = "1";
    public static final String EXTRA_NPA_VALUE_NO = "0";
    public static final String UNDER_AGE_OF_CONSENT_KEY = "under_age_of_consent";
    public static final String MAX_AD_CONTENT_RATING_KEY = "max_ad_content_rating";
    public static final String PA_ALLOW = "pa_allow";


    // AdMob Test Device Id
    public static final String TEST_DEVICE = "72F86E7099EAB355A95B9567387F5E8F";

    /**
     * Get request for ads.
     *
     * NPA is non-personalized ads.
     *
     * @return Adview Request.
     */
    public static AdRequest getRequest() {
        Bundle extras = new Bundle();
        // When processing is restricted, both the rdp flag and an empty US privacy string go into
        // the same extras bundle as the npa flag.
        if (CCPAManager.getInstance().isRestrictedDataProcessing()) {
            // Restricted data processing
            extras.putInt("rdp", 1);
            /**
             * The value must be a string—either an empty string or a string associated with the
             * United States privacy string.
             */
            extras.putString("IABUSPrivacy_String", "");
        }

        // getPersonAdsPref defaults to "0", so when no choice is stored the npa extra is left out.
        if (AdMobManager.getPersonAdsPref().equals(AdMobManager.EXTRA_NPA_VALUE_YES)) {
            extras.putString(AdMobManager.EXTRA_NPA_KEY, AdMobManager.EXTRA_NPA_VALUE_YES);
        }
        AdRequest.Builder builder = new AdRequest.Builder();
        // The bundle is attached even when it is empty, so every request carries the AdMob adapter
        // extras.
        builder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
        return builder.build();
    }

    /**
     * Initialize AdMob SDK.
     *
     * @param app Application
     */
    public static void initialize(Context app) {
        // Test devices need to be registered.
        List<String> testDeviceIds = new ArrayList<>(Arrays.asList("B3EEABB8EE11C2BE770B684D95219ECB", TEST_DEVICE));
        // toBuilder starts from the current configuration, so settings not overridden here are
        // kept.
        RequestConfiguration configuration =
                MobileAds.getRequestConfiguration()
                        .toBuilder()
                        .setTestDeviceIds(testDeviceIds)
                        .setMaxAdContentRating(getMaxAdContentRating(app))
                        .setTagForChildDirectedTreatment(isChildDirectedTreatment(app))
                        .setTagForUnderAgeOfConsent(getTagForUnderAgeOfConsent(app))
                        .build();
        MobileAds.setRequestConfiguration(configuration);
        // Initialize the Google Mobile Ads SDK.
        MobileAds.initialize(app, initializationStatus -> {
            Map<String, AdapterStatus> statusMap = initializationStatus.getAdapterStatusMap();
            for (String adapterClass : statusMap.keySet()) {
                AdapterStatus status = statusMap.get(adapterClass);
                Log.d("MyApp", String.format("Adapter name: %s, Description: %s, Latency: %d",
                        adapterClass, status.getDescription(), status.getLatency()));
            }
        });
    }

    /**
     * Set whether user want to personalized ads or not.
     *
     * @param personAdsValue EXTRA_NPA_VALUE_YES or EXTRA_NPA_VALUE_NO
     */
    @SuppressWarnings("SameParameterValue")
    public static void setPersonAdsPref(String personAdsValue) {
        SharedPreferencesManager.getInstance().putString(PERSON_ADS_KEY, personAdsValue);
    }

    /**
     * Get preference of user from personalized ads or non-personalized ads.
     *
     * @return EXTRA_NPA_VALUE_YES for non-personalized ads, EXTRA_NPA_VALUE_NO otherwise.
     */
    public static String getPersonAdsPref() {
        // Callers compare the result with EXTRA_NPA_VALUE_YES; any other stored string counts as
        // personalized.
        return SharedPreferencesManager.getInstance().getString(PERSON_ADS_KEY, EXTRA_NPA_VALUE_NO);
    }

    public static void setTagForUnderAgeOfConsent(Context context, int value) {
        SharedPreferencesManager.getInstance().putInt(UNDER_AGE_OF_CONSENT_KEY, value);
    }

    public static int getTagForUnderAgeOfConsent(Context context) {
        // A default of -1 matches the SDK's unspecified value for the under-age tag, so nothing is
        // declared when no choice is stored.
        return SharedPreferencesManager.getInstance().getInt(UNDER_AGE_OF_CONSENT_KEY, -1);
    }

    /**
     * Only the outcome is stored, as a boolean under PA_ALLOW; the age itself is not kept.
     */
    public static void setPersonalAdsAllowed(int age) {
        // Example: age 13 stores true and age 12 stores false.
        if (age >= PA_AGE) {
            SharedPreferencesManager.getInstance().putBoolean(PA_ALLOW, true);
        } else {
            SharedPreferencesManager.getInstance().putBoolean(PA_ALLOW, false);
        }
    }

    public static void setMaxAdContentRating(Context context, @RequestConfiguration.MaxAdContentRating String rating) {
        SharedPreferencesManager.getInstance().putString(MAX_AD_CONTENT_RATING_KEY, rating);
    }

    @RequestConfiguration.MaxAdContentRating
    public static String getMaxAdContentRating(Context context) {
        // When no rating is stored, MA is the default, which the switch below maps to 0.
        return SharedPreferencesManager.getInstance().getString(MAX_AD_CONTENT_RATING_KEY,
                RequestConfiguration.MAX_AD_CONTENT_RATING_MA);
    }

    /**
     * This returns 1 for ratings G or PG and 0 for anything else, as SDK tag values. For example,
     * a stored "PG" gives 1, while no stored rating gives "MA" and so 0.
     */
    public static int isChildDirectedTreatment(Context context) {
        String rating = getMaxAdContentRating(context);
        switch (rating) {
            case RequestConfiguration.MAX_AD_CONTENT_RATING_G:
            case RequestConfiguration.MAX_AD_CONTENT_RATING_PG:
                return 1;
            default:
                return 0;
        }
    }
}
