/*
 * A standalone screen for changing content preferences, hosting the same fragment the loading
 * screen uses. Back is refused with a toast until the preference manager reports that preferences
 * are ready.
 */
package com.jalvivo.minecraft.modboss.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.jalvivo.minecraft.modboss.R;
import com.jalvivo.minecraft.modboss.fragment.FragmentPreferences;
import com.jalvivo.minecraft.modboss.manager.ContentPreferenceManager;
import com.jalvivo.minecraft.modboss.util.FragmentUtil;
import com.jalvivo.minecraft.modboss.util.ToastUtil;

public class ActivityPreferences extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_frame);
        FragmentUtil.onTransactionFragment(this, new FragmentPreferences(), null, false);
    }

    @Override
    public void onBackPressed() {
        // Example: with no preferences chosen, back shows the back_preferences message and the
        // screen stays open.
        if (ContentPreferenceManager.preferencesReady()) {
            finish();
        } else {
            ToastUtil.show(this, R.string.back_preferences);
        }
    }

}
