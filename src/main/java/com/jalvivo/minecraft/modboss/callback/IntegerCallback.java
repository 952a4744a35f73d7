/*
 * Single-method callback interface that delivers one Integer result to its caller.
 */
package com.jalvivo.minecraft.modboss.callback;

public interface IntegerCallback
{
    void onCallback(Integer integer);
}
