/*
 * Error dialog showing an optional message, a looping alert animation and an OK button. onShow
 * stores the message, and in one overload also a callback, then adds the fragment, and
 * onCreateView reads the stored message. The message is saved and restored across recreation, but
 * the callback is not.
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

public class ErrorDialog extends DialogFragment
{
    String mMessage;
    /**
     * Not saved in the bundle, so after recreation the OK button only dismisses.
     */
    VoidCallback mCallback;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) mMessage = savedInstanceState.getString("message");
    }

    public static ErrorDialog getInstance()
    {
        return new ErrorDialog();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View v = inflater.inflate(R.layout.dialog_error, container, false);
        Button btnOk = v.findViewById(R.id.btnOK);
        if (btnOk != null) btnOk.setOnClickListener(
                view->
                {
                    // Dismisses before running the callback, so the callback runs after dismiss
                    // has already been called.
                    dismiss();
                    if (mCallback != null) mCallback.onCallback();
                });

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

        LottieAnimationView animAlert = v.findViewById(R.id.animAlert);
        if (animAlert != null)
        {
            animAlert.setRepeatMode(LottieDrawable.RESTART);
            animAlert.setRepeatCount(LottieDrawable.INFINITE);
            animAlert.playAnimation();
        }
        return v;
    }

    public void onShow(FragmentManager manager, String message)
    {
        // Leaves mCallback unchanged; on a fresh instance from getInstance it is null and OK only
        // dismisses.
        mMessage = message;
        FragmentTransaction transaction = manager.beginTransaction();
        if (transaction != null)
        {
            transaction.add(this, "error_dialog");
            // commitAllowingStateLoss adds the dialog even after the host saved its state, and
            // such an add can be lost on restore.
            transaction.commitAllowingStateLoss();
        }
    }

    public void onShow(FragmentManager manager, String message, VoidCallback callback)
    {
        // Same as the two-argument onShow but also keeps callback, which the OK button runs after
        // dismiss.
        mMessage = message;
        mCallback = callback;
        FragmentTransaction transaction = manager.beginTransaction();
        if (transaction != null)
        {
            transaction.add(this, "error_dialog");
            transaction.commitAllowingStateLoss();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle out)
    {
        // Saves mMessage, which onShow sets and onCreate restores after recreation.
        super.onSaveInstanceState(out);
        // A null mMessage is stored as null, so onCreate restores null and the message view is
        // hidden again.
        out.putString("message", mMessage);
    }
}
