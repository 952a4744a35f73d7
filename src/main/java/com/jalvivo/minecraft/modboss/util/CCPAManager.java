package com.jalvivo.minecraft.modboss.util;

import android.app.Activity;

import androidx.appcompat.app.AlertDialog;

import com.jalvivo.minecraft.modboss.R;
import com.jalvivo.minecraft.modboss.manager.SharedPreferencesManager;

/**
 * Holds the restricted data processing flag in a static field, persisted under "ccpa_enable".
 */
public class CCPAManager {

    private static CCPAManager instance;

    private static boolean CCPA_ENABLE;

    public static CCPAManager getInstance() {
        if (instance == null) {
            instance = new CCPAManager();
        }
        return instance;
    }

    /**
     * The constructor is public, and each new instance reloads the shared static flag from
     * preferences. The default is false when nothing is stored.
     */
    public CCPAManager() {
        CCPA_ENABLE = SharedPreferencesManager.getInstance().getBoolean("ccpa_enable", false);
    }

    /**
     * Enable CCPA to restricted data processing
     */
    public void enableRestrictedDataProcessing() {
        SharedPreferencesManager.getInstance().putInt("gad_rdp", 1);
        SharedPreferencesManager.getInstance().putString("IABUSPrivacy_String", "");
        SharedPreferencesManager.getInstance().putBoolean("ccpa_enable", true);
        // The static field is updated together with the preference, so isRestrictedDataProcessing
        // reflects the change without rereading it.
        CCPA_ENABLE = true;
    }

    /**
     * Disable CCPA to restricted data processing
     */
    public void disableRestrictedDataProcessing() {
        // gad_rdp and "ccpa_enable" are reset here; the IABUSPrivacy_String value written when
        // enabling is left as it is.
        SharedPreferencesManager.getInstance().putInt("gad_rdp", 0);
        SharedPreferencesManager.getInstance().putBoolean("ccpa_enable", false);
        CCPA_ENABLE = false;
    }

    /**
     * Checks whether restricted data processing (RDP) is enabled
     * 
     * @return the boolean value for CCPA to restricted data processing
     */
    public boolean isRestrictedDataProcessing() {
        return CCPA_ENABLE;
    }

    /**
     * Show dialog allow you to disable/enable RDP
     *
     * @param activity Must be an activity that display this UI
     */
    public void showDialog(Activity activity) {
        if (activity.isFinishing()) {
            return;
        }
        String message;
        // The message describes the action the Yes button will take from the current state.
        if (isRestrictedDataProcessing()) {
            message = activity.getResources().getString(R.string.ccpa_dialog_description_disabling);
        } else {
            message = activity.getResources().getString(R.string.ccpa_dialog_description);
        }
        new AlertDialog.Builder(activity, R.style.AlertDialogTheme)
                .setTitle(R.string.ccpa_dialog_title)
                .setMessage(message)
                .setPositiveButton(android.R.string.yes, (dialog, which) -> {
                    // The state is read again when the button is clicked, not when the dialog was
                    // built.
                    if (isRestrictedDataProcessing()) {
                        disableRestrictedDataProcessing();
                    } else {
                        enableRestrictedDataProcessing();
                    }
                })
                .setNegativeButton(android.R.string.no, null)
                .create()
                .show();
    }
}
