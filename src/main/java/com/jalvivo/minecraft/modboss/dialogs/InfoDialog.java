/*
 * Information dialog with a title, an optional message, a looping animation, a one-shot confetti
 * animation and an OK button. onShowInfo and onShowCallback store the texts, and the second one
 * also a callback, then add the fragment under different tags. onCreateView fills the views from
 * the stored fields and falls back to the bundle. Title and message survive recreation through
 * onSaveInstanceState and onCreate, but the callback does not.
 */
package com.jalvivo.minecraft.modboss.dialogs;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;
import com.jalvivo.minecraft.modboss.R;
import com.jalvivo.minecraft.modboss.callback.VoidCallback;

public class InfoDialog extends DialogFragment
{
    String mTitle, mMessage;
    VoidCallback mCallback;
    /**
     * When true, the title shows the error string resource instead of mTitle; both show methods
     * set it to false.
     */
    boolean mIsErrorDialog = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null)
        {
            mTitle = savedInstanceState.getString("title");
            mMessage = savedInstanceState.getString("message");
        }
    }

    public static InfoDialog getInstance()
    {
        return new InfoDialog();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View v = inflater.inflate(R.layout.dialog_info, container, false);
        Button btnOk = v.findViewById(R.id.btnOK);
        if (btnOk != null) btnOk.setOnClickListener(
                view->
                {
                    // The callback runs before dismiss, the reverse of ErrorDialog's order.
                    if (mCallback != null) mCallback.onCallback();
                    dismiss();
                });

        TextView tvTitle = v.findViewById(R.id.tvTitle);
        if (tvTitle != null)
        {
            // Title priority is the error flag, then a non-empty mTitle, then a saved title; with
            // none of these the layout's own title text stays.
            if (mIsErrorDialog) tvTitle.setText(R.string.dialog_title_error);
            else if (mTitle != null && !mTitle.isEmpty())
            {
                tvTitle.setText(mTitle);
            }
            else if (savedInstanceState != null && savedInstanceState.getString("title") != null)
                tvTitle.setText(savedInstanceState.getString("title"));
        }

        TextView tvMessage = v.findViewById(R.id.tvMessage);
        if (tvMessage != null)
        {
            // A null or empty message hides the text view.
            if (mMessage != null && !mMessage.isEmpty())
            {
                tvMessage.setText(mMessage);
                tvMessage.setVisibility(View.VISIBLE);
            }
            else if (savedInstanceState != null && savedInstanceState.getString("message") != null)
                tvMessage.setText(savedInstanceState.getString("message"));
            else tvMessage.setVisibility(View.GONE);
        }

        LottieAnimationView animCripper = v.findViewById(R.id.animCripper);
        if (animCripper != null)
        {
            // Loops from the start without end, while the confetti below plays once because no
            // repeat count is set on it.
            animCripper.setRepeatMode(LottieDrawable.RESTART);
            animCripper.setRepeatCount(LottieDrawable.INFINITE);
            animCripper.playAnimation();
        }

        LottieAnimationView animConfetti = v.findViewById(R.id.animConfetti);
        if (animConfetti != null) animConfetti.playAnimation();
        return v;
    }

    public void onShowInfo(FragmentManager manager, String title, String message)
    {
        // Clears the error flag so that mTitle, not the error string, becomes the title.
        mIsErrorDialog = false;
        mTitle = title;
        mMessage = message;
        FragmentTransaction transaction = manager.beginTransaction();
        if (transaction != null)
        {
            // Tagged info_dialog here and callback_dialog in onShowCallback, so the two uses can
            // be told apart by tag.
            transaction.add(this, "info_dialog");
            transaction.commitAllowingStateLoss();
        }
    }

    public void onShowCallback(FragmentManager manager, String title, String message, VoidCallback callback)
    {
        mIsErrorDialog = false;
        mTitle = title;
        mMessage = message;
        // Kept only in memory; after recreation the OK button just dismisses.
        mCallback = callback;
        FragmentTransaction transaction = manager.beginTransaction();
        if (transaction != null)
        {
            transaction.add(this, "callback_dialog");
            // commitAllowingStateLoss adds the dialog even when the host has already saved state,
            // and the add may then be lost on restore.
            transaction.commitAllowingStateLoss();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle out)
    {
        super.onSaveInstanceState(out);
        // Saves the field values that the show methods set; onCreate restores them after
        // recreation.
        out.putString("title", mTitle);
        out.putString("message", mMessage);
    }
}
