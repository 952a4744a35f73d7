package com.jalvivo.minecraft.modboss.callback;

/**
 * Listener with no result, used for completion or dismissal notifications.
 */
public abstract interface VoidCallback
{
    void onCallback();
}
