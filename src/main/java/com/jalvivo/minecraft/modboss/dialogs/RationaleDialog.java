/*
 * A small dialog offering cancel and retry. Retry runs the callback given to onShow and then
 * dismisses; cancel only dismisses. onShow stores the callback before adding the fragment, so it
 * is already set when the buttons can be tapped.
 */
package com.jalvivo.minecraft.modboss.dialogs;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.jalvivo.minecraft.modboss.R;
import com.jalvivo.minecraft.modboss.callback.VoidCallback;

public class RationaleDialog extends DialogFragment {

    /**
     * Set only by onShow. The null check lets retry simply dismiss when no callback was given.
     */
    VoidCallback mCallback;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public static RationaleDialog getInstance() {
        return new RationaleDialog();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // A transparent window background lets the layout's own shape show instead of the default
        // dialog frame.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        final View view = inflater.inflate(R.layout.dialog_rationale, container, false);
        Button btnCancel = view.findViewById(R.id.btnCancel);
        if (btnCancel != null) btnCancel.setOnClickListener(v -> {
            dismiss();
        });
        Button btnRetry = view.findViewById(R.id.btnRetry);
        if (btnRetry != null) btnRetry.setOnClickListener(v -> {
            if (mCallback != null) mCallback.onCallback();
            dismiss();
        });
        return view;
    }

    public void onShow(FragmentManager fragmentManager, VoidCallback callback) {
        mCallback = callback;
        FragmentTransaction ft = fragmentManager.beginTransaction();
        if (ft != null) {
            ft.add(this, "rationale_dialog");
            // Allowing state loss lets the dialog be added even after the activity has saved its
            // state, where a plain commit would throw.
            ft.commitAllowingStateLoss();
        }
    }
}
