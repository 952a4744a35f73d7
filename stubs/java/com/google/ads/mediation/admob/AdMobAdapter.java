/*
 * Stand-in for the Google Mobile Ads SDK's AdMobAdapter: the class that AdMob's network extras
 * are keyed to.
 */
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}
