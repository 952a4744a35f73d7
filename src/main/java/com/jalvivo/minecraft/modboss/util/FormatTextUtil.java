/*
 * Formats timestamps as short dates and byte counts as readable sizes.
 */
package com.jalvivo.minecraft.modboss.util;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class FormatTextUtil {
    public static String getFormatDate(long time) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MMM dd yyyy", Locale.getDefault());
        return simpleDateFormat.format(time);
    }

    public static String getFileSize(long size) {
        // Zero or negative sizes print "0" with no unit.
        if (size <= 0) return "0";
        final String[] units = new String[] { "B", "KB", "MB", "GB", "TB" };
        // digitGroups is the power of 1024 at or below size. For 1536, log base 1024 is about
        // 1.06, giving 1, so the result is "1.5 KB".
        int digitGroups = (int) (Math.log10(size) / Math.log10(1024));
        return new DecimalFormat("#,##0.#").format(size / Math.pow(1024, digitGroups)) + " " + units[digitGroups];
    }

}
