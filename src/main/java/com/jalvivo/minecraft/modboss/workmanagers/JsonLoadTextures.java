/*
 * Runs its base worker's download and store for textures.json, with the path set right after the
 * base constructor returns.
 */
package com.jalvivo.minecraft.modboss.workmanagers;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.WorkerParameters;

public class JsonLoadTextures extends JsonLoad {

    public JsonLoadTextures(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
        path = "textures.json";
    }
}
