/*
 * Builds a skin pack archive from one downloaded skin image and hands it to the game import flow.
 * The import entry point derives the pack filename from the content item and asks the pack builder
 * to zip the image with a generated manifest and skins description. It then checks that the file
 * exists before passing its path on. All names flow from the item's category and name, so the
 * image, pack and texture names stay in step.
 */
package com.jalvivo.minecraft.modboss.util;

import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import com.jalvivo.minecraft.modboss.model.JsonItemContent;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SkinUtil {

    public static final String TAG = "SkinUtil";
    public static void onImportMinecraft(FragmentActivity activity, JsonItemContent jsonItemContent, String srcOriginFile)
    {
        // An empty path stops here with a toast, before any file is written.
        if(srcOriginFile.isEmpty())
        {
            ToastUtil.show(activity, "Cannot found skin image, try to download skin again");
            Log.e(TAG, "Error found skin image");
            return;
        }
        File mcpack = generatePack(getMcpackFilename(jsonItemContent), FileUtil.getPath(activity),
                new File(srcOriginFile));

        // Also catches the new File("") that generatePack returns when building the JSON fails,
        // and the pack it removes when the skin image cannot be read.
        if(!mcpack.exists()){
            ToastUtil.show(activity, "Error generate mcpack file, try to download skin again");
            Log.e(TAG, "Error generate mcpack file");
            return;
        }


        ImportUtil.onImportMinecraft(activity,  mcpack.toString());
    }
    public static File generatePack(final String packName, final String savePath, File inputPNG) {
        // Plain concatenation, so savePath must end with a separator; for example "/data/x/" +
        // "hero_red_knight.mcpack".
        String path = savePath + packName;
        File file;
        // Strips the extension to get the pack and texture name, so hero_red_knight.mcpack gives
        // hero_red_knight.
        String mcpackName = packName.replace(".mcpack", "");
        try {
            Log.d("TAG", "MCPACK NAME = " + mcpackName);

            //Manifest
            JSONObject manifest = new JSONObject();
            manifest.putOpt("format_version", 1);

            JSONObject header = new JSONObject();
            header.putOpt("name", mcpackName);
            // Fresh random UUIDs are made for the header and the module on every call, so each
            // generated pack gets a new identity even for the same skin.
            header.putOpt("uuid", UUID.randomUUID().toString());
            header.putOpt("version", new JSONArray(new int[]{1, 0, 0}));

            JSONArray modules = new JSONArray();
            JSONObject modulesObject = new JSONObject();
            modulesObject.putOpt("type", "skin_pack");
            modulesObject.putOpt("uuid", UUID.randomUUID().toString());
            modulesObject.putOpt("version", new JSONArray(new int[]{1, 0, 0}));
            modules.put(modulesObject);

            manifest.putOpt("header", header);
            manifest.putOpt("modules", modules);
            //End Manifest

            //Skins.json
            JSONObject skinJson = new JSONObject();
            skinJson.putOpt("geometry", "skinpacks/skins.json");
            skinJson.putOpt("serialize_name", mcpackName);
            skinJson.putOpt("localization_name", mcpackName);

            JSONArray skins = new JSONArray();
            JSONObject object = new JSONObject();
            object.putOpt("localization_name", "current");
            object.putOpt("geometry", "geometry.humanoid.custom");
            // Must equal the image entry name written to the zip below, or the skin would point at
            // no texture.
            object.putOpt("texture", mcpackName + ".png");
            object.putOpt("type", "free");
            skins.put(object);
            skinJson.putOpt("skins", skins);

            // Save to Storage
            File appDirectory = new File(savePath);
            // Creates the target directory tree if needed. The mkdirs result is not checked; a
            // failure surfaces when the output stream opens.
            if (!appDirectory.exists()) {
                appDirectory.mkdirs();
            }
            file = new File(path);
            // try-with-resources closes both streams, and closing the ZipOutputStream also
            // finishes the archive.
            try (ZipOutputStream zipOut = new ZipOutputStream(new FileOutputStream(file));
                 FileInputStream is = new FileInputStream(inputPNG)){
                // Entries are written in the order image, manifest.json, skins.json, all at the
                // archive root.
                ZipEntry skin = new ZipEntry(mcpackName + ".png");
                zipOut.putNextEntry(skin);
                byte[] skinBytes = new byte[is.available()];
                is.read(skinBytes);
                zipOut.write(skinBytes);
                zipOut.closeEntry();

                ZipEntry manifestJson = new ZipEntry("manifest.json");
                zipOut.putNextEntry(manifestJson);
                // getBytes uses the platform default charset, which is UTF-8 on Android.
                zipOut.write(manifest.toString().getBytes());
                zipOut.closeEntry();

                ZipEntry skinsJson = new ZipEntry("skins.json");
                zipOut.putNextEntry(skinsJson);
                zipOut.write(skinJson.toString().getBytes());
                zipOut.closeEntry();
            } catch (Exception e) {
                System.out.println(e.getMessage());
                // A pack that could not be written whole is removed, so the caller's check fails.
                file.delete();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return new File("");
        }
        return file;
    }
    /**
     * With a category, the name is the category, an underscore, then the lowercased name with
     * spaces as underscores; category hero and name Red Knight give hero_red_knight.png. Without a
     * category the name is used unchanged, giving Red Knight.png.
     */
    public static String getSkinSaveName(JsonItemContent jsonItemContent)
    {
        if(jsonItemContent.getCategory() != null && !jsonItemContent.getCategory().isEmpty())
            return jsonItemContent.getCategory() + "_" + jsonItemContent.getName().toLowerCase().replace(' ', '_') + ".png";
        return jsonItemContent.getName() + ".png";
    }
    /**
     * Swaps every .png occurrence for .mcpack, so hero_red_knight.png becomes
     * hero_red_knight.mcpack.
     */
    public static String getMcpackFilename(JsonItemContent jsonItemContent)
    {
        return getSkinSaveName(jsonItemContent).replace(".png", ".mcpack");
    }

}
