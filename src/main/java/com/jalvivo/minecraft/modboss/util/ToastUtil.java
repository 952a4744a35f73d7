/*
 * Shows a centered toast from a string resource (short duration) or from text (long duration), and
 * can be called from any thread.
 */
package com.jalvivo.minecraft.modboss.util;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.Toast;

public final class ToastUtil {
    /**
     * Private constructor, so the class is only used through its static methods.
     */
    private ToastUtil() {
    }
    public static void show(final Context context, final int resId) {
        try {
            // Posting to the main looper lets background threads call this. The context check runs
            // when the post executes and skips null contexts and finishing activities.
            new Handler(Looper.getMainLooper()).post(() -> {
                if (context != null && (context instanceof Application || ((Activity) context).isFinishing() == false)) {
                    final Toast toast = Toast.makeText(context, resId, Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Same as the resource version, but takes text and uses the long duration.
     */
    public static void show(final Context context, final String text) {
        try {
            new Handler(Looper.getMainLooper()).post(() -> {
                if (context != null && (context instanceof Application || !((Activity) context).isFinishing())) {
                    final Toast toast = Toast.makeText(context, text, Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
