/*
 * Single-method callback interface that delivers one String value to its caller.
 */
package com.jalvivo.minecraft.modboss.callback;

public interface StringCallback
{
    void onCallback(String string);
}
