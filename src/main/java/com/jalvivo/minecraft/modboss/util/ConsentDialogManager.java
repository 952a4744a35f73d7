package com.jalvivo.minecraft.modboss.util;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.jalvivo.minecraft.modboss.R;
import com.jalvivo.minecraft.modboss.ads.AdMobManager;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

/**
 * Wraps UMP consent information. Most paths end by calling the optional callback, but the dialog
 * helpers return without calling it when the activity is finishing.
 */
public class ConsentDialogManager {
    final String TAG = "ConsentDialogManager";

    private ConsentInformation mConsentInformation;

    public ConsentDialogManager(Context context) {
        // On API 19 and below mConsentInformation stays null, and getRequestConsentInfo then only
        // reports completion.
        if (Build.VERSION.SDK_INT > 19) {
            mConsentInformation = UserMessagingPlatform.getConsentInformation(context);
        }
    }

    /**
     * Check status of consent information before showing corresponding UI
     *
     * @param activity     Must be an activity that display this UI
     * @param isShowDialog If set to `true`, the corresponding UI (if available) will be shown
     *                     immediately, otherwise leave it to the user
     * @param callback     When the request is completed and the corresponding UI is closed,
     *                     this callback will be called if provided
     */
    public void getRequestConsentInfo(Activity activity, boolean isShowDialog, InterfaceCallback callback) {
        // The under-age flag is true only when the stored tag equals 1.
        boolean isUnderAge = AdMobManager.getTagForUnderAgeOfConsent(activity) == 1;
        // Set tag for under age of consent.
        ConsentRequestParameters params = new ConsentRequestParameters
                .Builder()
                .setTagForUnderAgeOfConsent(isUnderAge)
                .build();

        // Without consent information no request is made, and the callback runs at once.
        if (mConsentInformation == null) {
            if (callback != null) {
                callback.onCallback();
            }
            return;
        }

        mConsentInformation.requestConsentInfoUpdate(
                activity,
                params,
                new ConsentInformation.OnConsentInfoUpdateSuccessListener() {
                    @Override
                    public void onConsentInfoUpdateSuccess() {
                        int status = mConsentInformation.getConsentStatus();
                        switch (status) {
                            // UNKNOWN is handled like NOT_REQUIRED. With isShowDialog set, the
                            // callback runs only when OK is pressed in the location dialog.
                            case ConsentInformation.ConsentStatus.UNKNOWN:
                            case ConsentInformation.ConsentStatus.NOT_REQUIRED: {
                                Log.d(TAG, "Consent form not required");
                                if (isShowDialog) {
                                    showLocationInEeaOrUnknownDialog(activity, callback);
                                } else {
                                    if (callback != null) {
                                        callback.onCallback();
                                    }
                                }
                                break;
                            }
                            case ConsentInformation.ConsentStatus.OBTAINED: {
                                // Consent has already been gathered
                                Log.d(TAG, "Consent form not required");
                                if (isShowDialog) {
                                    // The tag is read again here at response time rather than
                                    // reusing isUnderAge from before the request.
                                    if (AdMobManager.getTagForUnderAgeOfConsent(activity) == 1) {
                                        showUnderAgeDialog(activity, callback);
                                    } else {
                                        showAlreadyChosenDialog(activity, callback);
                                    }
                                } else {
                                    if (callback != null) {
                                        callback.onCallback();
                                    }
                                }
                                break;
                            }
                            // When consent is required but no form is available, the callback runs
                            // with no UI shown. This is the last case, so no break is needed.
                            case ConsentInformation.ConsentStatus.REQUIRED: {
                                // UMP SDK consent required - consent not gathered or expired
                                if (mConsentInformation.isConsentFormAvailable()) {
                                    loadForm(activity, callback);
                                } else {
                                    if (callback != null) {
                                        callback.onCallback();
                                    }
                                }
                            }
                        }
                    }
                },
                new ConsentInformation.OnConsentInfoUpdateFailureListener() {
                    @Override
                    public void onConsentInfoUpdateFailure(FormError error) {
                        // Update failures show the message as a toast and still run the callback,
                        // so the caller's flow continues.
                        Log.d(TAG, "onFailedToUpdateConsentInfo: ErrorDescription " + error.getMessage());
                        ToastUtil.show(activity, error.getMessage());
                        if (callback != null) {
                            callback.onCallback();
                        }
                    }
                }
        );
    }

