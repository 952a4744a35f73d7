/*
 * Shows a long snackbar whose stock look is replaced by an inflated custom layout holding a text
 * view and a Lottie animation picked from a small enum. The snackbar's own view is made
 * transparent, stripped of padding and stretched to full width at the bottom. The custom view is
 * inserted as its first child.
 */
package com.jalvivo.minecraft.modboss.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatTextView;

import com.airbnb.lottie.LottieAnimationView;
import com.jalvivo.minecraft.modboss.R;
import com.jalvivo.minecraft.modboss.callback.VoidCallback;
import com.google.android.material.snackbar.Snackbar;

public class SnackbarToast {
    /**
     * Animation choices for the custom snackbar.
     */
    public enum SnackbarAnim
    {
        crown,
        heart,
        alert
    }
    /**
     * context must be an Activity, otherwise the cast fails. messageResId is a string resource
     * id. The snackbar's own text stays empty and the custom view supplies both the text and the
     * animation.
     */
    public static void showCustom(Context context, int messageResId, SnackbarAnim snackbarAnim, VoidCallback onSnackBarClick)
    {
        Snackbar snackbar = Snackbar.make(((Activity) context).findViewById(android.R.id.content), "", Snackbar.LENGTH_LONG);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if(inflater != null)
        {
            View snackView = inflater.inflate(R.layout.snackbar_custom_layout, null);
            // A transparent background and zero padding let the inflated layout fill the bar with
            // only its own styling.
            snackbar.getView().setBackgroundColor(Color.TRANSPARENT);

            Snackbar.SnackbarLayout layout = (Snackbar.SnackbarLayout) snackbar.getView();
            if(layout != null) {
                layout.setPadding(0, 0, 0, 0);

                AppCompatTextView tvSnackbarText = snackView.findViewById(R.id.tvSnackbarText);
                if (tvSnackbarText != null)
                    tvSnackbarText.setText(messageResId);

                LottieAnimationView animSnackbar = snackView.findViewById(R.id.animSnackbar);
                if (animSnackbar != null) {
                    if (snackbarAnim == SnackbarAnim.crown) {
                        animSnackbar.setAnimation(R.raw.ic_crown);
                    } else if (snackbarAnim == SnackbarAnim.heart) {
                        animSnackbar.setAnimation(R.raw.ic_heart);
                    } else {
                        // Alert is the fallback for any other value, including null.
                        animSnackbar.setAnimation(R.raw.ic_alert);
                    }
                    animSnackbar.playAnimation();
                }

                layout.addView(snackView, 0); // index 0 - to add at the begining
                // The cast requires the snackbar view's layout params to be FrameLayout params.
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) layout.getLayoutParams();

                params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                layout.setLayoutParams(params);
            }

            // Clicks go to the custom view. With a null callback, a click does nothing.
            snackView.setOnClickListener(view -> {
                if (onSnackBarClick != null)
                    onSnackBarClick.onCallback();
            });
            // show() sits inside the inflater check, so without an inflater nothing appears.
            snackbar.show();
        }
    }
}
