/*
 * Confirmation dialog that lists a set of chosen preference strings and lets the user accept them
 * or go back to change them. onShow stores the list and adds the fragment. onCreateView builds a
 * count message and a joined list from that list. After recreation, when the list is gone, it
 * restores both texts saved by onSaveInstanceState.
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

import com.jalvivo.minecraft.modboss.R;
import com.jalvivo.minecraft.modboss.activity.ActivityLoading;
import com.jalvivo.minecraft.modboss.activity.ActivityPreferences;

import java.util.List;

public class ConfirmPrefsDialog extends DialogFragment
{
    TextView mTvPrefs, mTvMessage;
    public static ActivityPreferences mActivity;
    List<String> mList;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    public static ConfirmPrefsDialog getInstance()
    {
        return new ConfirmPrefsDialog();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Replaces the default window background with a transparent one, so only the inflated
        // layout is drawn.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View v = inflater.inflate(R.layout.dialog_confirm, container, false);

        Button btnConfirm = v.findViewById(R.id.btnConfirm);
        // Confirm closes the preference step: on ActivityLoading it calls finishPreferences, on
        // any other host it finishes the activity, then it dismisses.
        if (btnConfirm != null) btnConfirm.setOnClickListener(view ->
        {
            if (requireActivity() instanceof ActivityLoading)
                ((ActivityLoading) requireActivity()).finishPreferences();
            else requireActivity().finish();
            dismiss();
        });

        Button btnChange = v.findViewById(R.id.btnChange);
        if (btnChange != null) btnChange.setOnClickListener(view -> dismiss());

        mTvMessage = v.findViewById(R.id.tvMessage);
        if (mTvMessage != null)
        {
            if (mList != null) mTvMessage.setText(getString(R.string.dialog_compilations_subtitle, mList.size()));
            else if (savedInstanceState != null && savedInstanceState.getString("message") != null)
                mTvMessage.setText(savedInstanceState.getString("message"));
        }

        mTvPrefs = v.findViewById(R.id.tvPrefs);
        if (mTvPrefs != null)
        {
            if (mList != null)
            {
                // Joins entries with a comma and a line break, so [A, B, C] shows as three lines;
                // an empty list gives an empty string.
                String prefs = mList.size() > 0 ? mList.get(0) : "";
                for (int i = 1; i < mList.size(); i++) prefs += ",\n" + mList.get(i);
                mTvPrefs.setText(prefs);
            }
            else if (savedInstanceState != null && savedInstanceState.getString("prefs") != null)
                mTvPrefs.setText(savedInstanceState.getString("prefs"));
        }

        return v;
    }

    public void onShow(FragmentManager manager, List<String> prefs)
    {
        // mList is not put in the bundle; after recreation it is null and the saved texts are used
        // instead.
        mList = prefs;
        FragmentTransaction transaction = manager.beginTransaction();
        if (transaction != null)
        {
            transaction.add(this, "prefs_dialog");
            // commitAllowingStateLoss lets the dialog be added even after the host saved its
            // state, at the cost of the add being lost if that state is restored.
            transaction.commitAllowingStateLoss();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle out)
    {
        super.onSaveInstanceState(out);
        if (mTvMessage != null) out.putString("message", mTvMessage.getText().toString());
        if (mTvPrefs != null) out.putString("prefs", mTvPrefs.getText().toString());
    }
}
