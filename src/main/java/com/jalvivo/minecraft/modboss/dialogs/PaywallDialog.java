/*
 * Shows a full-screen, non-cancelable purchase screen that offers three products (two
 * subscriptions and a one-time purchase), with prices taken from BillingManager. The id of the
 * selected product is kept in chosenPlan. Tapping a plan card restyles all three cards through
 * activateBtn and deactivateBtn, so exactly one looks selected. Tapping buy hands chosenPlan and
 * this fragment to BillingManager.queryPurchase, and the result returns through
 * onPurchasesUpdated. That method either shows a waiting indicator or marks the user as paid, then
 * closes the screen. A close button appears only after a delay.
 */
package com.jalvivo.minecraft.modboss.dialogs;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.jalvivo.minecraft.modboss.R;
import com.jalvivo.minecraft.modboss.activity.ActivityWebView;
import com.jalvivo.minecraft.modboss.manager.BillingManager;
import com.jalvivo.minecraft.modboss.manager.SessionManager;
import com.jalvivo.minecraft.modboss.manager.SubscriptionManager;

import java.util.List;

/**
 * Acting as its own PurchasesUpdatedListener means the billing result for a buy tap reaches the
 * same instance that holds chosenPlan.
 */
public class PaywallDialog extends DialogFragment implements PurchasesUpdatedListener {

    ImageView ivClose;
    TextView tvPrice1;
    TextView tvPrice2;
    TextView tvPrice3;
    TextView tvTerms;
    TextView tvDiscount1;
    TextView tvDiscount2;
    TextView tvDiscount3;

    /**
     * Product id of the highlighted card, always one of the three ids used below. The buy button
     * sends it, and onPurchasesUpdated compares it against the purchased SKUs.
     */
    String chosenPlan = "subscription_special_1";
    /**
     * Waiting indicator created by showDialog. Each call to showDialog replaces this reference, so
     * hideDialog can only close the most recent one.
     */
    private AlertDialog alertDialog;

    public PaywallDialog() {}

