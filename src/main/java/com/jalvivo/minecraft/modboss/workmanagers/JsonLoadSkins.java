/*
 * Runs its base worker's download and store for skins.json, with the path set right after the base
 * constructor returns.
 */
package com.jalvivo.minecraft.modboss.workmanagers;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.WorkerParameters;

public class JsonLoadSkins extends JsonLoad {

    public JsonLoadSkins(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
        path = "skins.json";
    }
}
