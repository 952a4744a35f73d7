/*
 * Shows FragmentLicenses inside the activity_frame layout under the licenses settings title, and
 * on each resume tells SessionManager that the current screen is "ActivityLicenses", with no
 * detail.
 */
package com.jalvivo.minecraft.modboss.activity;

import android.os.Bundle;

import com.jalvivo.minecraft.modboss.R;
import com.jalvivo.minecraft.modboss.fragment.FragmentLicenses;
import com.jalvivo.minecraft.modboss.manager.SessionManager;
import com.jalvivo.minecraft.modboss.util.FragmentUtil;

public class ActivityLicenses extends ActivityBase {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_frame);
        // The title is set on the activity itself from the settings licenses string, not by the
        // fragment.
        setTitle(R.string.settings_title_licenses);
        FragmentUtil.onTransactionFragment(ActivityLicenses.this, new FragmentLicenses(), null, false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        SessionManager.getInstance().setCurrentScreen(this, "ActivityLicenses", "");
    }
}
