/*
 * Small string helpers for comma lists, clipboard copying and size labels.
 */
package com.jalvivo.minecraft.modboss.util;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.stream.Collectors;

public class StringUtil {
    /**
     * All whitespace is removed before splitting, so " a, b c " gives [a, bc]. Trailing empty
     * items are dropped by split.
     */
    public static String[] splitStringComma(String in){
        in = in.replaceAll("\\s+","");
        return in.split(",");
    }

    public static String getFirstStringFromArray(String in)
    {
        // An empty input yields a single empty item, so this returns "" rather than failing.
        return splitStringComma(in)[0];
    }

    public static void copyToClipboard(Activity activity, String text)
    {
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("mod-licrary", text);
        clipboard.setPrimaryClip(clip);
    }

    public static String sizeToString(long size)
    {
        String strSize;
        if(size <= 0)
        {
            strSize = "1b";
        } else if(size < 1000)
        {
            strSize = String.valueOf(size) + " Kb";
        } else if (size < 1000000)
        {
            // Example: 2345 becomes 2345/1000 = 2 and 345/100 = 3, giving "2.3 Mb". Zero or
            // negative input gives "1b".
            strSize = String.valueOf(size/1000) + "."
                    + String.valueOf(size % 1000/100) + " Mb";
        }
        else
        {
            strSize = String.valueOf(size/1000000) + " Gb";
        }
        return strSize;
    }
    public static ArrayList<String> stringToList(String in)
    {
        // Unlike splitStringComma, this keeps any whitespace around the items.
        return Arrays.stream(in.split(",")).collect(Collectors.toCollection(ArrayList::new));
    }
    public static String listToString(ArrayList<String> in) {
        return in.stream().map(Object::toString).collect(Collectors.joining(","));
    }
}
