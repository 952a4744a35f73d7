/*
 * Helpers that hand a skin or pack file to the game app, open that app, or ask the user for folder
 * access through the system document-tree picker. How a file reaches the game depends on the
 * Android version. From Android 11 (R) on, it goes out as a content URI with a read grant. Below
 * that, it goes out as a raw path inside a custom-scheme URI. Failures are shown to the user as a
 * toast or dialog and are not thrown to the caller.
 */
package com.jalvivo.minecraft.modboss.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.provider.DocumentsContract;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.jalvivo.minecraft.modboss.R;
import com.jalvivo.minecraft.modboss.manager.DeviceManager;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.File;

public class ImportUtil {

    /**
     * Query parameter name under which the file path travels in the pre-R custom-scheme URI.
     */
    public static  final String IMPORT = "import";

    public static void requestSpecialPermission(Activity activity, String path)
    {
        StorageManager storageManager = (StorageManager) activity.getSystemService(Context.STORAGE_SERVICE);
        Uri uri;
        // Below Android 11 nothing is launched, so no picker result ever reaches the activity.
        if (Build.VERSION.SDK_INT>= Build.VERSION_CODES.R)
        {
            StorageVolume storageVolume = storageManager.getPrimaryStorageVolume();
            Intent intent = storageVolume.createOpenDocumentTreeIntent();
            String startDir = "Android%2Fdata%2F";
            // The picker intent already carries the volume's root URI. It is rewritten below into
            // a document URI so the picker starts inside one app's data folder.
            uri = intent.getParcelableExtra(DocumentsContract.EXTRA_INITIAL_URI);
            String uriString = uri.toString();
            uriString = uriString.replace("/root/", "/document/");
            // Appends the percent-encoded form of ":Android/data/<package>/" (%3A is a colon, %2F
            // a slash), so the initial location is that fixed package's data directory on the
            // primary volume.
            uriString += "%3A" + startDir + "com.and.games505.TerrariaPaid" + "%2F";
            uri = Uri.parse(uriString);
            intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, uri);
            intent.putExtra("PATH", path);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                    | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
            // The picked tree comes back through the activity's onActivityResult with request code
            // 0. The persistable grant flag above lets that access be kept afterwards.
            activity.startActivityForResult(intent, 0);
        }
    }
    public static boolean saveContentAndroid11(Activity activity, File src, String uriString)
    {
        try
        {
            Uri uri = Uri.parse(uriString);
            return false;
        } catch (Exception e)
        {
            e.printStackTrace();
            Toast.makeText(activity, activity.getString(R.string.error_file_save)+ e.getMessage(), Toast.LENGTH_SHORT).show();
        }
        return false;
    }

    public static void onImportMinecraft(FragmentActivity activity, String srcFile)
    {
        // Checked first so that a missing game gets an error dialog instead of a failed launch.
        if(!ApkUtil.isMinecraftInstalled(activity))
        {
            DialogUtil.showError(activity, R.string.minecraft_not_installed);
            return;
        }
        try {
            // A null path does nothing at all, not even a message.
            if (srcFile != null)
            {
                if (Build.VERSION.SDK_INT>= Build.VERSION_CODES.R)
                {
                    PackageManager pm = activity.getPackageManager();
                    Intent launchIntent = pm.getLaunchIntentForPackage(ApkUtil.MINECRAFT_PACKAGE_NAME);
                    // The game's own launch intent is reused but turned into a VIEW of the file.
                    // setFlags replaces all of its launch flags with the read grant alone.
                    launchIntent.setAction(Intent.ACTION_VIEW);
                    launchIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    // The file is shared as a content URI under this app's provider authority
                    // instead of as a raw path.
                    Uri uri = CustomFileProvider.getUriForFile(activity, "com.jalvivo.minecraft.modboss.provider", new File(srcFile));
                    launchIntent.setData(uri);
                    activity.startActivity(launchIntent);
                } else {
                    // The path goes into the query unencoded, so a path /a/b.mcpack ends up as
                    // import=/a/b.mcpack.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("minecraft://?"+IMPORT+"="+srcFile));
                    activity.startActivity(intent);
                }
            }
        } catch (Exception e) {
            // Any failure, including a null launch intent from the package manager, is shown as
            // the not-installed message and reported to Crashlytics.
            ToastUtil.show(activity, R.string.minecraft_not_installed);
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }
    public static void onOpenMinecraft(Context context)
    {
        if(context == null)
            return;
        // The full package is tried before the trial one, so the full version opens when both are
        // installed. A null context returns silently.
        if(DeviceManager.checkAppInDevice(context, ApkUtil.MINECRAFT_PACKAGE_NAME, false))
        {
            AppUtil.onOpenApp(context, ApkUtil.MINECRAFT_PACKAGE_NAME);
        } else if(DeviceManager.checkAppInDevice(context, ApkUtil.MINECRAFT_TRIAL_PACKAGE_NAME, false))
        {
            AppUtil.onOpenApp(context, ApkUtil.MINECRAFT_TRIAL_PACKAGE_NAME);
        } else {
            ToastUtil.show(context, R.string.minecraft_not_installed);
        }
    }

}
