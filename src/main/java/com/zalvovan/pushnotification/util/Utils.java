/*
 * Static helpers for formatting timestamps, generating compact uppercase random identifiers,
 * substituting defaults for null strings and reading the app's display label.
 */
package com.zalvovan.pushnotification.util;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

public class Utils {
    public static final String FORMAT_TIME_YYYY_MM_DD_HH_MM_SS_SSS = "yyyy-MM-dd HH:mm:ss.SSS";

    /**
     * The timestamp is in epoch milliseconds, and without isUTC the device's default time zone
     * applies. For example, 0L with the pattern above and isUTC true gives "1970-01-01
     * 00:00:00.000".
     */
    public static String convertTime(Long timestamp, String pattern, Locale locale, Boolean isUTC) {
        Date date = new Date(timestamp);
        SimpleDateFormat sdf = new SimpleDateFormat(pattern, locale);

        if (isUTC) {
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        }

        return sdf.format(date);
    }

    public static String getRandomUUID() {
        // Removing the four hyphens from the 36-character UUID text leaves 32 uppercase hex
        // digits. Locale.ENGLISH avoids locale-specific case mapping.
        return UUID.randomUUID().toString().replace("-", "").toUpperCase(Locale.ENGLISH);
    }

    public static String optString(String value) {
        return optString(value, "");
    }

    public static String optString(String value, String defaultValue) {
        return value != null ? value : defaultValue;
    }

    public static String getApplicationLabel(Context context) {
        // The label is read through the application context, so any Context passed in yields the
        // same app-level label.
        Context appContext = context.getApplicationContext();
        return appContext.getApplicationInfo().loadLabel(appContext.getPackageManager()).toString();
    }
}
