/*
 * Six named phases; their ordinal values follow the declared order.
 */
package com.jalvivo.minecraft.modboss.util;

public enum RookiePhase {
    DIALOGS,
    PREFERENCES,
    TUTORIAL,
    HOME_SCREEN,
    FIRST_COMPILATION,
    AFTER_FIRST_COMPILATION,
}
