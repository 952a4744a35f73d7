/*
 * Stand-in for the Google Mobile Ads SDK's AdapterStatus (the stand-in SDK has no adapters).
 */
package com.google.android.gms.ads.initialization;

public interface AdapterStatus {
    String getDescription();

    int getLatency();
}
