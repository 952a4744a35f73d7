/*
 * Builds content URIs for files through the support FileProvider. When FileProvider rejects a path
 * with IllegalArgumentException, the file is copied into a per-manufacturer folder under the app
 * cache directory, and the URI is built for that copy instead. The copy runs on the calling
 * thread, so a large file blocks it until copying ends.
 */
package com.jalvivo.minecraft.modboss.util;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.content.FileProvider;

import java.io.File;

import org.apache.commons.io.FileUtils;

public class CustomFileProvider {

    private static final String HUAWEI_MANUFACTURER = "Huawei";

    /**
     * Returns a content uri for the file, falling back to a cached copy when FileProvider rejects the path.
     */
    public static Uri getUriForFile(Context context, String name, File fileLocation) {
        boolean isHuawei = HUAWEI_MANUFACTURER.equals(Build.MANUFACTURER);
        if (isHuawei) {
            Log.w("CustomFileProvider", "Using a Huawei device Increased likelihood of failrue...");
        }

        try {
            return FileProvider.getUriForFile(context, name, fileLocation);
        } catch (IllegalArgumentException e) {
            // The brand becomes the cache subfolder name; for example, a device reporting "Huawei"
            // copies into cacheDir/Huawei.
            String brand = isHuawei ? HUAWEI_MANUFACTURER : Build.MANUFACTURER;
            return getUriForFileCustom(context, name, fileLocation, brand);
        }
    }

    /**
     * Copies fileLocation to cacheDir/manufacturer/<same file name> and asks FileProvider for that
     * new path. This second attempt succeeds only if the provider's configured paths cover that
     * cache folder.
     */
    private static Uri getUriForFileCustom(Context context, String name, File fileLocation, String manufacturer) {

        Log.w("CustomFileProvider", "ANR Risk -- Copying the file the location cache to avoid $MANUFACTURER 'external-files-path' bug for N+ devices");
        try {
            // make a per-manufacturer folder in the cache directory
            new File(context.getCacheDir(), manufacturer).mkdirs();
            final File FOLDER = new File(context.getCacheDir(), manufacturer);
            final File cachedFile = new File(FOLDER, fileLocation.getName());

            // createNewFile is skipped when a copy already exists; FileUtils.copyFile then
            // overwrites the old contents, so a stale copy is replaced.
            if (!cachedFile.exists()) {
                // create the empty target file
                new File(FOLDER, fileLocation.getName()).createNewFile();
            }

            final File cachedFileLocation = new File(FOLDER, fileLocation.getName());

            // copy the file to the new location
            FileUtils.copyFile(fileLocation, cachedFileLocation);

            Log.i("CustomFileProvider", "Completed Android N+ $MANUFACTURER file copy. Attempting to return the cached file");

            return FileProvider.getUriForFile(context, name, cachedFileLocation);

        } catch (Exception ee) {
            Log.e("CustomFileProvider", "Failed to copy the $MANUFACTURER file. Re-throwing exception", ee);
            // Any failure, whether from copy I/O or a second rejection by FileProvider, reaches
            // the caller as IllegalArgumentException with the cause attached. This is the same
            // exception type the first attempt threw.
            throw new IllegalArgumentException("$MANUFACTURER devices are unsupported for Android N", ee);
        }
    }
}
