/*
 * Works out where downloaded content is stored under the app's external files directory, and
 * writes text files. A full path is the external directory, then SAVE_PATH, then a file name.
 * Skins are named by SkinUtil; other items get a name guessed from their file link.
 * createFileWithString creates any missing parent folders before writing, and it logs I/O errors
 * instead of throwing them.
 */
package com.jalvivo.minecraft.modboss.util;

import android.content.Context;
import android.webkit.MimeTypeMap;
import android.webkit.URLUtil;

import androidx.annotation.NonNull;

import com.jalvivo.minecraft.modboss.model.JsonItemContent;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;

public class FileUtil {
    public static final String SAVE_PATH = "/mod-library/content/";

    /**
     * Returns everything after the last '/'; for example, "a/b/c.zip" gives "c.zip". A string with
     * no slash comes back whole, because lastIndexOf returns -1 and substring starts at 0.
     */
    public static String getFileName(String url) {
        return url.substring(url.lastIndexOf('/') + 1);
    }

    /**
     * get file path with file name saved by getPath(context) and getFileName(itemContent)
     *
     * @param context     context used to resolve the external files directory
     * @param itemContent content item
     * @return path with file name
     */
    @NonNull
    public static String getFilePath(@NonNull final Context context, @NonNull final JsonItemContent itemContent) {
        // SAVE_PATH starts and ends with '/', so the name lands inside the content folder,
        // directly after the external files path.
        return context.getExternalFilesDir(null) + SAVE_PATH + getFileName(itemContent);
    }

    public static String getFileName(JsonItemContent jsonItemContent) {
        if (jsonItemContent.isSkin()) {
            return SkinUtil.getSkinSaveName(jsonItemContent);
        }
        return getFileNameUrl(jsonItemContent.getFileLink());
    }

    @NonNull
    public static String getPath(@NonNull final Context context) {
        return context.getExternalFilesDir(null) + FileUtil.SAVE_PATH;
    }

    public static String getFileNameUrl(String url) {
        // Guesses the name from the URL alone, with no content disposition, passing the extension
        // taken from the URL as the mime hint.
        return URLUtil.guessFileName(url, null, MimeTypeMap.getFileExtensionFromUrl(url));
    }

    public static void createFileWithString(final File newFile, final String string) {
        FileOutputStream fos = null;
        BufferedWriter writer = null;
        // Missing parent folders are created first, since writing into a folder that does not
        // exist would fail.
        final File folder = new File(FileUtil.getPathWithOutFileName(newFile));
        if (!folder.exists()) {
            folder.mkdirs();
        }
        try {
            fos = new FileOutputStream(newFile);
            writer = new BufferedWriter(new FileWriter(newFile));
            writer.write(string);
        } catch (IOException io) {
            io.printStackTrace();
        } finally {
            try {
                if (fos != null) {
                    fos.flush();
                }
                if (fos != null) {
                    fos.close();
                }
                if (writer != null) {
                    writer.flush();
                }
                if (writer != null) {
                    writer.close();
                }
            } catch (final IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static String getPathWithOutFileName(final File file) {
        // Keeps the trailing slash; for example, /data/files/a.txt gives /data/files/.
        return file.getAbsolutePath().substring(0, file.getAbsolutePath().lastIndexOf('/') + 1);
    }
}
