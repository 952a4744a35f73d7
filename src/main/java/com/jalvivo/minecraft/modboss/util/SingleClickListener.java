package com.jalvivo.minecraft.modboss.util;

import android.os.SystemClock;
import android.view.View;

/**
 * Click listener that passes on the first tap and drops any further tap on it within
 * MIN_CLICK_INTERVAL ms, so a double tap opens a screen or starts a purchase only once.
 */
public abstract class SingleClickListener implements View.OnClickListener {
    private static final long MIN_CLICK_INTERVAL = 600;

    // Set back by one interval, so the very first tap always passes.
    private long mLastClickTime = -MIN_CLICK_INTERVAL;

    public abstract void onSingleClick(View v);

    @Override
    public final void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        if (now - mLastClickTime < MIN_CLICK_INTERVAL) {
            return;
        }
        mLastClickTime = now;
        onSingleClick(v);
    }
}
