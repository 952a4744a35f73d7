/*
 * Stand-in for the UMP SDK's ConsentForm: showing it records consent as OBTAINED and reports it
 * dismissed without error.
 */
package com.google.android.ump;

import android.app.Activity;

import androidx.annotation.Nullable;
import androidx.preference.PreferenceManager;

public class ConsentForm {
    public interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(@Nullable FormError formError);
    }

    ConsentForm() {
    }

    public void show(Activity activity, OnConsentFormDismissedListener dismissedListener) {
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putInt(ConsentInformation.STATUS_KEY, ConsentInformation.ConsentStatus.OBTAINED)
                .apply();
        dismissedListener.onConsentFormDismissed(null);
    }
}
