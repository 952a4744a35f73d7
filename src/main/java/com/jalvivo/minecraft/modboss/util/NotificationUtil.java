/*
 * Checks an incoming Intent for a non-empty reward extra and, when one is found, shows a message
 * dialog.
 */
package com.jalvivo.minecraft.modboss.util;

import android.content.Intent;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

public class NotificationUtil {
    public static final String TAG = "NotificationUtil";
    public static final String REWARD = "reward";
    public static void getIntentFromNotification(FragmentActivity activity, Intent intent)
    {
        Log.d(TAG, "getIntentFromNotification()");
        if (intent != null)
        {
            Log.d(TAG, "getIntentFromNotification Intent Not Null");
            String reward =  intent.getStringExtra(REWARD);
            if (reward != null && !reward.isEmpty()){
                // Removing the extra first means a later call with the same Intent shows nothing.
                intent.removeExtra(REWARD);
                Log.d(TAG, "getIntentFromNotification Get Reward: " + reward);
                DialogUtil.showMessage(activity, "Notfication", "Get notfication");
            }
        }
    }

}
