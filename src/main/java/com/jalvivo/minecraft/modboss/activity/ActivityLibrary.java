/*
 * Hosts FragmentLibrary in the activity_frame layout through FragmentUtil, and on each resume
 * reports "ActivityLibrary", with an empty detail, as the current screen to SessionManager. Unlike
 * the other two activities, it extends AppCompatActivity directly, not ActivityBase.
 */
package com.jalvivo.minecraft.modboss.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.jalvivo.minecraft.modboss.R;
import com.jalvivo.minecraft.modboss.fragment.FragmentLibrary;
import com.jalvivo.minecraft.modboss.manager.SessionManager;
import com.jalvivo.minecraft.modboss.util.FragmentUtil;

public class ActivityLibrary extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_frame);
        FragmentUtil.onTransactionFragment(this, new FragmentLibrary(), null, false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        SessionManager.getInstance().setCurrentScreen(this, "ActivityLibrary", "");
    }
}
