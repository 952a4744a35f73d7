/*
 * Guesses a file name for a URL from its path and the extension found in it.
 */
package com.jalvivo.minecraft.modboss.util;

import android.webkit.MimeTypeMap;
import android.webkit.URLUtil;

public class UrlHelper {
    public static String getFileNameUrl(String url){
        return  URLUtil.guessFileName(url,null, MimeTypeMap.getFileExtensionFromUrl(url));
    }
}
