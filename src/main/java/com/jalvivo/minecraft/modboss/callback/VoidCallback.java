/*
 * No-argument callback; ErrorDialog and InfoDialog call it when their OK button is pressed.
 */
package com.jalvivo.minecraft.modboss.callback;

public interface VoidCallback
{
    void onCallback();
}
