/*
 * A frame screen that only hosts the premium fragment, using the same frame layout and
 * FragmentUtil call as the preferences screen.
 */
package com.jalvivo.minecraft.modboss.activity;

import android.os.Bundle;

import com.jalvivo.minecraft.modboss.R;
import com.jalvivo.minecraft.modboss.fragment.FragmentPremium;
import com.jalvivo.minecraft.modboss.util.FragmentUtil;

public class ActivityPremium extends ActivityBase {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_frame);
        FragmentUtil.onTransactionFragment(this, new FragmentPremium(), null, false);
    }

}
