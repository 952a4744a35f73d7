package com.jalvivo.minecraft.modboss.dialogs;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.ads.RequestConfiguration;
import com.jalvivo.minecraft.modboss.R;
import com.jalvivo.minecraft.modboss.activity.ActivityWebView;
import com.jalvivo.minecraft.modboss.ads.AdMobManager;
import com.jalvivo.minecraft.modboss.manager.SharedPreferencesManager;
import com.jalvivo.minecraft.modboss.util.SingleClickListener;
import com.jalvivo.minecraft.modboss.util.ToastUtil;

/**
 * First step of the loading gate: shows the user agreement and the confidentiality policy and asks
 * the user's age. Accepting stores the agreement and applies the age-based ad settings, then reports
 * to the host once. It cannot be cancelled.
 */
public class UserAgreementDialog extends DialogFragment
{
    private static final String USER_AGREEMENT_KEY = "user_agreement_accepted";
    private static final int ADULT_AGE = 18;

    /**
     * Implemented by the host activity, which is called back once the agreement is accepted.
     */
    public interface InterfaceUserAgreementDialog
    {
        void onUserAgreementDialogClosed();
    }

    public static UserAgreementDialog getInstance()
    {
        return new UserAgreementDialog();
    }

    /**
     * True once the user has accepted the agreement.
     */
    public static boolean isUserAgreementDialogPref()
    {
        return SharedPreferencesManager.getInstance().getBoolean(USER_AGREEMENT_KEY, false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View v = inflater.inflate(R.layout.dialog_user_agreement, container, false);

        TextView tvUserAgreement = v.findViewById(R.id.tvUserAgreement);
        if (tvUserAgreement != null) tvUserAgreement.setOnClickListener(
                view -> openLink(R.string.settings_user_agreement_link));

        TextView tvConfidentiality = v.findViewById(R.id.tvConfidentiality);
        if (tvConfidentiality != null) tvConfidentiality.setOnClickListener(
                view -> openLink(R.string.settings_confidentiality_link));

        EditText etAge = v.findViewById(R.id.etAge);
        Button btnAccept = v.findViewById(R.id.btnAccept);
        if (btnAccept != null && etAge != null) btnAccept.setOnClickListener(new SingleClickListener()
        {
            @Override
            public void onSingleClick(View view)
            {
                String age = etAge.getText().toString().trim();
                if (age.isEmpty())
                {
                    ToastUtil.show(requireActivity(), R.string.user_agreement_age_empty);
                    return;
                }
                onAccept(Integer.parseInt(age));
            }
        });
        return v;
    }

    public void onShow(FragmentActivity activity)
    {
        // The loading screen waits for this dialog, so it can only be left by accepting.
        setCancelable(false);
        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        if (transaction != null)
        {
            transaction.add(this, "user_agreement_dialog");
            transaction.commitAllowingStateLoss();
        }
    }

    /**
     * Under AdMobManager.PA_AGE the ads are non-personalised, tagged under the age of consent and
     * limited to the G rating; under ADULT_AGE they are limited to the T rating.
     */
    private void onAccept(int age)
    {
        boolean underAge = age < AdMobManager.PA_AGE;
        AdMobManager.setPersonalAdsAllowed(age);
        AdMobManager.setTagForUnderAgeOfConsent(requireActivity(), underAge ? 1 : 0);
        AdMobManager.setMaxAdContentRating(requireActivity(), underAge ? RequestConfiguration.MAX_AD_CONTENT_RATING_G
                : age < ADULT_AGE ? RequestConfiguration.MAX_AD_CONTENT_RATING_T : RequestConfiguration.MAX_AD_CONTENT_RATING_MA);
        AdMobManager.setPersonAdsPref(underAge ? AdMobManager.EXTRA_NPA_VALUE_YES : AdMobManager.EXTRA_NPA_VALUE_NO);
        AdMobManager.initialize(requireActivity());
        SharedPreferencesManager.getInstance().putBoolean(USER_AGREEMENT_KEY, true);

        if (requireActivity() instanceof InterfaceUserAgreementDialog)
            ((InterfaceUserAgreementDialog) requireActivity()).onUserAgreementDialogClosed();
        dismiss();
    }

    private void openLink(int linkResId)
    {
        Intent intent = new Intent(requireActivity(), ActivityWebView.class);
        intent.putExtra("EXTRA", getString(linkResId));
        intent.putExtra("BACK_ACTIVITY_LOADING", true);
        startActivity(intent);
    }
}
