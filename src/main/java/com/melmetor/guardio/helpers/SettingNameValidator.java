/*
 * Classifies setting strings by text patterns. It tells "set ..." commands sent to a device apart
 * from keys without "set", and sorts each by name. Every check rejects empty input first. It then
 * tests the "set" prefix, fixed text from index 4 (after "set" and one separator), or a marker
 * anywhere in the string. The methods share no state and can be called in any order. The "set"
 * prefix, the pin and user slot names and the status markers are matched case-sensitively, while
 * the input, output and user access prefixes go through StringHelper.startsWithIgnoreCase.
 */
package com.melmetor.guardio.helpers;

import android.text.TextUtils;

public class SettingNameValidator {
    /**
     * Expects "set", one separator character, then the name from index 4. For example, "set inputa
     * on" is true, but any "sec" anywhere makes it false, as in "set inputa sec 5", and so does a
     * sensor type such as "set inputa mode n-c". The "set" check is case-sensitive.
     */
    public static boolean isInputOutputSetting(String settingName) {
        if (TextUtils.isEmpty(settingName)) {
            return false;
        }

        if (!settingName.startsWith("set")) {
            return false;
        }

        // Names under 7 characters, such as "set io", are rejected before any substring from index
        // 4 is taken.
        if (settingName.length() < 7) {
            return false;
        }

        if (StringHelper.startsWithIgnoreCase(settingName.substring(4), "inputa")) {
            if (!settingName.contains("sec") && !settingName.contains(" mode")) {
                return true;
            }
        } else if (StringHelper.startsWithIgnoreCase(settingName.substring(4), "inputb")) {
            if (!settingName.contains("sec") && !settingName.contains(" mode")) {
                return true;
            }
        } else if (StringHelper.startsWithIgnoreCase(settingName.substring(4), "outputa")) {
            if (!settingName.contains("sec")) {
                return true;
            }
        } else if (StringHelper.startsWithIgnoreCase(settingName.substring(4), "outputb")) {
            if (!settingName.contains("sec")) {
                return true;
            }
        }

        return false;
    }

    /**
     * Same checks as isInputOutputSetting, limited to outputa and outputb; for example, "set
     * outputb on" is true and "set outputb sec 10" is false.
     */
    public static boolean isOutputSetting(String settingName) {
        if (TextUtils.isEmpty(settingName)) {
            return false;
        }

        if (!settingName.startsWith("set")) {
            return false;
        }

        if (settingName.length() < 7) {
            return false;
        }

        if (StringHelper.startsWithIgnoreCase(settingName.substring(4), "outputa")) {
            if (!settingName.contains("sec")) {
                return true;
            }
        } else if (StringHelper.startsWithIgnoreCase(settingName.substring(4), "outputb")) {
            if (!settingName.contains("sec")) {
                return true;
            }
        }

        return false;
    }

    /**
     * Compares exact lowercase text at fixed positions: "set pin 1234" matches on indexes 4 to 7
     * and "set usera 555" on indexes 4 to 9, while "set PIN 1234" fails because equals is
     * case-sensitive.
     */
    public static boolean isPinOrUserSetting(String settingName) {
        if (TextUtils.isEmpty(settingName)) {
            return false;
        }

        if (!settingName.startsWith("set")) {
            return false;
        }

        if (settingName.length() < 7) {
            return false;
        }

        if(settingName.substring(4,7).equals("pin")){
            return true;
        }

        // This second length check keeps substring(4, 9) in range; a 7- or 8-character name that
        // is not a pin setting is rejected here.
        if (settingName.length() < 9) {
            return false;
        }

        if(settingName.substring(4,9).equals("usera")){
            return true;
        }

        if(settingName.substring(4,9).equals("userb")){
            return true;
        }

        return false;
    }

    /**
     * This is the reverse of the setting checks: any key that starts with "set" is rejected, and
     * the rest must start with usera or userb.
     */
    public static boolean isUserAccessKey(String key) {
        if (TextUtils.isEmpty(key)) {
            return false;
        }

        if (key.startsWith("set")) {
            return false;
        }

        if (key.length() < 4) {
            return false;
        }

        if (StringHelper.startsWithIgnoreCase(key, "usera")) {
            return true;
        }

        if (StringHelper.startsWithIgnoreCase(key, "userb")) {
            return true;
        }

        return false;
    }

    /**
     * True when the first five characters are "user" followed by a lowercase letter from c to z.
     * There is no "set" check here, and case matters: "userc5" is true, while "usera" and "UserC"
     * are false.
     */
    public static boolean isUserSlotKey(String key)
    {
        if (TextUtils.isEmpty(key)) {
            return false;
        }

        int max = key.length();

        if (max < 5) {
            return false;
        }
        String check = key.substring(0, 5);
        switch (check) {
            case "userc":
                return true;
            case "userd":
                return true;
            case "usere":
                return true;
            case "userf":
                return true;
            case "userg":
                return true;
            case "userh":
                return true;
            case "useri":
                return true;
            case "userj":
                return true;
            case "userk":
                return true;
            case "userl":
                return true;
            case "userm":
                return true;
            case "usern":
                return true;
            case "usero":
                return true;
            case "userp":
                return true;
            case "userq":
                return true;
            case "userr":
                return true;
            case "users":
                return true;
            case "usert":
                return true;
            case "useru":
                return true;
            case "userv":
                return true;
            case "userw":
                return true;
            case "userx":
                return true;
            case "usery":
                return true;
            case "userz":
                return true;
        }
        return false;
    }

