/*
 * Decides whether the stored content must be rebuilt: it opens the database, reports true under
 * "update" when the database is upgraded or empty, and closes it again.
 */
package com.jalvivo.minecraft.modboss.workmanagers;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.jalvivo.minecraft.modboss.Config;
import com.jalvivo.minecraft.modboss.database.Database;

public class CheckReloadDatabase extends Worker {

    static final String TAG = "workmng";

    Database db;

    public CheckReloadDatabase(@NonNull Context context, @NonNull WorkerParameters workerParams) {

        super(context, workerParams);

        db = new Database(context, Config.db_name);
    }

    @NonNull
    @Override
    public Result doWork() {

        boolean need_update;

        // The returned handle is discarded; the call only opens the database before isUpgraded and
        // isEmpty are asked.
        db.getWritableDatabase();

        need_update = db.isUpgraded() || db.isEmpty();
        db.close();

        Data outputData = new Data.Builder()
                .putBoolean("update", need_update)
                .build();

        return Result.success(outputData);
    }
}
