/*
 * Settings screen that attaches actions to rows of its layout: licenses, web pages for the policy
 * and agreement, the consent and CCPA dialogs, an about dialog, sharing, changing tastes and
 * managing subscriptions. onCreate looks up every view once, and init then attaches the listeners,
 * skipping any view the layout lacks. Nothing is kept beyond the view references.
 */
package com.jalvivo.minecraft.modboss.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.LinearLayoutCompat;

import com.jalvivo.minecraft.modboss.R;
import com.jalvivo.minecraft.modboss.manager.SessionManager;
import com.jalvivo.minecraft.modboss.manager.SocialManager;
import com.jalvivo.minecraft.modboss.ui.CustomAppBar;
import com.jalvivo.minecraft.modboss.util.AppUtil;
import com.jalvivo.minecraft.modboss.util.CCPAManager;
import com.jalvivo.minecraft.modboss.util.ConsentDialogManager;

public class ActivitySettings extends AppCompatActivity {

    /**
     * Filled in onCreate. Any of these may be null if the layout has no matching id, which is why
     * init checks the ones it uses before use.
     */
    private LinearLayoutCompat
            licenses,
            confidentialityPolicy,
            userAgreement,
            gdpr,
            ccpa,
            appLanguage,
            about,
            share,
            subscription;

    private CustomAppBar appBar;
     AppCompatButton btnChangeTasted;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        licenses = findViewById(R.id.llLicenses);
        confidentialityPolicy = findViewById(R.id.llCP);
        userAgreement = findViewById(R.id.llUA);
        gdpr = findViewById(R.id.llGdpr);
        ccpa = findViewById(R.id.llCcpa);
        appLanguage = findViewById(R.id.llAppLanguage);
        about = findViewById(R.id.llAbout);
        share = findViewById(R.id.llShare);
        appBar = findViewById(R.id.settingsAppBar);
        btnChangeTasted = findViewById(R.id.btnChangeTastes);
        subscription = findViewById(R.id.llSubscription);

        // init needs the view references, so it runs only after all the lookups.
        init();
    }

    @Override
    protected void onResume() {
        super.onResume();
        SessionManager.getInstance().setCurrentScreen(this, "ActivitySettings", "");
    }

    private void init() {
        if (appBar != null) {
            appBar.setTitle(R.string.settings);
            // The right button is disabled and made invisible, which keeps its space in the bar.
            appBar.setRightButtonEnabled(false, View.INVISIBLE);
            appBar.setLeftButtonClickListener(new CustomAppBar.ILeftButtonOutput() {
                @Override
                public void onLeftButtonClick() {
                    // Goes through the inherited back handling rather than finishing the activity
                    // directly.
                    ActivitySettings.super.onBackPressed();
                }
            });
        }

        if (licenses != null) {
            licenses.setOnClickListener(v -> startActivity(new Intent(ActivitySettings.this, ActivityLicenses.class)));
        }
        if (confidentialityPolicy != null) {
            confidentialityPolicy.setOnClickListener(v -> {
                Intent intent = new Intent(ActivitySettings.this, ActivityWebView.class);
                // Both web rows pass a link string under "EXTRA" and set BACK_ACTIVITY_MAIN to
                // true; only the link resource differs.
                intent.putExtra("EXTRA", getString(R.string.settings_confidentiality_link));
                intent.putExtra("BACK_ACTIVITY_MAIN", true);
                startActivity(intent);
            });
        }
        if (userAgreement != null) {
            userAgreement.setOnClickListener(v -> {
                Intent intent = new Intent(ActivitySettings.this, ActivityWebView.class);
                intent.putExtra("EXTRA", getString(R.string.settings_user_agreement_link));
                intent.putExtra("BACK_ACTIVITY_MAIN", true);
                startActivity(intent);
            });
        }
        if (gdpr != null) {
            gdpr.setOnClickListener(v -> {
                ConsentDialogManager consentDialogManager = new ConsentDialogManager(ActivitySettings.this);
                // The loading screen passes false with a callback; here the flag is true and no
                // callback is given.
                consentDialogManager.getRequestConsentInfo(ActivitySettings.this, true, null);
            });
        }
        if (ccpa != null) {
            ccpa.setOnClickListener(v -> {
                CCPAManager.getInstance().showDialog(ActivitySettings.this);
            });
        }
        if (about != null) {
            about.setOnClickListener(v -> showAboutDialog());
        }
        if (share != null) {
            share.setOnClickListener(v -> SocialManager.onShareApp(ActivitySettings.this));
        }
        if (btnChangeTasted != null) {
            btnChangeTasted.setOnClickListener(v -> {
                startActivity(new Intent(ActivitySettings.this, ActivityPreferences.class));
            });
        }
        if (subscription != null) {
            subscription.setOnClickListener(v -> {
                // Opens the subscription management page through a view intent.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/account/subscriptions"));
                startActivity(intent);
            });
        }
    }

    private void showAboutDialog() {
        String appName = getString(R.string.app_name);
        // The version label and the app's version name are joined with a single space, and the
        // dialog shows this below the app name after a blank line.
        String version = getString(R.string.settings_aboutus_version) +
                " " + AppUtil.getAppVersionName(this, this.getPackageName());
        // Skips the dialog when the activity is finishing or destroyed, since a dialog needs a
        // live window.
        if (!isFinishing() && !isDestroyed()) {
            // OK is given a null listener, so pressing it only dismisses the dialog.
            new AlertDialog.Builder(this, R.style.AlertDialogTheme)
                    .setTitle(getResources().getString(R.string.settings_aboutus))
                    .setMessage(appName + "\n\n" + version)
                    .setPositiveButton(android.R.string.ok, null)
                    .create()
                    .show();
        }
    }

}
