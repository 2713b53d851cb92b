package com.melmetor.guardio.helpers.listeners;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import lib.shared.core.model.Device;

import com.melmetor.guardio.helpers.BroadcastHelper;
import com.melmetor.guardio.helpers.ContactDbHelper;
import com.melmetor.guardio.helpers.DeviceDatabaseHelper;
import com.melmetor.guardio.helpers.StatusButtonHelper;

/**
 * Stores the entered number as a contact for the device, broadcasts it and shows the yellow light.
 * ClipTextWatcher arms the button again on the next edit.
 */
public class ClipClickListener implements View.OnClickListener {
    private EditText input;
    private Context context;
    private String key;
    private Device device;
    private DeviceDatabaseHelper store;

    public ClipClickListener(String key, EditText input, Context context, Device device, DeviceDatabaseHelper store) {
        this.input = input;
        this.context = context;
        this.key = key;
        this.device = device;
        this.store = store;
    }

    @Override
    public void onClick(View v) {
        if (input == null) return;
        if (context == null) return;
        if (device == null) return;
        if (TextUtils.isEmpty(key)) return;

        String number = input.getText().toString();
        if (TextUtils.isEmpty(number)) return;

        // The number is stored and sent without its leading plus sign
        if (!number.startsWith("+")) {
            number = "+" + number;
        }

        // Together these steps remove one leading "+": "+441" and "441" both become "441", while
        // "++1" becomes "+1".
        if (number.startsWith("+")) {
            number = number.substring(1);
        }

        if (!ContactDbHelper.saveContact(key, number, device, store)) {
            Log.w("ClipClickListener", "Unable to store clip user data...");
        }

        // The command is key followed by the number, e.g. "K" and "441" give "K441". It is sent
        // even if the save failed, and dropped if the device number or PIN is empty.
        BroadcastHelper.sendDataBroadcast(device.getDeviceNumber(), key + number, device.getPin(), context);

        // v must be the send ImageButton this listener was set on.
        ImageButton sendButton = (ImageButton) v;
        StatusButtonHelper.showYellowLight(sendButton, context);
        sendButton.setOnClickListener(null);
    }
}
