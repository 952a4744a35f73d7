/*
 * Shows the premium screen: a vertical product list plus a subtitle naming the user's current
 * plan. A tap in the adapter hands a step to BillingManager.queryPurchase with this fragment as
 * the PurchasesUpdatedListener, so billing results arrive in onPurchasesUpdated. That callback
 * marks the session as paid for purchases in the PURCHASED state and then calls update(). update()
 * rereads products from PurchaseManager and refreshes both the plan label and the list. It runs on
 * view creation, after every billing result and whenever the fragment is shown again after being
 * hidden.
 */
package com.jalvivo.minecraft.modboss.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.jalvivo.minecraft.modboss.R;
import com.jalvivo.minecraft.modboss.adapter.AdapterProduct;
import com.jalvivo.minecraft.modboss.manager.BillingManager;
import com.jalvivo.minecraft.modboss.manager.PurchaseManager;
import com.jalvivo.minecraft.modboss.manager.SessionManager;
import com.jalvivo.minecraft.modboss.manager.SubscriptionManager;
import com.jalvivo.minecraft.modboss.model.Product;
import com.jalvivo.minecraft.modboss.ui.CustomAppBar;

import java.util.List;

public class FragmentPremium extends FragmentAbstract implements PurchasesUpdatedListener {
    // layout
    CustomAppBar appBar;
    RecyclerView rvPremium;
    ProgressBar progressPremium;

    TextView mCurrentPlan;

    // adapter
    AdapterProduct mAdapter;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // screen layout
        View v = inflater.inflate(R.layout.fragment_premium, container, false);

        progressPremium = v.findViewById(R.id.pbPremium);
        appBar = v.findViewById(R.id.premiumAppBar);

        // init view adapter
        mAdapter = new AdapterProduct((step) -> BillingManager.getInstance().queryPurchase(requireActivity(), FragmentPremium.this, step));

        rvPremium = v.findViewById(R.id.rvPremium);
        // The adapter was just created, so only a missing rvPremium in the layout skips this
        // block.
        if ((rvPremium != null) && (mAdapter != null)) {
            rvPremium.setAdapter(mAdapter);

            // layout manager
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
            rvPremium.setLayoutManager(layoutManager);
        }

        mCurrentPlan = v.findViewById(R.id.tvSubtitle);

        // update() uses requireActivity(), which is safe here because onCreateView only runs while
        // attached; it also hides the progress bar.
        update();

        initAppBar();

        return v;
    }

    private void initAppBar() {
        if (appBar != null) {
            appBar.setTitle(R.string.premium);
            appBar.setSubtitle(R.string.fragment_premium_choose_your_plan);
            appBar.setLeftButtonEnabled(false, View.GONE);
            appBar.setRightButtonEnabled(false, View.GONE);
        }
    }

    /**
     * The plan label and the list each fetch the product list from PurchaseManager on their own.
     */
    void update() {
        updatePlan();
        updateList(PurchaseManager.getProducts(requireActivity()));
    }

    /**
     * The progress bar is hidden even when productList is null, so a missing list leaves an empty
     * view instead of a spinner.
     */
    void updateList(List<Product> productList) {
        // update adapter for rv catalog
        if ((rvPremium != null) && (mAdapter != null) && (productList != null)) {
            // update adapter
            mAdapter.setItemList(productList);
            // Setting the same adapter again makes the RecyclerView drop its current rows and bind
            // them all anew.
            rvPremium.setAdapter(mAdapter);

            // new layout manager
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
            rvPremium.setLayoutManager(layoutManager);
        }

        // hide progress bar
        if (progressPremium != null) {
            progressPremium.setVisibility(View.GONE);
        }
    }

    /**
     * The first product in list order with an active subscription wins: if products A and B are
     * both active, A's name is shown. With none active the free plan string is used, and the title
     * and name are joined with a newline.
     */
    void updatePlan() {
        if (mCurrentPlan != null) {
            List<Product> products = PurchaseManager.getProducts(requireActivity());

            Product currentProduct = null;

            for (Product product : products) {
                if (SubscriptionManager.getInstance().isActive(product.getId())) {
                    currentProduct = product;
                    break;
                }
            }

            if (currentProduct != null) {
                mCurrentPlan.setText(getString(R.string.plan_title) + "\n" + currentProduct.getName());
            } else {
                mCurrentPlan.setText(getString(R.string.plan_title) + "\n" + getString(R.string.free_plan));
            }
        }
    }

    @Override
    public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> purchases) {
        // requireActivity() would throw if detached, so results that arrive after the screen is
        // gone are dropped.
        if ((getActivity() == null) || (getActivity().isFinishing())) {
            return;
        }

        // Only an OK response with a non-null list counts, and only PURCHASED items mark the user
        // as paid, so pending purchases do not. setUserPayed may run once per purchased item.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (Purchase purchase : purchases) {
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    SessionManager.getInstance().setUserPayed(requireActivity());
                }
            }
        }

        // Runs for every response code, including cancellations, so the list and plan are
        // refreshed after any billing flow ends.
        update();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Shown again: refresh the data, then record this screen name with SessionManager.
        if (!hidden) {
            update();

            SessionManager.getInstance().setCurrentScreen(getActivity(), "FragmentPremium", "");
        }
    }
}
