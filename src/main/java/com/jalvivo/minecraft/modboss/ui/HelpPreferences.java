/*
 * Loops a three-step help animation on a layout, but only on the first startAnim call recorded in
 * shared preferences. Each step posts the next one three seconds ahead on a Handler, going first,
 * second, third and back to first, and then plays its own animation at triple speed.
 */
package com.jalvivo.minecraft.modboss.ui;

import android.os.Handler;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.jalvivo.minecraft.modboss.R;
import com.jalvivo.minecraft.modboss.manager.SharedPreferencesManager;

public class HelpPreferences {
    final String HELP_PREFERENCES_KEY = "help_preferences";
    ConstraintLayout root;
    LottieAnimationView anim1, anim2, anim3;
    boolean isStopped = false;
    Handler mHandler;

    public HelpPreferences(ConstraintLayout rootLayout) {
        root = rootLayout;
        anim1 = rootLayout.findViewById(R.id.ivAnim1);
        anim2 = rootLayout.findViewById(R.id.ivAnim2);
        anim3 = rootLayout.findViewById(R.id.ivAnim3);
        rootLayout.setVisibility(View.VISIBLE);
        // It is built without a looper argument, so it binds to the constructing thread's looper,
        // and that thread must have one.
        mHandler = new Handler();
    }

    void launchFirstAnim() {
        if (isStopped) return;
        // Posting before playing keeps a 3000 ms period no matter how long the animation runs.
        mHandler.postDelayed(() -> {launchSecondAnim();}, 3000);
        if (anim1 != null) {
            anim1.setSpeed(3);
            anim1.playAnimation();
        }
    }

    void launchSecondAnim() {
        if (isStopped) return;
        mHandler.postDelayed(() -> {launchThirdAnim();}, 3000);
        if (anim2 != null) {
            anim2.setSpeed(3);
            anim2.playAnimation();
        }
    }

    void launchThirdAnim() {
        if (isStopped) return;
        mHandler.postDelayed(() -> {launchFirstAnim();}, 3000);
        if (anim3 != null) {
            anim3.setSpeed(3);
            anim3.playAnimation();
        }
    }

    /**
     * The pending callback still fires but returns at once, which ends the cycle. Nothing resets
     * isStopped, so the cycle cannot resume on this instance.
     */
    public void stopAnim () {
        isStopped = true;
    }

    public void startAnim () {
        if (root != null && !isShown()) {
            launchFirstAnim();
            // The flag is written right after the first step starts. Later startAnim calls are
            // skipped even if this cycle is stopped early.
            SharedPreferencesManager.getInstance().putBoolean(HELP_PREFERENCES_KEY, true);
        }
    }

    boolean isShown() {
        return SharedPreferencesManager.getInstance().getBoolean(HELP_PREFERENCES_KEY, false);
    }
}
