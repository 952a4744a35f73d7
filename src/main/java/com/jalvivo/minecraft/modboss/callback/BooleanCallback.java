/*
 * Single-method callback interface that delivers one Boolean result to its caller.
 */
package com.jalvivo.minecraft.modboss.callback;

public interface BooleanCallback
{
    void onCallback(Boolean aBoolean);
}
