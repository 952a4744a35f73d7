/*
 * Stand-in for the Google Mobile Ads SDK's RequestConfiguration: holds the settings it is given.
 */
package com.google.android.gms.ads;

import java.util.ArrayList;
import java.util.List;

public class RequestConfiguration {
    public static final String MAX_AD_CONTENT_RATING_G = "G";
    public static final String MAX_AD_CONTENT_RATING_PG = "PG";
    public static final String MAX_AD_CONTENT_RATING_T = "T";
    public static final String MAX_AD_CONTENT_RATING_MA = "MA";

    /**
     * Marks a String holding one of the MAX_AD_CONTENT_RATING_ values.
     */
    public @interface MaxAdContentRating {
    }

    private final List<String> mTestDeviceIds;
    private final String mMaxAdContentRating;
    private final int mTagForChildDirectedTreatment;
    private final int mTagForUnderAgeOfConsent;

    private RequestConfiguration(Builder builder) {
        mTestDeviceIds = builder.mTestDeviceIds;
        mMaxAdContentRating = builder.mMaxAdContentRating;
        mTagForChildDirectedTreatment = builder.mTagForChildDirectedTreatment;
        mTagForUnderAgeOfConsent = builder.mTagForUnderAgeOfConsent;
    }

    public String getMaxAdContentRating() {
        return mMaxAdContentRating;
    }

    public int getTagForUnderAgeOfConsent() {
        return mTagForUnderAgeOfConsent;
    }

    public Builder toBuilder() {
        return new Builder()
                .setTestDeviceIds(mTestDeviceIds)
                .setMaxAdContentRating(mMaxAdContentRating)
                .setTagForChildDirectedTreatment(mTagForChildDirectedTreatment)
                .setTagForUnderAgeOfConsent(mTagForUnderAgeOfConsent);
    }

    public static class Builder {
        private List<String> mTestDeviceIds = new ArrayList<>();
        private String mMaxAdContentRating = "";
        private int mTagForChildDirectedTreatment = -1;
        private int mTagForUnderAgeOfConsent = -1;

        public Builder setTestDeviceIds(List<String> testDeviceIds) {
            mTestDeviceIds = new ArrayList<>(testDeviceIds);
            return this;
        }

        /**
         * Any string is kept here; the library keeps only G, PG, T, MA or the empty default, and
         * logs and ignores other values.
         */
        public Builder setMaxAdContentRating(@MaxAdContentRating String rating) {
            mMaxAdContentRating = rating;
            return this;
        }

        /**
         * Any int is kept here; the library ignores values other than its -1, 0 and 1 tags.
         */
        public Builder setTagForChildDirectedTreatment(int tag) {
            mTagForChildDirectedTreatment = tag;
            return this;
        }

        public Builder setTagForUnderAgeOfConsent(int tag) {
            mTagForUnderAgeOfConsent = tag;
            return this;
        }

        public RequestConfiguration build() {
            return new RequestConfiguration(this);
        }
    }
}
