/*
 * Sends in-process broadcasts through LocalBroadcastManager, so only receivers registered in the
 * same app get them. The two data senders pack the PIN, command and phone number, and in one case
 * a boolean flag, as extras on an ACTION_DATA intent. The refresh and reset senders carry no
 * extras and differ only in their action. A null context makes every method return without
 * sending.
 */
package com.melmetor.guardio.helpers;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import lib.shared.core.config.AppConfig;

public class BroadcastHelper {
    public static void sendDataBroadcast(String phoneNumber, String command, String pin, Context context) {
        if (context == null) return;
        // A null or empty PIN, phone number or command drops the broadcast with no log, so
        // receivers never get a data intent missing one of these extras.
        if (TextUtils.isEmpty(pin)) return;
        if (TextUtils.isEmpty(phoneNumber)) return;
        if (TextUtils.isEmpty(command)) return;
        // The PIN goes under EXTRA_VALUE, the command under EXTRA_KEY and the phone number under
        // EXTRA_NAME, so receivers must read each value by these keys.
        Intent i = new Intent(AppConfig.ACTION_DATA);
        i.putExtra(AppConfig.EXTRA_VALUE, pin);
        i.putExtra(AppConfig.EXTRA_KEY, command);
        i.putExtra(AppConfig.EXTRA_NAME, phoneNumber);
        LocalBroadcastManager.getInstance(context).sendBroadcast(i);
    }

    /**
     * Applies the same checks and extras as sendDataBroadcast and adds EXTRA_FLAG; a false flag is
     * still put on the intent as an extra.
     */
    public static void sendDataBroadcastWithFlag(String phoneNumber, String command, boolean flag, String pin, Context context) {
        if (context == null) return;
        if (TextUtils.isEmpty(pin)) return;
        if (TextUtils.isEmpty(phoneNumber)) return;
        if (TextUtils.isEmpty(command)) return;
        Intent i = new Intent(AppConfig.ACTION_DATA);
        i.putExtra(AppConfig.EXTRA_FLAG, flag);
        i.putExtra(AppConfig.EXTRA_VALUE, pin);
        i.putExtra(AppConfig.EXTRA_KEY, command);
        i.putExtra(AppConfig.EXTRA_NAME, phoneNumber);
        LocalBroadcastManager.getInstance(context).sendBroadcast(i);
    }

    public static void sendRefreshBroadcast(Context context) {
        if (context == null) return;
        Intent i = new Intent(AppConfig.ACTION_REFRESH);
        LocalBroadcastManager.getInstance(context).sendBroadcast(i);
    }

    public static void sendResetBroadcast(Context context) {
        if (context == null) return;
        Intent i = new Intent(AppConfig.ACTION_RESET);
        LocalBroadcastManager.getInstance(context).sendBroadcast(i);
    }
}
