/*
 * Looks up display names for a device's two inputs and two outputs. Each public getter passes its
 * own setting key and default string resource to one shared resolver.
 */
package com.melmetor.guardio.helpers;

import android.content.Context;
import android.text.TextUtils;

import lib.shared.core.model.Device;

import com.melmetor.guardio.R;

public class LabelResolver {
    public static String getInputAName(DeviceDatabaseHelper store, Context context, Device device) {
        return resolveName(store, "INPUT_A_NAME", context, R.string.input_A, device);
    }

    public static String getInputBName(DeviceDatabaseHelper store, Context context, Device device) {
        return resolveName(store, "INPUT_B_NAME", context, R.string.input_B, device);
    }

    public static String getOutputAName(DeviceDatabaseHelper store, Context context, Device device) {
        return resolveName(store, "OUTPUT_A_NAME", context, R.string.output_A, device);
    }

    public static String getOutputBName(DeviceDatabaseHelper store, Context context, Device device) {
        return resolveName(store, "OUTPUT_B_NAME", context, R.string.output_B, device);
    }

    /**
     * Reads the stored setting under key for device.getId() and falls back to the localised
     * resource string when that is null or empty, so an unset name shows the input_A text. Any
     * null argument returns an empty string instead of throwing.
     */
    private static String resolveName(DeviceDatabaseHelper store, String key, Context context, int resId, Device device) {
        if (store == null) return "";
        if (device == null) return "";
        if (TextUtils.isEmpty(key)) return "";
        if (context == null) return "";

        String name = store.getSettingValue(key, device.getId());
        return TextUtils.isEmpty(name) ? context.getString(resId) : name;
    }
}
