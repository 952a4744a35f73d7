/*
 * Runs its base worker's download and store for mods.json, with the path set right after the base
 * constructor returns.
 */
package com.jalvivo.minecraft.modboss.workmanagers;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.WorkerParameters;

public class JsonLoadMods extends JsonLoad {

    public JsonLoadMods(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
        path = "mods.json";
    }
}
