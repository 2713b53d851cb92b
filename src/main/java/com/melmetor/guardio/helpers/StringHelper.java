/*
 * Static string utilities that treat null and whitespace-only text as blank and return a neutral
 * value for it (0, an empty string or false) instead of throwing. The numeric parsers strip
 * unwanted characters first and log, rather than raise, any parse failure.
 */
package com.melmetor.guardio.helpers;

import android.util.Log;

public class StringHelper {
    /**
     * Keeps only the digits and a leading minus sign, so "-4*c" gives -4 and "a1b2" gives 12.
     * Digits past int range, such as "3000000000", give 0.
     */
    public static int toIntOrZero(String str) {
        if (isBlank(str)) return 0;

        String sign = str.trim().startsWith("-") ? "-" : "";
        // Every run of non-digits is dropped anywhere in the string, so a minus in the middle is
        // lost: "5-3" gives 53.
        str = str.replaceAll("\\D+", "");
        if (isBlank(str)) return 0;

        try {
            return Integer.parseInt(sign + str);
        } catch (Exception ex) {
            Log.e("StringHelper", "Unexpected error occurred...", ex);
        }

        return 0;
    }

    public static double toDoubleOrZero(String str) {
        if (isBlank(str)) return 0D;

        // Only digits and dots survive, so the sign is dropped ("-1.5" gives 1.5), and two dots
        // such as "1.2.3" fail the parse and give 0.
        str = str.replaceAll("[^0-9.]+", "");
        if (isBlank(str)) return 0D;

        try {
            return Double.parseDouble(str);
        } catch (Exception ex) {
            Log.e("StringHelper", "Unexpected error occurred...", ex);
        }

        return 0D;
    }

    public static String withPlusPrefix(String value) {
        if (isBlank(value)) return "";
        // The check trims first, so " +44" is returned still carrying its leading space, while
        // "44" becomes "+44".
        if (startsWithIgnoreCase(value, "+")) return value;
        return String.format("%s%s", "+", value);
    }

    public static boolean isBlank(String str) {
        if (str == null) return true;
        str = str.trim();
        return str.isEmpty();
    }

    /**
     * Compares without trimming, so " a" and "a" differ, and two blank values give false, not
     * true.
     */
    static boolean equalsIgnoreCase(String value, String search) {
        if (isBlank(value)) return false;
        if (isBlank(search)) return false;
        value = value.toLowerCase();
        search = search.toLowerCase();
        return value.equals(search);
    }

    public static String removeAll(String value, String search) {
        if (isBlank(value)) return "";
        if (isBlank(search)) return value;

        // Removes every literal occurrence, not a regex match, then trims: "a-b-" with "-" gives
        // "ab". A blank search returns value untrimmed.
        value = value.replace(search, "");
        if (isBlank(value)) return "";
        return value.trim();
    }

    /**
     * Both sides are trimmed before comparing, so "  +1" starts with "+".
     */
    public static boolean startsWithIgnoreCase(String value, String search) {
        if (isBlank(value)) return false;
        if (isBlank(search)) return false;
        value = value.trim();
        value = value.toLowerCase();
        search = search.trim();
        search = search.toLowerCase();
        return value.startsWith(search);
    }
}
