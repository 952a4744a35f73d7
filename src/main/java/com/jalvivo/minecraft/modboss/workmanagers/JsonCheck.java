package com.jalvivo.minecraft.modboss.workmanagers;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.jalvivo.minecraft.modboss.manager.FirebaseStorageManager;
import com.jalvivo.minecraft.modboss.util.compilation.CompilationManager;

/**
 * Checks whether the file at path needs updating; subclasses set path.
 */
public abstract class JsonCheck extends Worker {

    // Set by the callback on another thread while doWork polls them.
    volatile boolean finish = false;
    volatile boolean result = true;

    String path;

    public JsonCheck(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {

        // False when no earlier step set the flag.
        boolean earlierUpdate = getInputData().getBoolean("update", false);

        FirebaseStorageManager.checkNeedUpdateJson(getApplicationContext(), result -> {

            this.result = result;
            finish = true;
        }, path);

        // Blocks the worker thread, polling every 100 ms, until the callback fires; there is no
        // timeout. An interruption, as when the work is stopped, ends the wait and the work.
        while (!finish) {

            try {

                Thread.sleep(100);

            } catch (Exception e) {

                e.printStackTrace();
                return Result.failure();

            }

        }

        // Once any step reports true, every later step passes true on.
        Data outputData = new Data.Builder()
                .putBoolean("update", result || earlierUpdate)
                .build();

        if (result || earlierUpdate) {
            CompilationManager.getInstance().setForceUpdate();
        }

        return Result.success(outputData);
    }
}
