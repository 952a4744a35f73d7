package com.jalvivo.minecraft.modboss.manager;

import android.content.Context;

import com.jalvivo.minecraft.modboss.R;
import com.jalvivo.minecraft.modboss.model.Product;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The store's product ids. They must stay equal to the plans PaywallDialog offers and to the ids
 * SubscriptionManager.isActive is asked about.
 */
public class PurchaseManager {
    private static final String SUBSCRIPTION_MONTH = "subscription_special_1";
    private static final String SUBSCRIPTION_YEAR = "subscription_special_2";
    private static final String ONETIME = "deluxe_access_onetime";

    public static List<String> getSubscriptionsSkuList() {
        return Arrays.asList(SUBSCRIPTION_MONTH, SUBSCRIPTION_YEAR);
    }

    public static List<String> getInAppSkuList() {
        return Arrays.asList(ONETIME);
    }

    /**
     * The three plans in the paywall's order, each with the badge text the paywall shows for it.
     */
    public static List<Product> getProducts(Context context) {
        List<Product> products = new ArrayList<>();
        products.add(new Product(SUBSCRIPTION_MONTH, context.getString(R.string.product_month),
                R.drawable.ic_product_month, context.getString(R.string.popular)));
        products.add(new Product(SUBSCRIPTION_YEAR, context.getString(R.string.product_year),
                R.drawable.ic_product_year, context.getString(R.string.profit, "60%")));
        products.add(new Product(ONETIME, context.getString(R.string.product_onetime),
                R.drawable.ic_product_onetime, context.getString(R.string.discount, "30%")));
        return products;
    }
}
