package com.melmetor.guardio.helpers;

import android.content.Context;
import android.text.TextUtils;

import lib.shared.core.model.Device;

import com.melmetor.guardio.R;

/**
 * Label for a device's input or output: the name stored for that device under a fixed key, or else
 * the localized default string.
 */
public class LabelResolver {
    public static String getInputAName(DeviceDatabaseHelper store, Context context, Device config) {
        return resolveName(store, "INPUT_A_NAME", context, R.string.input_A, config);
    }

    public static String getInputBName(DeviceDatabaseHelper store, Context context, Device config) {
        return resolveName(store, "INPUT_B_NAME", context, R.string.input_B, config);
    }

    public static String getOutputAName(DeviceDatabaseHelper store, Context context, Device config) {
        return resolveName(store, "OUTPUT_A_NAME", context, R.string.output_A, config);
    }

    public static String getOutputBName(DeviceDatabaseHelper store, Context context, Device config) {
        return resolveName(store, "OUTPUT_B_NAME", context, R.string.output_B, config);
    }

    /**
     * Any null argument or empty key gives "", not the default resource. Only an empty stored name
     * falls back to resId.
     */
    private static String resolveName(DeviceDatabaseHelper store, String key, Context context, int resId, Device config) {
        if (store == null) return "";
        if (config == null) return "";
        if (TextUtils.isEmpty(key)) return "";
        if (context == null) return "";

        String name = store.getSettingValue(key, config.getId());
        return TextUtils.isEmpty(name) ? context.getString(resId) : name;
    }
}