    public static PaywallDialog getInstance() {
        return new PaywallDialog();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No frame, combined with a full-screen Holo theme, lets the paywall layout fill the
        // window with no title bar.
        setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Holo_Light);
    }

    /**
     * Showing is skipped entirely when a subscription is already active. Making the dialog
     * non-cancelable blocks back-press and outside taps, so it closes only through ivClose or the
     * purchase callback.
     */
    public void onShow(FragmentActivity activity) {
        if (!SubscriptionManager.getInstance().isSubscriptionActivated()) {
            setCancelable(false);
            show(activity.getSupportFragmentManager(), "fragment_paywall");
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_paywall, container, false);
        ivClose = view.findViewById(R.id.ivClose);
        if (ivClose != null) {
            ivClose.setVisibility(View.GONE);
            ivClose.setOnClickListener(v -> {
                dismiss();
            });
            // The close button only appears after a delay
            new Handler().postDelayed(() -> {
                if (getActivity() != null && !getActivity().isFinishing() && ivClose != null)
                    getActivity().runOnUiThread(() -> ivClose.setVisibility(View.VISIBLE));
            }, 7000);
        }
        tvPrice1 = view.findViewById(R.id.tvPrice1);
        // Each price string comes from BillingManager for that plan's product id and is formatted
        // into a month, year or one-time template.
        if (tvPrice1 != null)
            tvPrice1.setText(
                    getString(R.string.paywall_price_month, BillingManager.getInstance().getPrice("subscription_special_1")));
        tvPrice2 = view.findViewById(R.id.tvPrice2);
        if (tvPrice2 != null)
            tvPrice2.setText(
                    getString(R.string.paywall_price_year, BillingManager.getInstance().getPrice("subscription_special_2")));
        tvPrice3 = view.findViewById(R.id.tvPrice3);
        if (tvPrice3 != null)
            tvPrice3.setText(
                    getString(R.string.paywall_price_onetime, BillingManager.getInstance().getPrice("deluxe_access_onetime")));
        tvDiscount1 = view.findViewById(R.id.tvDiscount1);
        if (tvDiscount1 != null)
            tvDiscount1.setText(getString(R.string.popular));
        tvDiscount2 = view.findViewById(R.id.tvDiscount2);
        // The percentages are fixed literals passed into the format strings; they are not computed
        // from the prices.
        if (tvDiscount2 != null)
            tvDiscount2.setText(getString(R.string.profit, "60%"));
        tvDiscount3 = view.findViewById(R.id.tvDiscount3);
        if (tvDiscount3 != null)
            tvDiscount3.setText(getString(R.string.discount, "30%"));
        tvTerms = view.findViewById(R.id.tvTerms);
        // Opens the user agreement link in ActivityWebView, passed under the "EXTRA" key together
        // with the BACK_ACTIVITY_LOADING flag.
        tvTerms.setOnClickListener(v -> {
            Intent intent = new Intent(getActivity(), ActivityWebView.class);
            intent.putExtra("EXTRA", getString(R.string.settings_user_agreement_link));
            intent.putExtra("BACK_ACTIVITY_LOADING", true);
            startActivity(intent);
        });
        ImageView ivIndicator1 = view.findViewById(R.id.ivIndicator1);
        ImageView ivIndicator2 = view.findViewById(R.id.ivIndicator2);
        ImageView ivIndicator3 = view.findViewById(R.id.ivIndicator3);
        ConstraintLayout btnPlan1 = view.findViewById(R.id.btnPlan1);
        ConstraintLayout btnPlan2 = view.findViewById(R.id.btnPlan2);
        ConstraintLayout btnPlan3 = view.findViewById(R.id.btnPlan3);
        TextView tvTitle1 = view.findViewById(R.id.tvTitle1);
        TextView tvTitle2 = view.findViewById(R.id.tvTitle2);
        TextView tvTitle3 = view.findViewById(R.id.tvTitle3);
        // The initial state highlights plan 1, matching chosenPlan's default and the reset on the
        // next statement.
        activateBtn(btnPlan1, ivIndicator1, tvTitle1, tvPrice1);
        deactivateBtn(btnPlan2, ivIndicator2, tvTitle2, tvPrice2);
        deactivateBtn(btnPlan3, ivIndicator3, tvTitle3, tvPrice3);
        chosenPlan = "subscription_special_1";
        if (btnPlan1 != null)
            btnPlan1.setOnClickListener(v -> {
                activateBtn(btnPlan1, ivIndicator1, tvTitle1, tvPrice1);
                deactivateBtn(btnPlan2, ivIndicator2, tvTitle2, tvPrice2);
                deactivateBtn(btnPlan3, ivIndicator3, tvTitle3, tvPrice3);
                chosenPlan = "subscription_special_1";
            });
        if (btnPlan2 != null)
            btnPlan2.setOnClickListener(v -> {
                deactivateBtn(btnPlan1, ivIndicator1, tvTitle1, tvPrice1);
                activateBtn(btnPlan2, ivIndicator2, tvTitle2, tvPrice2);
                deactivateBtn(btnPlan3, ivIndicator3, tvTitle3, tvPrice3);
                chosenPlan = "subscription_special_2";
            });
        if (btnPlan3 != null)
            btnPlan3.setOnClickListener(v -> {
                deactivateBtn(btnPlan1, ivIndicator1, tvTitle1, tvPrice1);
                deactivateBtn(btnPlan2, ivIndicator2, tvTitle2, tvPrice2);
                activateBtn(btnPlan3, ivIndicator3, tvTitle3, tvPrice3);
                chosenPlan = "deluxe_access_onetime";
            });
        Button btnBuy = view.findViewById(R.id.btnBuy);
        if (btnBuy != null)
            btnBuy.setOnClickListener(v -> {
                // Passing this as the listener routes the billing result to onPurchasesUpdated.
                BillingManager.getInstance().queryPurchase(requireActivity(), this, chosenPlan);
            });
        return view;
    }

    @Override
    public void onPurchasesUpdated(
            @NonNull final BillingResult billingResult, @Nullable final List<Purchase> purchases) {
        // Results are ignored once the activity is gone or finishing, because the handlers below
        // need requireActivity and requireContext.
        if (getActivity() != null && !getActivity().isFinishing()) {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                if (purchases != null) {
                    for (Purchase purchase : purchases) {
                        // Any state other than PURCHASED (for example a pending payment) shows a
                        // blocking indicator that hides itself after 3 * 60 * 1000 = 180000 ms.
                        if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
                            showDialog();
                            new Handler(Looper.getMainLooper())
                                    .postDelayed(
                                            () -> {
                                                hideDialog();
                                            },
                                            3 * 60 * 1000);
                        } else {
                            // A completed purchase marks the user as paid whatever it contains.
                            // The activity is recreated only if the SKUs include chosenPlan; for
                            // example, buying the yearly plan while chosenPlan is
                            // "subscription_special_2" triggers recreate.
                            SessionManager.getInstance().setUserPayed(requireActivity());
                            hideDialog();
                            if (purchase.getSkus().contains(chosenPlan)) {
                                requireActivity().recreate();
                            }
                        }
                    }
                }
            }
            // Runs for every response code while the activity is alive, including errors and
            // cancellations, so the paywall closes after any billing result.
            dismiss();
        }
    }

    /**
     * The indicator is non-cancelable, so the user cannot close it; it goes away only through
     * hideDialog.
     */
    protected void showDialog() {
        alertDialog = new AlertDialog.Builder(requireContext())
                .setView(R.layout.indicator_dialog)
                .setCancelable(false)
                .show();
    }

    protected void hideDialog() {
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
    }

    /**
     * The selected card gets zero side margins and margin_paywall above and below, plus the filled
     * indicator. The casts require btn to sit in a LinearLayout and the title and price to sit in
     * a ConstraintLayout.
     */
    private void activateBtn(ConstraintLayout btn, ImageView indicator, TextView tvTitle, TextView tvPrice) {
        ConstraintLayout.LayoutParams titleLp = (ConstraintLayout.LayoutParams) tvTitle
                .getLayoutParams();
        if (titleLp != null) {
            titleLp.topMargin = getResources().getDimensionPixelSize(R.dimen.margin_minimal);
            if (tvTitle != null) tvTitle.setLayoutParams(titleLp);
        }
        ConstraintLayout.LayoutParams priceLp = (ConstraintLayout.LayoutParams) tvPrice
                .getLayoutParams();
        if (priceLp != null) {
            priceLp.bottomMargin = getResources().getDimensionPixelSize(R.dimen.margin_minimal);
            if (tvPrice != null) tvPrice.setLayoutParams(priceLp);
        }
        LinearLayout.LayoutParams btnLp = (LinearLayout.LayoutParams) btn
                .getLayoutParams();
        if (btnLp != null) {
            btnLp.leftMargin = 0;
            btnLp.rightMargin = 0;
            btnLp.topMargin = getResources().getDimensionPixelSize(R.dimen.margin_paywall);
            btnLp.bottomMargin = getResources().getDimensionPixelSize(R.dimen.margin_paywall);
            if (btn != null) btn.setLayoutParams(btnLp);
        }
        if (indicator != null) indicator.setImageResource(R.drawable.ic_rect);
    }


    /**
     * Differs from activateBtn only in the card margins (margin_minimal on every side) and the
     * empty indicator drawable; the title and price margins are set identically in both.
     */
    private void deactivateBtn(ConstraintLayout btn, ImageView indicator, TextView tvTitle,
                               TextView tvPrice) {
        ConstraintLayout.LayoutParams titleLp = (ConstraintLayout.LayoutParams) tvTitle
                .getLayoutParams();
        if (titleLp != null) {
            titleLp.topMargin = getResources().getDimensionPixelSize(R.dimen.margin_minimal);
            if (tvTitle != null) tvTitle.setLayoutParams(titleLp);
        }
        ConstraintLayout.LayoutParams priceLp = (ConstraintLayout.LayoutParams) tvPrice
                .getLayoutParams();
        if (priceLp != null) {
            priceLp.bottomMargin = getResources().getDimensionPixelSize(R.dimen.margin_minimal);
            if (tvPrice != null) tvPrice.setLayoutParams(priceLp);
        }
        LinearLayout.LayoutParams btnLp = (LinearLayout.LayoutParams) btn
                .getLayoutParams();
        if (btnLp != null) {
            btnLp.leftMargin = getResources().getDimensionPixelSize(R.dimen.margin_minimal);
            btnLp.rightMargin = getResources().getDimensionPixelSize(R.dimen.margin_minimal);
            btnLp.topMargin = getResources().getDimensionPixelSize(R.dimen.margin_minimal);
            btnLp.bottomMargin = getResources().getDimensionPixelSize(R.dimen.margin_minimal);
            if (btn != null) btn.setLayoutParams(btnLp);
        }
        if (indicator != null) indicator.setImageResource(R.drawable.ic_rect_empty);
    }
}
