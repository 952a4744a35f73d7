/*
 * Alert dialog with a looping animation that either closes or sends the user to a subscription
 * management URL through an ACTION_VIEW intent. onShow adds it to the given FragmentManager with
 * no data to pass.
 */
package com.jalvivo.minecraft.modboss.dialogs;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;
import com.jalvivo.minecraft.modboss.R;

public class DoubleSubsDialog extends DialogFragment
{
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    public static DoubleSubsDialog getInstance()
    {
        return new DoubleSubsDialog();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Transparent window background, so only the inflated layout is drawn.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View v = inflater.inflate(R.layout.dialog_subs, container, false);
        Button btn_cancel = v.findViewById(R.id.btnCancel);
        if (btn_cancel != null) btn_cancel.setOnClickListener(
                view->dismiss());

        Button btn_profile = v.findViewById(R.id.btnProfile);
        if (btn_profile != null) btn_profile.setOnClickListener(
                view->
                {
                    // The page opens in whatever app handles this URL, and the dialog dismisses
                    // after starting it.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/account/subscriptions"));
                    startActivity(intent);
                    dismiss();
                });

        LottieAnimationView animAlert = v.findViewById(R.id.animAlert);
        if (animAlert != null)
        {
            // RESTART with INFINITE replays the animation from its start for as long as the view
            // is shown.
            animAlert.setRepeatMode(LottieDrawable.RESTART);
            animAlert.setRepeatCount(LottieDrawable.INFINITE);
            animAlert.playAnimation();
        }
        return v;
    }

    public void onShow(FragmentManager manager)
    {
        FragmentTransaction transaction = manager.beginTransaction();
        if (transaction != null)
        {
            // Uses the same error_dialog tag as ErrorDialog, so a lookup by that tag can find
            // either dialog.
            transaction.add(this, "error_dialog");
            transaction.commitAllowingStateLoss();
        }
    }
}
