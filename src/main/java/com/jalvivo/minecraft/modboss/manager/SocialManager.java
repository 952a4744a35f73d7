package com.jalvivo.minecraft.modboss.manager;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.jalvivo.minecraft.modboss.R;
import com.jalvivo.minecraft.modboss.util.CustomFileProvider;

import java.io.File;

public class SocialManager {
    /**
     * Shares the app's name with its store page link, built from the package name as ActivityItem
     * builds it.
     */
    public static void onShareApp(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.app_name)
                + "\nhttps://play.google.com/store/apps/details?id=" + activity.getPackageName());
        activity.startActivity(Intent.createChooser(intent, null));
    }

    /**
     * Shares the image through the app's FileProvider authority, with text as its message.
     */
    public static void onShareImage(Activity activity, File file, String text) {
        Uri uri = CustomFileProvider.getUriForFile(activity, "com.jalvivo.minecraft.modboss.provider", file);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(intent, null));
    }
}
