package com.jalvivo.minecraft.modboss.manager;

import android.app.Activity;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.jalvivo.minecraft.modboss.util.ApkUtil;
import com.jalvivo.minecraft.modboss.util.AppUtil;

/**
 * Analytics user properties that each launch refreshes.
 */
public class FirebaseUserPropertiesManager {
    private static FirebaseUserPropertiesManager instance;

    private FirebaseUserPropertiesManager() {
    }

    public static FirebaseUserPropertiesManager getInstance() {
        if (instance == null) {
            instance = new FirebaseUserPropertiesManager();
        }
        return instance;
    }

    /**
     * Properties are sent as text: the app version, whether Minecraft is installed and whether a
     * subscription or the one-time purchase is active.
     */
    public void appLaunched(Activity activity) {
        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(activity);
        analytics.setUserProperty("app_version", AppUtil.getAppVersionName(activity, activity.getPackageName()));
        analytics.setUserProperty("minecraft_installed", String.valueOf(ApkUtil.isMinecraftInstalled(activity)));
        analytics.setUserProperty("premium", String.valueOf(SubscriptionManager.getInstance().isSubscriptionActivated()));
    }
}