    /**
     * Display a consent form where the user can make their choice. If the form fails to show,
     * it is loaded again; once dismissed, the callback will be called
     *
     * @param activity Must be an activity that display this UI
     * @param callback When the request is completed and the corresponding UI is closed,
     *                 this callback will be called if provided
     */
    void loadForm(final Activity activity, final InterfaceCallback callback) {
        // A finishing activity cannot host the form, so completion is reported instead.
        if (activity.isFinishing()) {
            if (callback != null) {
                callback.onCallback();
            }
            return;
        }
        UserMessagingPlatform.loadConsentForm(
                activity,
                new UserMessagingPlatform.OnConsentFormLoadSuccessListener() {
                    @Override
                    public void onConsentFormLoadSuccess(ConsentForm consentForm) {
                        // A null form is treated as done.
                        if (consentForm == null) {
                            if (callback != null) {
                                callback.onCallback();
                            }
                            return;
                        }
                        consentForm.show(activity, new ConsentForm.OnConsentFormDismissedListener() {
                            @Override
                            public void onConsentFormDismissed(@Nullable FormError formError) {
                                if (formError != null) {
                                    Log.e(TAG, formError.getErrorCode() + " : " + formError.getMessage());
                                    // A failed show reloads and retries with the same callback.
                                    // The callback runs only after a show is dismissed without
                                    // error, or when a load fails.
                                    loadForm(activity, callback);
                                    return;
                                }
                                if (callback != null) {
                                    callback.onCallback();
                                }
                            }
                        });
                    }
                },
                new UserMessagingPlatform.OnConsentFormLoadFailureListener() {
                    @Override
                    public void onConsentFormLoadFailure(FormError error) {
                        // A load failure always runs the callback; the toast is shown only when an
                        // error object is present.
                        if (error != null) {
                            Log.d(TAG, "onFailedToLoadConsentForm: ErrorDescription " + error.getMessage());
                            ToastUtil.show(activity, error.getMessage());
                            if (callback != null) {
                                callback.onCallback();
                            }
                        } else {
                            if (callback != null) {
                                callback.onCallback();
                            }
                        }
                    }
                }
        );
    }

    /**
     * Show an alert dialog on location not in eea or unknown
     *
     * @param activity Must be an activity that display this UI
     * @param callback When the request is completed and the corresponding UI is closed,
     *                 this callback will be called if provided
     */
    public void showLocationInEeaOrUnknownDialog(Activity activity, InterfaceCallback callback) {
        // This returns without running the callback when the activity is finishing.
        if (activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(activity, R.style.AlertDialogTheme)
                .setTitle(R.string.gdpr_dialog_title)
                .setMessage(R.string.gdpr_dialog_location_not_in_eea)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    if (callback != null) {
                        callback.onCallback();
                    }
                })
                .create()
                .show();
    }

    /**
     * Show an alert dialog on consent form is already chosen
     *
     * @param activity Must be an activity that display this UI
     * @param callback When the request is completed and the corresponding UI is closed,
     *                 this callback will be called if provided
     */
    public void showAlreadyChosenDialog(final Activity activity, final InterfaceCallback callback) {
        if (activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(activity, R.style.AlertDialogTheme)
                .setTitle(R.string.gdpr_dialog_title)
                .setMessage(R.string.consent_form_alreay_chosen)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    if (callback != null) {
                        callback.onCallback();
                    }
                })
                .setNegativeButton(R.string.gdpr_dialog_btn_change, (dialog, which) -> loadForm(activity, callback))
                .create()
                .show();
    }

    /**
     * Show an alert dialog on consent form is under age user
     *
     * @param activity Must be an activity that display this UI
     * @param callback When the request is completed and the corresponding UI is closed,
     *                 this callback will be called if provided
     */
    public void showUnderAgeDialog(final Activity activity, final InterfaceCallback callback) {
        // Under-age users get only OK here, with no option to change their choice.
        if (activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(activity, R.style.AlertDialogTheme)
                .setTitle(R.string.gdpr_dialog_title)
                .setMessage(R.string.consent_form_under_age)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    if (callback != null) {
                        callback.onCallback();
                    }
                })
                .create()
                .show();
    }

    /**
     * An interface with callback method
     * The callback will be triggered when the request is completed and the corresponding UI is closed
     */
    public interface InterfaceCallback {
        /**
         * Called once the request and any UI shown for it are finished.
         */
        void onCallback();
    }
}
