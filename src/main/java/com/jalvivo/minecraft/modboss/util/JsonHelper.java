/*
 * Reads JSON text from app assets or a URL, turns JSON arrays into category and compilation model
 * lists, and picks a localized string from a JSON object. The readers never throw. The asset
 * loaders fall back to an empty array or an empty string, and the URL reader falls back to null.
 * The two list builders skip entries that are not objects.
 */
package com.jalvivo.minecraft.modboss.util;

import android.content.Context;
import android.util.Log;

import com.jalvivo.minecraft.modboss.model.JsonItemCategory;
import com.jalvivo.minecraft.modboss.model.JsonItemCompilation;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonHelper {
    private  static  final String TAG = "JsonHelper";

    /**
     * Returns an empty array when either argument is null, or when opening, reading or parsing
     * fails, including on an OutOfMemoryError.
     */
    public static JSONArray getJsonArrayFromAssets(Context context, String fileName) {
        JSONArray jsonArray = new JSONArray();
        if(context == null || fileName == null)
            return jsonArray;
        try {
            InputStream is = context.getAssets().open(fileName);
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            // Decodes with the platform default charset, which is UTF-8 on Android.
            String json = new String(buffer);
            jsonArray = new JSONArray(json);
        } catch (OutOfMemoryError | Exception e) {
            e.printStackTrace();
        }
        return jsonArray;
    }
    /**
     * Same read as the array loader but returns the raw text, or an empty string on null input or
     * any failure.
     */
    public static String getStringFromAssets(Context context, String fileName) {
        String json = "";
        if(context == null || fileName == null)
            return "";
        try {
            InputStream is = context.getAssets().open(fileName);
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer);
            Log.d(TAG, "getJsonArrayFromStorage size: " + size);
        } catch (OutOfMemoryError | Exception  e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Null input gives an empty list. Entries that are not JSON objects, such as numbers or nested
     * arrays, are skipped, so the list can be shorter than the array.
     */
    public static ArrayList<JsonItemCategory> getJsonItemCategoriesFromJsonArray(JSONArray jsonArray){
        ArrayList<JsonItemCategory> jsonItems = new ArrayList<>();
        if(jsonArray == null)
            return jsonItems;
        for (int i = 0; i <jsonArray.length(); i++) {
            JSONObject jsonObject = jsonArray.optJSONObject(i);
            if(jsonObject != null) {
                jsonItems.add(new JsonItemCategory(jsonObject));
            }

        }
        return jsonItems;
    }
    /**
     * Mirrors the category builder for compilation items, with the same null and skip rules.
     */
    public static ArrayList<JsonItemCompilation> getJsonItemCompilationsFromJsonArray(JSONArray jsonArray){
        ArrayList<JsonItemCompilation> jsonItemCompilations = new ArrayList<>();
        if(jsonArray == null)
            return jsonItemCompilations;
        for (int i = 0; i <jsonArray.length(); i++) {
            JSONObject jsonObject = jsonArray.optJSONObject(i);
            if(jsonObject != null) {
                jsonItemCompilations.add(new JsonItemCompilation(jsonObject));
            }

        }
        return jsonItemCompilations;
    }

    /**
     * Blocking network read of the whole response as UTF-8 text, so it must not run on the main
     * thread, where Android throws NetworkOnMainThreadException. Returns null on a malformed URL
     * or any IO error.
     */
    public static String getDataFromUrl(String urlString) {
        String result = null;
        Log.v("INFO", "Requesting: " + urlString);
        InputStream is = null;
        BufferedReader bufReader = null;
        try {
            URL url = new URL(urlString);
            is = url.openStream();
            bufReader = new BufferedReader(new InputStreamReader(is, Charset.forName("UTF-8")));
            result = JsonHelper.readAll(bufReader);
        } catch (IOException e)
        {
            e.printStackTrace();
        } finally {
            // Both are closed in finally whether or not reading succeeded. A failure while closing
            // is only printed.
            try {
                if (is != null) {
                    is.close();
                }
                if (bufReader != null) {
                    bufReader.close();
                }
            } catch (IOException e)
            {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Reads one char at a time until end of stream; the BufferedReader passed in keeps each read
     * from going to the network stream.
     */
    private static String readAll(Reader rd) throws IOException {
        StringBuilder sb = new StringBuilder();
        int cp;
        while ((cp = rd.read()) != -1) {
            sb.append((char) cp);
        }
        return sb.toString();
    }
    /**
     * Looks up localized variants of name for the default locale in a fixed order and returns the
     * first non-empty one. Otherwise it returns the plain key's value, which is empty if absent,
     * since optString returns "". Example with name "title" and locale es_MX: tries title-es, then
     * title.es, then title.es_mx, then title.
     */
    public static String checkLocaleJsonObject(JSONObject jsonObject, String name)
    {
        String lang = Locale.getDefault().getLanguage();
        String country = Locale.getDefault().getCountry();
        if(!jsonObject.isNull(name + "-" + lang) && !jsonObject.optString(name + "-" + lang).isEmpty())
        {
            return jsonObject.optString(name + "-" + lang);
        } else if(!jsonObject.isNull(name + "." + lang) && !jsonObject.optString(name + "." + lang).isEmpty())
        {
            return jsonObject.optString(name + "." + lang);
        } else if(!jsonObject.isNull(name + "." + lang + "_" + country.toLowerCase()) && !jsonObject.optString(name + "." + lang + "_" + country.toLowerCase()).isEmpty())
        {
            return jsonObject.optString(name + "." + lang + "_" + country.toLowerCase());
        } else
        {
            return jsonObject.optString(name);
        }
    }
}
