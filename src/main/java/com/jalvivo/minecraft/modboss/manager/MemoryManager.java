package com.jalvivo.minecraft.modboss.manager;

import android.os.Environment;
import android.os.StatFs;

public class MemoryManager {
    public static boolean externalMemoryAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Free bytes on the external storage volume.
     */
    public static long getAvailableExternalMemorySizeLong() {
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        return stat.getAvailableBytes();
    }

    /**
     * True when a file of fileSize bytes does not fit into freeSize bytes: FirebaseStorageManager
     * then cancels the download with a memory error.
     */
    public static boolean isNotEnoughMemory(long fileSize, long freeSize) {
        return fileSize > freeSize;
    }
}
