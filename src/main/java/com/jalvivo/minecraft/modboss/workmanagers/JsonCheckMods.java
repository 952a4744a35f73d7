/*
 * Runs its base worker's remote update check for mods.json, with the path set right after the base
 * constructor returns.
 */
package com.jalvivo.minecraft.modboss.workmanagers;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.WorkerParameters;

public class JsonCheckMods extends JsonCheck {



    public JsonCheckMods(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);

        path = "mods.json";
    }
}
