/*
 * Recognises setting keys with their short aliases and pulls the value text that follows a key in
 * a reply or command. Each getter calls lookupValue with the long key first. Where an alias
 * exists, it retries with the alias when the first result is blank. lookupValue returns "" unless
 * the input starts with the key, and adds "set " to the key when the input starts with "set ".
 */
package com.melmetor.guardio.helpers;

public class SettingsLookup {
    /**
     * Key matchers compare the whole key, ignoring case, against the long name and its alias.
     */
    public static boolean isOutInfoKey(String key){
        return (StringHelper.equalsIgnoreCase(key, "outinfo")
            || StringHelper.equalsIgnoreCase(key, "info"));
    }

    public static boolean isTempMaxKey(String key)
    {
        return (StringHelper.equalsIgnoreCase(key, "tempmax")
        || StringHelper.equalsIgnoreCase(key, "tmax"));
    }

    public static boolean isTempMinKey(String key)
    {
        return (StringHelper.equalsIgnoreCase(key, "tempmin")
                || StringHelper.equalsIgnoreCase(key, "tmin"));
    }

    public static boolean isThermoModeKey(String key)
    {
        return  (StringHelper.equalsIgnoreCase(key, "thermomode")
        || StringHelper.equalsIgnoreCase(key, "thermo"));
    }

    static String getAlarmMode(String input)
    {
        String result = lookupValue("alarmmode", input);
        return result;
    }

    static String getOutInfo(String input)
    {
        String result = lookupValue("outinfo", input);
        if (StringHelper.isBlank(result)) {
            result = lookupValue("info", input);
        }
        return result;
    }

    private static String lookupValue(String key, String input) {
        String result = "";

        if (StringHelper.isBlank(key)) {
            return result;
        }
        if (StringHelper.isBlank(input)) {
            return result;
        }
        // For input "set tempmax 30" the key becomes "set tempmax", so the prefix test below
        // matches the command form as well as the bare reply form.
        if (StringHelper.startsWithIgnoreCase(input,"set "))
            key = "set " + key;

        if (StringHelper.startsWithIgnoreCase(input,key)) {
            result = StringHelper.removeAll(input, key);
        }
        return result;
    }

    static String getTempAlert(String input)
    {
        String result = lookupValue("tempalert", input);
        return result;
    }

    /**
     * Tries "tempmax" first, then the alias "tmax"; input "tmax 30" gives "" on the first lookup
     * and matches on the second.
     */
    static String getTempMax(String input)
    {
        String result = lookupValue("tempmax", input);
        if (StringHelper.isBlank(result)) {
            result = lookupValue("tmax", input);
        }
        return result;
    }

    static String getTempMin(String input)
    {
        String result = lookupValue("tempmin", input);
        if (StringHelper.isBlank(result)) {
            result = lookupValue("tmin", input);
        }
        return result;
    }

    static String getThermoMode(String input)
    {
        String result = lookupValue("thermomode", input);
        // "thermo" is a prefix of "thermomode", so a blank long key does not fall back to it.
        if (StringHelper.isBlank(result) && !input.toLowerCase().contains("thermomode")) {
            result = lookupValue("thermo", input);
        }
        return result;
    }

    static String getVoltAlert(String input)
    {
        String result = lookupValue("voltalert", input);
        return result;
    }

    static String getVoltMax(String input)
    {
        String result = lookupValue("voltmax", input);
        return result;
    }

    static String getVoltMin(String input)
    {
        String result = lookupValue("voltmin", input);
        return result;
    }
}
