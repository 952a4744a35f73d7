package com.jalvivo.minecraft.modboss.manager;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class DeviceManager {
    /**
     * Whether the package is installed. With mustBeEnabled, an installed but disabled app counts
     * as missing.
     */
    public static boolean checkAppInDevice(Context context, String packageName, boolean mustBeEnabled) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(packageName, 0);
            return !mustBeEnabled || info.enabled;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
