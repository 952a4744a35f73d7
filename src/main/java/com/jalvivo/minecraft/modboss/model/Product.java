/*
 * Holds an in-app product's id, display name, drawable image id and a condition string; two
 * products are equal when their ids match.
 */
package com.jalvivo.minecraft.modboss.model;

import java.util.Objects;

public class Product {

    private String mId;
    private String mName;

    private String mCondition;
    private int mImage;
    public static String AD_ID = "ads";

    public Product(String productID, String name, int image, String condition) {
        this.mId = productID;
        this.mName = name;
        this.mCondition = condition;
        this.mImage = image;
    }

    public String getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    public String getCondition() {
        return mCondition;
    }

    public int getImageId() {
        return mImage;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;
        Product product = (Product) o;
        // Objects.equals makes two products with null ids compare equal.
        return Objects.equals(mId, product.mId);
    }

}
