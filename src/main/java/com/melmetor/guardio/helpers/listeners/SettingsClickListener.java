package com.melmetor.guardio.helpers.listeners;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import lib.shared.core.model.Device;

import com.melmetor.guardio.helpers.DeviceDatabaseHelper;
import com.melmetor.guardio.helpers.StatusButtonHelper;

/**
 * Saves the text under key for the device, shows the green light and disarms the button, or
 * shows the red light when the save fails.
 * SettingsTextWatcher arms it again on the next edit.
 */
public class SettingsClickListener implements View.OnClickListener {
    private String key;
    private EditText input;
    private Context context;
    private DeviceDatabaseHelper store;
    private Device device;

    public SettingsClickListener(String key, EditText input, Context context, DeviceDatabaseHelper store, Device device) {
        this.key = key;
        this.input = input;
        this.context = context;
        this.store = store;
        this.device = device;
    }

    @Override
    public void onClick(View v) {
        if (context == null) return;
        if (store == null) return;
        if (device == null) return;
        if (TextUtils.isEmpty(key)) return;

        if (input == null) return;

        // A failed save shows the red light and keeps the button armed.
        if (!store.updateSetting(key, input.getText().toString(), device.getId())) {
            Log.w("SettingsClickListener", "Unable to save settings data...");
            StatusButtonHelper.showRedLight((ImageButton) v, context);
            return;
        }

        // v must be the send ImageButton this listener was set on.
        ImageButton sendButton = (ImageButton) v;
        StatusButtonHelper.showGreenLight(sendButton, context);
        sendButton.setOnClickListener(null);
    }
}
