package com.jalvivo.minecraft.modboss.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

public class AppUtil
{
    /**
     * Finishes the whole task: the loading and tutorial screens stay under the main screen and
     * refuse back, so finishing one activity would not leave the app.
     */
    public static void onExit(Activity activity)
    {
        activity.finishAffinity();
    }

    /**
     * Returns "" when the package is not installed.
     */
    public static String getAppVersionName(Context context, String packageName)
    {
        try
        {
            return context.getPackageManager().getPackageInfo(packageName, 0).versionName;
        } catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Starts the package's launcher activity; a package without one is left alone.
     */
    public static void onOpenApp(Context context, String packageName)
    {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent != null)
        {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
}
