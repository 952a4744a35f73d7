/*
 * Empties the stored content when the incoming "update" flag is true, then hands its input on
 * unchanged so the later loading steps see the same flag.
 */
package com.jalvivo.minecraft.modboss.workmanagers;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.jalvivo.minecraft.modboss.Config;
import com.jalvivo.minecraft.modboss.database.Database;

public class ClearDatabase extends Worker {

    static final String TAG = "workmng";

    Database db;

    public ClearDatabase(@NonNull Context context, @NonNull WorkerParameters workerParams) {

        super(context, workerParams);

        db = new Database(context, Config.db_name);
    }

    @NonNull
    @Override
    public Result doWork() {

        // A missing flag counts as true, so with no input this step always clears.
        boolean update = getInputData().getBoolean("update", true);

        if (update) {

            db.clearContent();

        }

        return Result.success(getInputData());
    }
}
