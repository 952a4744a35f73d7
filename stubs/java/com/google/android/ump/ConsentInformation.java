/*
 * Stand-in for the UMP SDK's ConsentInformation: the status is REQUIRED until a consent form has
 * been shown, then OBTAINED (kept in the default SharedPreferences); updates always succeed.
 */
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import androidx.preference.PreferenceManager;

public class ConsentInformation {
    static final String STATUS_KEY = "ump_consent_status";

    public @interface ConsentStatus {
        int UNKNOWN = 0;
        int REQUIRED = 1;
        int NOT_REQUIRED = 2;
        int OBTAINED = 3;
    }

    public interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    public interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError formError);
    }

    private final SharedPreferences mPreferences;

    ConsentInformation(Context context) {
        mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
                                         OnConsentInfoUpdateSuccessListener successListener,
                                         OnConsentInfoUpdateFailureListener failureListener) {
        new Handler(Looper.getMainLooper()).post(successListener::onConsentInfoUpdateSuccess);
    }

    @ConsentStatus
    public int getConsentStatus() {
        // REQUIRED even before any update; the library reports UNKNOWN until one finishes.
        return mPreferences.getInt(STATUS_KEY, ConsentStatus.REQUIRED);
    }

    /**
     * True before any update too; the library says false until an update finds a form.
     */
    public boolean isConsentFormAvailable() {
        return true;
    }
}