    /**
     * Splits the 24 slots of isUserSlotKey into three groups of eight, read from index 4 of a
     * "set" name: this method covers c to j, the next k to r, and the last s to z. For example,
     * "set userd 123" is true here.
     */
    public static boolean isUserSlotCToJ(String settingName) {
        if (TextUtils.isEmpty(settingName)) {
            return false;
        }

        if (!settingName.startsWith("set")) {
            return false;
        }

        if (settingName.length() < 9) {
            return false;
        }

        String check = settingName.substring(4, 9);
        switch (check) {
            case "userc":
                return true;
            case "userd":
                return true;
            case "usere":
                return true;
            case "userf":
                return true;
            case "userg":
                return true;
            case "userh":
                return true;
            case "useri":
                return true;
            case "userj":
                return true;
        }
        return false;
    }

    /**
     * Second group of eight, k to r; "set userk 123" is true and "set users 123" is false.
     */
    public static boolean isUserSlotKToR(String settingName) {
        if (TextUtils.isEmpty(settingName)) {
            return false;
        }

        if (!settingName.startsWith("set")) {
            return false;
        }

        if (settingName.length() < 9) {
            return false;
        }

        String check = settingName.substring(4, 9);
        switch (check) {
            case "userk":
                return true;
            case "userl":
                return true;
            case "userm":
                return true;
            case "usern":
                return true;
            case "usero":
                return true;
            case "userp":
                return true;
            case "userq":
                return true;
            case "userr":
                return true;
        }
        return false;
    }

    /**
     * Last group of eight, s to z; together with the two methods above it covers every slot of
     * isUserSlotKey, but only for "set" names.
     */
    public static boolean isUserSlotSToZ(String settingName) {
        if (TextUtils.isEmpty(settingName)) {
            return false;
        }

        if (!settingName.startsWith("set")) {
            return false;
        }

        if (settingName.length() < 9) {
            return false;
        }

        String check = settingName.substring(4, 9);
        switch (check) {
            case "users":
                return true;
            case "usert":
                return true;
            case "useru":
                return true;
            case "userv":
                return true;
            case "userw":
                return true;
            case "userx":
                return true;
            case "usery":
                return true;
            case "userz":
                return true;
        }
        return false;
    }

    /**
     * Matches its markers anywhere in a key that does not start with "set".
     */
    public static boolean isAlertKey(String key)
    {
        if (TextUtils.isEmpty(key)) {
            return false;
        }

        if (key.startsWith("set")) {
            return false;
        }

        if (key.contains("alerta")) {
            return true;
        }

        if (key.contains("alertb")) {
            return true;
        }

        // Any key containing "info", such as "outinfo", also counts as an alert key.
        if (key.contains("info")) {
            return true;
        }
        return false;
    }

    /**
     * True for a "set" name that contains any one status marker anywhere; for example, "set inputa
     * mode n-c" matches through "n-c". The markers are those of isStatusKey plus the three volt
     * markers.
     */
    public static boolean isSetStatusKey(String settingName) {
        if (TextUtils.isEmpty(settingName)) {
            return false;
        }

        if (!settingName.startsWith("set")) {
            return false;
        }

        if (settingName.contains("n-o")) {
            return true;
        }

        if (settingName.contains("n-c")) {
            return true;
        }

        if (settingName.contains("clipa")) {
            return true;
        }

        if (settingName.contains("clipb")) {
            return true;
        }

        if(settingName.contains("alarmmode")){
            return true;
        }

        if(settingName.contains("thermomode")){
            return true;
        }

        if(settingName.contains("tempmax")){
            return true;
        }

        if(settingName.contains("tempmin")){
            return true;
        }

        if(settingName.contains("tempalert")){
            return true;
        }

        if(settingName.contains("voltmax")){
            return true;
        }

        if(settingName.contains("voltmin")){
            return true;
        }

        if(settingName.contains("voltalert")){
            return true;
        }

        return false;
    }

    /**
     * The reply-side twin of isSetStatusKey: it rejects keys that start with "set" and has no volt
     * markers, so "voltmax 15" is false here.
     */
    public static boolean isStatusKey(String key) {
        if (TextUtils.isEmpty(key)) {
            return false;
        }

        if (key.startsWith("set")) {
            return false;
        }

        if (key.contains("n-o")) {
            return true;
        }

        if (key.contains("n-c")) {
            return true;
        }

        if (key.contains("clipa")) {
            return true;
        }

        if (key.contains("clipb")) {
            return true;
        }

        if(key.contains("alarmmode")){
            return true;
        }

        if(key.contains("thermomode")){
            return true;
        }

        if(key.contains("tempmax")){
            return true;
        }

        if(key.contains("tempmin")){
            return true;
        }

        if(key.contains("tempalert")){
            return true;
        }

        return false;
    }
}
