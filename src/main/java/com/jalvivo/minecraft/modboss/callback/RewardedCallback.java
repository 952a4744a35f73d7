/*
 * Callback interface with two no-argument methods, onCallback and onFailure, for separate
 * outcomes.
 */
package com.jalvivo.minecraft.modboss.callback;

public interface RewardedCallback
{
    void onCallback();

    void onFailure();
}
