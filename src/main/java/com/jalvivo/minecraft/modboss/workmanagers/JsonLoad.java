/*
 * Downloads the JSON array for the path a subclass sets, turns it into items and stores them in
 * the database, but only when the incoming "update" flag is true. The download is asynchronous, so
 * doWork blocks its thread, polling the flag the callback sets after the items are stored. The
 * input is returned as output, so each loader in a chain passes the same flag on.
 */
package com.jalvivo.minecraft.modboss.workmanagers;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.jalvivo.minecraft.modboss.Config;
import com.jalvivo.minecraft.modboss.database.Database;
import com.jalvivo.minecraft.modboss.manager.FirebaseStorageManager;
import com.jalvivo.minecraft.modboss.model.JsonItemFactory;

public abstract class JsonLoad extends Worker {

    static final String TAG = "workmng";

    // Set by the download callback on another thread while doWork polls it.
    volatile boolean finish = false;

    Database db;

    String path;

    public JsonLoad(@NonNull Context context, @NonNull WorkerParameters workerParams) {

        super(context, workerParams);

        db = new Database(context, Config.db_name);
    }

    @NonNull
    @Override
    public Result doWork() {

        Log.d(TAG, "doWork: start");

        long start = System.currentTimeMillis();

        // A missing flag counts as true, so the load runs unless an earlier step said otherwise.
        boolean update = getInputData().getBoolean("update", true);

        if (update) {

            FirebaseStorageManager.requestDataArray(getApplicationContext(), (array) -> {

                Log.d("TAG", "request time = " + String.valueOf(System.currentTimeMillis() - start));

                // The store key is the path up to its first dot, e.g. "mods.json" gives "mods".
                db.addContent(JsonItemFactory.getListJsonItemFromJsonArray(array, path), path.substring(0, path.indexOf(".")));
                finish = true;


            }, path);


            // Logged once the request is sent, before it completes.
            Log.d(TAG, "doWork: end");

            // ожидание завершения запроса
            // An interruption, as when the work is stopped, ends the wait and the work.
            while (!finish) {

                try {

                    Thread.sleep(100);

                } catch (Exception e) {

                    e.printStackTrace();
                    return Result.failure();

                }

            }

        }

        Log.d("TAG", "load to db time = " + String.valueOf(System.currentTimeMillis() - start));

        return Result.success(getInputData());
    }
}
