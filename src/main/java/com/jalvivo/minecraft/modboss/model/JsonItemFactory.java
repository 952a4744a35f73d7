/*
 * Turns a downloaded JSONArray into JsonItemContent objects, optionally rewriting each item's bare
 * file and image names into paths under an id folder. That id is the item's own id or, failing
 * that, the config file name before its first dot; skins also get a category segment. Array
 * entries that are not objects are skipped, and a null array gives an empty list.
 */
package com.jalvivo.minecraft.modboss.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonItemFactory {

    /**
     * Builds url + "/files/" + first letter lowercased + "/" + name, e.g. url "u" and "Dragon.zip"
     * give "u/files/d/Dragon.zip". Names already containing "/files/" are left as they are, so
     * calling twice does not nest prefixes.
     */
    public static void checkFilePath(JSONObject jsonObject, String key, String url) throws JSONException {
        String fileOrImageName = jsonObject.optString(key);

        if (!fileOrImageName.isEmpty() && !fileOrImageName.contains("/files/"))
            jsonObject.put(key, new StringBuilder(url).append("/files/").append(fileOrImageName.toLowerCase().charAt(0)+"/").append(fileOrImageName));
    }

    /**
     * Example: "skins.json" gives "skins". The name must contain a dot, or indexOf returns -1 and
     * substring throws.
     */
    public static String getId(String config) {
        return config.substring(0, config.indexOf("."));
    }


    public static List<JsonItemContent> getListJsonItemFromJsonArray(JSONArray jsonArray, String pathConfig) {
        List<JsonItemContent> itemList = new ArrayList<>();

        String key = pathConfig.substring(0, pathConfig.indexOf("."));
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.optJSONObject(i);
                if (jsonObject != null) {
                    try {
                        String urlLink;
                        // The item's own id, lowercased, sets the folder; without one the config
                        // name is used and also written back as the item's id.
                        if (jsonObject.has("id")) {
                            urlLink = "/" + jsonObject.optString("id").toLowerCase();
                        } else {
                            urlLink = "/" + key;
                            jsonObject.put("id", getId(pathConfig));
                        }

                        // Example: config "skins.json", no id, category "Girls" gives
                        // "/skins/girls".
                        if (getId(pathConfig).equals("skins")) {
                            urlLink += "/" + jsonObject.optString("category").toLowerCase();
                        }

                        String fileLink = jsonObject.optString("file_link");
                        String imageLink = jsonObject.optString("image_link");

                        // A link already containing "/files/" is taken as complete and not
                        // prefixed again.
                        if (!fileLink.isEmpty() && !fileLink.contains("/files/")) {
                            jsonObject.put("file_link", new StringBuilder(urlLink).append("/files/").append(fileLink));
                        }
                        if (!imageLink.isEmpty() && !imageLink.contains("/images/")) {
                            // Example: folder "/mods" and "a.png,b.png" become
                            // "/mods/images/a.png,/mods/images/b.png".
                            StringBuilder imagesPath = new StringBuilder(urlLink);
                            imagesPath.append("/images/");

                            // prefix every comma-separated image name with the images path
                            imageLink = imagesPath + imageLink.replace(",", "," + imagesPath);
                            jsonObject.put("image_link", imageLink);

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Added even when a put threw, with whatever fields were already rewritten.
                    itemList.add(new JsonItemContent(jsonObject));
                }
            }
        }
        return itemList;

    }

    /**
     * Same conversion without touching ids or links.
     */
    public static List<JsonItemContent> getListJsonItemFromJsonArray(JSONArray jsonArray) {
        List<JsonItemContent> itemList = new ArrayList<>();
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.optJSONObject(i);


                if (jsonObject != null) {

                    itemList.add(new JsonItemContent(jsonObject));
                }

            }
        }
        return itemList;
    }

}
