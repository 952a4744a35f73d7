/*
 * Hosts the main screen. It builds bottom navigation starting on the home fragment, passes the
 * launching intent to the notification handler, and shows a paywall and a double-subscription
 * warning when their conditions hold. Back presses and resume are handed to the navigation helper.
 */
package com.jalvivo.minecraft.modboss.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.jalvivo.minecraft.modboss.R;
import com.jalvivo.minecraft.modboss.dialogs.PaywallDialog;
import com.jalvivo.minecraft.modboss.fragment.FragmentHome;
import com.jalvivo.minecraft.modboss.manager.NetworkManager;
import com.jalvivo.minecraft.modboss.manager.SessionManager;
import com.jalvivo.minecraft.modboss.manager.SubscriptionManager;
import com.jalvivo.minecraft.modboss.ui.BottomNavigationUtil;
import com.jalvivo.minecraft.modboss.util.AppUtil;
import com.jalvivo.minecraft.modboss.util.DialogUtil;
import com.jalvivo.minecraft.modboss.util.NotificationUtil;

public class ActivityMain extends AppCompatActivity {

    private BottomNavigationUtil mBottomNavigationUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        mBottomNavigationUtil = new BottomNavigationUtil(this, new FragmentHome());
        NotificationUtil.getIntentFromNotification(this, getIntent());
        NetworkManager.getInstance(this);
        // getBooleanExtra defaults to false, so the paywall shows unless the launching intent set
        // "tutorial" to true. ActivityLoading always sets it to false.
        if (getIntent() != null && !getIntent().getBooleanExtra("tutorial", false)) {
            PaywallDialog.getInstance().onShow(this);
        }

        SubscriptionManager subscriptionManager = SubscriptionManager.getInstance();
        if (subscriptionManager.doubleSubsWarning()) {
            DialogUtil.showDoubleSubsDialog(this);
        }
    }

    /**
     * Does nothing when the navigation helper has not been created.
     */
    public void showPremium(){
        if(mBottomNavigationUtil != null) {
            mBottomNavigationUtil.showPremiumFragment();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // No null check is needed here, because onCreate assigns the helper before onResume runs.
        mBottomNavigationUtil.onResume();
    }

    @Override
    public void onBackPressed() {
        // When the helper exists it handles back entirely. The session time update and app exit
        // run only when there is no helper.
        if (mBottomNavigationUtil != null) {
            mBottomNavigationUtil.onBackPressed();
        } else {
            SessionManager.getInstance().updateSessionTime();
            AppUtil.onExit(this);
        }
    }

}
