/*
 * Holds app-wide constants: the local database name and version, the interstitial and rewarded
 * video ad unit ids, and a mutable flag that turns ads off for the whole app.
 */
package com.jalvivo.minecraft.modboss;

public class Config {
    // Set by BillingManager.onRemoveAds once a purchase is active.
    public static boolean REMOVE_ADS = false;

    public static final String db_name = "modboss.db";
    public static final int db_version = 1;

    public static final String INTERSTITIAL_ID = "ca-app-pub-3940256099942544/1033173712";
    public static final String REWARDED_VIDEO_ID = "ca-app-pub-3940256099942544/5224354917";
}
