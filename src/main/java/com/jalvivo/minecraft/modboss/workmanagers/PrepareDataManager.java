/*
 * Builds and enqueues the data refresh as one WorkManager chain: sign in, check the database, run
 * the four remote JSON checks, clear the database if needed, then load mods, maps, skins and
 * textures. Each step's output becomes the next step's input, so the "update" flag from the
 * database check is ORed by each JSON check and then read by the clear and load steps.
 */
package com.jalvivo.minecraft.modboss.workmanagers;

import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

public class PrepareDataManager {

    Context mContext;

    public PrepareDataManager(Context context) {

        mContext = context;
    }

    /**
     * Returns live status for the final step only, so an observer sees success after every step
     * has run; when a step fails, WorkManager fails the steps after it, and the returned work
     * reports that failure.
     */
    public LiveData<WorkInfo> reloadJsonData() {

        // Every request carries the "db" tag so the whole chain can be looked up or cancelled
        // together.
        OneTimeWorkRequest auth = new OneTimeWorkRequest.Builder(StorageAuth.class)
                .addTag("db")
                .build();

        OneTimeWorkRequest checkReload = new OneTimeWorkRequest.Builder(CheckReloadDatabase.class)
                .addTag("db")
                .build();

        OneTimeWorkRequest jsonCheckMods = new OneTimeWorkRequest.Builder(JsonCheckMods.class)
                .addTag("db")
                .build();

        OneTimeWorkRequest jsonCheckMaps = new OneTimeWorkRequest.Builder(JsonCheckMaps.class)
                .addTag("db")
                .build();

        OneTimeWorkRequest jsonCheckSkins = new OneTimeWorkRequest.Builder(JsonCheckSkins.class)
                .addTag("db")
                .build();

        OneTimeWorkRequest jsonCheckTextures = new OneTimeWorkRequest.Builder(JsonCheckTextures.class)
                .addTag("db")
                .build();




        OneTimeWorkRequest clearDatabase = new OneTimeWorkRequest.Builder(ClearDatabase.class)
                .addTag("db")
                .build();

        OneTimeWorkRequest jsonLoadMods = new OneTimeWorkRequest.Builder(JsonLoadMods.class)
                .addTag("db")
                .build();

        OneTimeWorkRequest jsonLoadMaps = new OneTimeWorkRequest.Builder(JsonLoadMaps.class)
                .addTag("db")
                .build();

        OneTimeWorkRequest jsonLoadSkins = new OneTimeWorkRequest.Builder(JsonLoadSkins.class)
                .addTag("db")
                .build();

        OneTimeWorkRequest jsonLoadTextures = new OneTimeWorkRequest.Builder(JsonLoadTextures.class)
                .addTag("db")
                .build();

        WorkManager.getInstance(mContext)
                .beginWith(auth)
                .then(checkReload)
                .then(jsonCheckMods)
                .then(jsonCheckMaps)
                .then(jsonCheckSkins)
                .then(jsonCheckTextures)
                .then(clearDatabase)
                .then(jsonLoadMods)
                .then(jsonLoadMaps)
                .then(jsonLoadSkins)
                .then(jsonLoadTextures)
                .enqueue();

        return WorkManager.getInstance(mContext).getWorkInfoByIdLiveData(jsonLoadTextures.getId());

    }
}
