/*
 * Reports whether either the full or the trial Minecraft package is on the device, checking the
 * full package first and the trial one only if that check fails.
 */
package com.jalvivo.minecraft.modboss.util;

import android.content.Context;

import com.jalvivo.minecraft.modboss.manager.DeviceManager;

public class ApkUtil {

    public static final String MINECRAFT_PACKAGE_NAME = "com.mojang.minecraftpe";
    public static final String MINECRAFT_TRIAL_PACKAGE_NAME = "com.mojang.minecrafttrialpe";

    public static boolean isMinecraftInstalled(Context context) {
        return DeviceManager.checkAppInDevice(context, MINECRAFT_PACKAGE_NAME, false)
                || DeviceManager.checkAppInDevice(context, MINECRAFT_TRIAL_PACKAGE_NAME, false);
    }
}
