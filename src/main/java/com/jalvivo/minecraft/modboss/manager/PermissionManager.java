package com.jalvivo.minecraft.modboss.manager;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class PermissionManager {
    private static final String STORAGE_PERMISSION = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    public interface InterfacePermission {
        void onPermissionSuccessResult(int requestCode);
    }

    /**
     * Files are saved under getExternalFilesDir, which needs no permission from KitKat on, so the
     * activity (an InterfacePermission) is called back at once. Otherwise the permission is asked
     * for with requestCode and the answer arrives in the activity's onRequestPermissionsResult.
     */
    public static void onAskStoragePermissions(Activity activity, int requestCode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                || ContextCompat.checkSelfPermission(activity, STORAGE_PERMISSION) == PackageManager.PERMISSION_GRANTED) {
            if (activity instanceof InterfacePermission) {
                ((InterfacePermission) activity).onPermissionSuccessResult(requestCode);
            }
        } else {
            ActivityCompat.requestPermissions(activity, new String[]{STORAGE_PERMISSION}, requestCode);
        }
    }

    /**
     * True when the system advises explaining the storage permission before asking again.
     */
    public static boolean shouldShowStoragePermissionRationale(Activity activity) {
        return ActivityCompat.shouldShowRequestPermissionRationale(activity, STORAGE_PERMISSION);
    }
}
