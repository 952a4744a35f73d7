/*
 * Signs the app in to Firebase anonymously before the storage steps run, blocking the worker until
 * the sign-in attempt completes.
 */
package com.jalvivo.minecraft.modboss.workmanagers;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.google.firebase.auth.FirebaseAuth;

public class StorageAuth extends Worker {

    static final String TAG = "workmng";

    // Set by the completion listener on the main thread while doWork polls it.
    volatile boolean finish = false;
    boolean auth = false;

    public StorageAuth(@NonNull Context context, @NonNull WorkerParameters workerParams) {

        super(context, workerParams);

    }

    @NonNull
    @Override
    public Result doWork() {

        FirebaseAuth.getInstance().signInAnonymously()
                .addOnCompleteListener(task -> {

                    if (task.isComplete() && task.isSuccessful()) {

                        Log.d("TAG", "Auth");

                    }

                    // Set whether or not the sign-in worked, so a failed sign-in still lets the
                    // chain go on.
                    finish = true;

                });

        // An interruption is caught and the loop keeps waiting, so this wait ends only when the
        // listener fires.
        while (!finish) {

            try {

                Thread.sleep(100);

            } catch (Exception e) {

                e.printStackTrace();

            }

        }

        Data outputData = new Data.Builder()
                .putBoolean("auth", auth)
                .build();

        // The input is returned unchanged and the result is always success.
        return Result.success(getInputData());

    }

}
