/*
 * Reacts to incoming SMS broadcasts from the configured owner number, turns the reply text into
 * device state on the shared static currentRecipient, and tells the app's screens to refresh.
 * onReceive joins the message parts, normalizes the text, picks one parser by asking
 * SettingNameValidator in a fixed order, and ends with an app-scoped broadcast whose action names
 * the screen to update, carrying the normalized text as the "message" extra. The parsers split
 * replies into lines and match prefixes or SettingsLookup results. applySystemCommands also saves
 * values through a lazily built DeviceDatabaseHelper, and the refresh branches clear spinner flags
 * in SettingsStore and stamp refresh times. Output and alarm replies post a status-bar
 * notification through showNotification, which reads the context stored by onReceive.
 */
package com.melmetor.guardio.helpers;

import static com.melmetor.guardio.activities.BaseActivity.currentRecipient;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.SmsMessage;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import lib.shared.core.config.AppConfig;

import com.melmetor.guardio.R;
import com.melmetor.guardio.activities.BaseAdvancedSettingsActivity;
import com.melmetor.guardio.activities.LoaderActivity;
import com.melmetor.guardio.activities.MainActivity;
import com.melmetor.guardio.activities.SettingsActivity;
import com.melmetor.guardio.activities.SettingsAdvancedFirstPartActivity;
import com.melmetor.guardio.activities.SettingsAdvancedSecondPartActivity;
import com.melmetor.guardio.activities.SettingsAdvancedThirdPartActivity;
import com.melmetor.guardio.activities.SystemActivity;
import com.melmetor.guardio.activities.SystemAdvancedActivity;

import java.util.Date;

/**
 * Holds no device state of its own. Every parser reads and writes the static currentRecipient, so
 * a reply is applied to whichever device is selected when it arrives. With no device selected, the
 * parsers that have try blocks log the resulting exception and stop.
 */
public class MessageHandler extends BroadcastReceiver {
    /**
     * Log tag shared by every catch block below; each logs the full stack trace and otherwise
     * swallows the error.
     */
    private static String TAG = MessageHandler.class.getSimpleName();

    /**
     * Built on first use by getSettingsStore and reused for the life of this receiver object;
     * onReceive uses it only to clear the refresh spinner flags.
     */
    private SettingsStore settingsStore;
    /**
     * Built on first use by getStatusStore; applySystemCommands writes settings through it and
     * onReceive writes the last-refresh timestamps.
     */
    private DeviceDatabaseHelper statusStore;
    /**
     * Set at the start of onReceive and read by processOutputAndInputs, handleOutputA and
     * handleOutputB when they post notifications. Those methods take no context parameter, so they
     * depend on onReceive having run first.
     */
    private Context context;

    /**
     * Expects a lowercase "set" reply. For "set pin ok", characters 4 to 6 are "pin" and the text
     * from index 8 is "ok". A reply with no value, or no selected device, is logged.
     */
    private void applySetCommand(String message){
        try {
            // When the app is disabled the reply is ignored, so neither the PIN nor the pending
            // numbers change.
            if (!AppConfig.enabled) return;
            // Nine characters guarantee that index 8, which every branch below reads, exists;
            // shorter replies are dropped silently rather than logged.
            if (message.length() < 9) return;
            if (message.substring(4, 7).equals("pin")) {
                if (message.substring(8).equals("ok")) {
                    // The pending PIN becomes the real PIN only when the device answers "ok".
                    currentRecipient.setPin(currentRecipient.getTempPin());
                }
                // Runs on success and on failure alike. After "ok" the pending PIN already equals
                // the new PIN, and after any other answer it is rolled back to the PIN still in
                // force, so the two match once a PIN reply is handled.
                currentRecipient.setTempPin(currentRecipient.getPin());
            }
            else if (message.substring(8, 9).equals("a")) {
                String phone = message.substring(10);
                // Stripping a leading "+" means the comparison below ignores it in the reply. The
                // pending number carries it, so it is compared with the "+" put back.
                if (phone.substring(0, 1).equals("+")){
                    phone = phone.substring(1);
                }
                // The new number is committed when the device says "ok" or echoes the pending
                // number; otherwise the pending number is reset to AppConfig.defaultTempNumber.
                // Example: with pending "+4512", a reply value of "4512" or "+4512" both become
                // "+4512" here and commit it, while "4513" resets the pending value.
                if (!phone.equals("ok") && !("+" + phone).equals(currentRecipient.getTempNumberA())) {
                    currentRecipient.setTempNumberA(AppConfig.defaultTempNumber);
                }
                else {
                    // Commits the pending value itself, not the text from the reply, so the
                    // pending number's own formatting is what gets stored.
                    currentRecipient.setNumberUserA(currentRecipient.getTempNumberA());
                }
            }
            else if (message.substring(8, 9).equals("b")) {
                String phone = message.substring(10);
                if (phone.substring(0, 1).equals("+")){
                    phone = phone.substring(1);
                }
                if (!phone.equals("ok") && !("+" + phone).equals(currentRecipient.getTempNumberB())) {
                    currentRecipient.setTempNumberB(AppConfig.defaultTempNumber);
                }
                else {
                    currentRecipient.setNumberUserB(currentRecipient.getTempNumberB());
                }
            }
        }
        catch (Exception ex){
            // Setters that ran before an exception keep their effect; nothing is rolled back.
            Log.e(TAG, Log.getStackTraceString(ex));
        }
    }

    /**
     * Gives applyClipCommands a text that starts with the setting name. onReceive calls this only
     * for replies starting with "set" or "clip". A "clip..." reply is passed as is, while "set
     * clipa on" loses its first four characters and becomes "clipa on".
     */
    private void handleClipCommand(String message){
        if (message.substring(0, 4).equals("clip")){
            applyClipCommands(message);
        }
        else applyClipCommands(message.substring(4));
    }


    /**
     * message is the normalized lowercase body and uppercase is the raw body as received. The
     * lowercase lines drive all parsing, and the raw lines are used only as notification text, so
     * the user sees the device's original casing.
     */
    private void processOutputAndInputs(String message, String uppercase){
        // With the app disabled the reply changes nothing and posts no notification.
        if (!AppConfig.enabled) return;

        try {
            // TextUtils.isEmpty also treats null as empty, so a null body ends here too.
            if (TextUtils.isEmpty(message)) return;
            String[] messages = message.split("\n");
            // The raw body was not normalized, so its lines can differ in count and order from the
            // lowercase lines. For that reason the lookups below match raw lines by prefix, not by
            // index.
            String[] uppercases = uppercase.split("\n");
            // A multi-line reply is a full status report. These display and status fields are
            // reset first, and only lines present in the report set them again. For example, a
            // report with no volt line leaves setDisVolt at 1, and one with no signal line leaves
            // the GSM signal at 0.
            if (messages.length > 1){
                currentRecipient.setDisVolt(1);
                currentRecipient.setDisTemp(1);
                currentRecipient.setHeating(0);
                currentRecipient.setCooling(0);
                currentRecipient.setGsmSignal(0);
            }
            else if (StringHelper.startsWithIgnoreCase(message, "output")) {
                // Thermostat replies such as "outputb heater on" are handled entirely by
                // applyHeaterOn or applyCoolerOn and post no notification.
                if (message.startsWith("outputb heater")){
                    applyHeaterOn(message);
                    return;
                }
                if (message.startsWith("outputb cooler")){
                    applyCoolerOn(message);
                    return;
                }
                // When output info is off (0, set from the out-info setting in applyAlertSettings
                // or applyClipCommands), other single-line output reports are ignored: no state
                // change and no notification.
                if (currentRecipient.getSystemOutInfo() == 0){
                    return;
                }
            }

            // Each line is matched by prefix on its own. An exception on any line, such as a
            // number that fails to parse, jumps to the catch below and skips all later lines,
            // while fields set from earlier lines stay.
            for (String msg : messages) {
                if (msg.startsWith("outputa")) {
                    String aMsg = msg;
                    // Picks the raw line with this prefix for the notification text. If several
                    // lines match, the last one wins; if none match, the lowercase line is used.
                    for (String uppercaseMsg : uppercases) {
                        String upCaseMsgLower = uppercaseMsg.toLowerCase();
                        if (upCaseMsgLower.startsWith("outputa")) {
                            aMsg = uppercaseMsg;
                        }
                    }
                    handleOutputA(msg, aMsg);
                } else if (StringHelper.startsWithIgnoreCase(msg, "outputb")) {
                    String bMsg = msg;
                    for (String uppercaseMsg : uppercases) {
                        String upCaseMsgLower = uppercaseMsg.toLowerCase();
                        if (upCaseMsgLower.startsWith("outputb")) {
                            bMsg = uppercaseMsg;
                        }
                    }
                    handleOutputB(msg, bMsg);
                } else if (StringHelper.startsWithIgnoreCase(msg, "inputa")) {
                    // The status word starts at index 7, just past "inputa" and one separator
                    // character, so "inputa alarm!" gives "alarm!".
                    String inputStatus = msg.substring(7);
                    int inputAStatus = -1;
                    // Words are first mapped to a code and then to the stored state: "open" and
                    // "alarm!" both store 1, "closed" and "close" both store 3, and any other word
                    // leaves the state unchanged.
                    switch (inputStatus){
                        case "open":
                            inputAStatus = 0;
                            break;
                        case "closed":
                            inputAStatus = 2;
                            break;
                        case "close":
                            inputAStatus = 1;
                            break;
                        case "alarm!":
                            inputAStatus = 3;
                            break;
                    }
                    if (inputAStatus == 0) {
                        currentRecipient.setInputAState(1);
                    } else if ((inputAStatus == 2) || (inputAStatus == 1)) {
                        currentRecipient.setInputAState(3);
                    }
                    else if (inputAStatus == 3) {
                        // Only an alarm posts a notification, worded with the raw input A line as
                        // it arrived.
                        for (String uppercaseMsg : uppercases) {
                            String upCaseMsgLower = uppercaseMsg.toLowerCase();
                            if (upCaseMsgLower.startsWith("inputa")) {
                                msg = uppercaseMsg;
                            }
                        }
                        currentRecipient.setInputAState(1);
                        showNotification(msg, context);
                    }

                } else if (StringHelper.startsWithIgnoreCase(msg, "inputb")) {
                    // Input B uses the same word table and the same notify-on-alarm rule as input
                    // A.
                    String inputStatus = msg.substring(7);
                    int inputBStatus = -1;
                    switch (inputStatus){
                        case "open":
                            inputBStatus = 0;
                            break;
                        case "closed":
                            inputBStatus = 2;
                            break;
                        case "close":
                            inputBStatus = 1;
                            break;
                        case "alarm!":
                            inputBStatus = 3;
                            break;
                    }
                    if (inputBStatus == 0) {
                        currentRecipient.setInputBState(1);
                    } else if ((inputBStatus == 2) || (inputBStatus == 1)) {
                        currentRecipient.setInputBState(3);
                    }
                    else if (inputBStatus == 3) {
                        for (String uppercaseMsg : uppercases) {
                            String upCaseMsgLower = uppercaseMsg.toLowerCase();
                            if (upCaseMsgLower.startsWith("inputb")) {
                                msg = uppercaseMsg;
                            }
                        }
                        currentRecipient.setInputBState(1);
                        showNotification(msg, context);
                    }
                } else if (StringHelper.startsWithIgnoreCase(msg, "volt")) {
                    // Skips the first eight characters and the last one, then parses what is left;
                    // for "voltage 12.5v" that is "12.5". A decimal comma from the device was
                    // already turned into a dot in onReceive, so "12,5" also parses.
                    String result = msg.substring(8, msg.length() - 1);
                    double volt = Double.parseDouble(result);
                    currentRecipient.setVoltage(volt);
                    // A parsed voltage clears the flag that the multi-line reset above set to 1.
                    currentRecipient.setDisVolt(0);
                } else if (StringHelper.startsWithIgnoreCase(msg, "temperature")) {
                    // Cuts off the twelve-character "temperature " prefix and the last two
                    // characters, so a line of 18 characters leaves the four characters at indexes
                    // 12 to 15 to parse.
                    String result = msg.substring(12, msg.length() - 2);
                    double temperature = Double.parseDouble(result);
                    currentRecipient.setTemperature(temperature);
                    currentRecipient.setDisTemp(0);
                } else if (StringHelper.startsWithIgnoreCase(msg, "heat")) {
                    // The word from index 7 is compared exactly: "on" stores 1, "off" stores 3,
                    // and anything else leaves the current value.
                    if (msg.substring(7).equals("on")) {
                        currentRecipient.setHeating(1);
                    } else if (msg.substring(7).equals("off")) {
                        currentRecipient.setHeating(3);
                    }
                } else if (StringHelper.startsWithIgnoreCase(msg, "cool")) {
                    // Uses the same on and off codes as the heating line.
                    if (msg.substring(7).equals("on")) {
                        currentRecipient.setCooling(1);
                    } else if (msg.substring(7).equals("off")) {
                        currentRecipient.setCooling(3);
                    }
                } else if (msg.startsWith("signal:")) {
                    // The whole line, "signal:" prefix included, is handed to
                    // StringHelper.toIntOrZero, and that helper decides how the number is read
                    // from it.
                    currentRecipient.setGsmSignal(StringHelper.toIntOrZero(msg));
                }
            }
        }
        catch (Exception ex){
            // Logging is the only failure handling here; onReceive still broadcasts the main
            // refresh action afterwards.
            Log.e(TAG, Log.getStackTraceString(ex));
        }
    }

    /**
     * Expects at least two lines, each with a phone number as its second space-separated token. A
     * leading "+" is stripped from both numbers. A reply short of that, or no selected device,
     * is logged, as in the other parsers.
     */
    private void applyNumbers(String message) {
        try {
            String[] messages = message.split("\n");
            // For a first line such as "a +4512 x", the second token "+4512" becomes "4512". Only
            // the first two lines are read; any further lines are ignored.
            String firstNumber = messages[0].split(" ")[1];
            if (firstNumber.substring(0, 1).equals("+")) {
                firstNumber = firstNumber.substring(1);
            }
            // Parsing runs even when the app is disabled, so a malformed reply is still logged,
            // but numbers are stored only when it is enabled. Number A is stored before line two
            // is parsed, so a bad second line leaves A updated and B unchanged.
            if (AppConfig.enabled){
                currentRecipient.setNumberUserA(firstNumber);
            }
            String secondNumber = messages[1].split(" ")[1];
            if (secondNumber.substring(0, 1).equals("+")) {
                secondNumber = secondNumber.substring(1);
            }
            if (AppConfig.enabled){
                currentRecipient.setNumberUserB(secondNumber);
            }
        }
        catch (Exception ex){
            Log.e(TAG, Log.getStackTraceString(ex));
        }
    }

    /**
     * Applies an advanced status report line by line. Unlike applyAlertSettings, it also saves
     * each recognised value through getStatusStore when a context is given. Each line goes down
     * one else-if chain and stops at the first match; each lookup helper is called twice, once to
     * test and once to read.
     */
    private void applySystemCommands(String message, Context context){
        try {

            if (!AppConfig.enabled) return;
            String[] messages = message.split("\n");

            for (String msg : messages) {
                // Single-token lines are skipped here instead of reaching the final else, which
                // would end the whole report. Example: a line "ok" is passed over and parsing
                // continues.
                if (msg.split(" ").length < 2) continue;
                // Mode words map to codes: "off" 0, "heater" 1, "cooler" 2. Any other word the
                // lookup returns changes nothing.
                if (!StringHelper.isBlank(SettingsLookup.getThermoMode(msg))){
                    String mode = SettingsLookup.getThermoMode(msg);
                    switch (mode){
                        case "off":
                            currentRecipient.setTermoMode(0);
                            // The in-memory value is set whether or not there is a context; only
                            // saving needs one.
                            if (context != null) {
                                getStatusStore(context).setSystemKeyTermoMode(currentRecipient, 0);
                            }
                            break;
                        case "heater":
                            currentRecipient.setTermoMode(1);
                            if (context != null) {
                                getStatusStore(context).setSystemKeyTermoMode(currentRecipient, 1);
                            }
                            break;
                        case "cooler":
                            currentRecipient.setTermoMode(2);
                            if (context != null) {
                                getStatusStore(context).setSystemKeyTermoMode(currentRecipient, 2);
                            }
                            break;
                    }
                }

                else
                    if (!StringHelper.isBlank(SettingsLookup.getTempMax(msg))){
                    String str = SettingsLookup.getTempMax(msg);
                    // An "error" answer keeps the previous limit. Any other text is converted by
                    // StringHelper.toIntOrZero, saved, and then set in memory.
                    if (!str.equals("error")){
                        int value = StringHelper.toIntOrZero(str);
                        if (context != null) {
                            getStatusStore(context).setSystemKeyTempMax(currentRecipient, value);
                        }
                        currentRecipient.setSystemTempMax(value);
                    }
                }

                else
                    if (!StringHelper.isBlank(SettingsLookup.getTempMin(msg))){
                    // Same rule as the maximum: "error" keeps the old minimum.
                    String str = SettingsLookup.getTempMin(msg);
                    if (!str.equals("error")){
                        int value = StringHelper.toIntOrZero(str);
                        if (context != null) {
                            getStatusStore(context).setSystemKeyTempMin(currentRecipient, value);
                        }
                        currentRecipient.setSystemTempMin(value);
                    }
                }

                else
                    if (!StringHelper.isBlank(SettingsLookup.getVoltAlert(msg))){
                    // Voltage alarm codes: "max" 1, "min" 2, "off" 0.
                    String mode = SettingsLookup.getVoltAlert(msg);
                    switch (mode){
                        case "max":
                            currentRecipient.setVoltageAlarmMode(1);
                            if (context != null) {
                                getStatusStore(context).setVoltageAlarmMode(currentRecipient, 1);
                            }
                            break;
                        case "min":
                            currentRecipient.setVoltageAlarmMode(2);
                            if (context != null) {
                                getStatusStore(context).setVoltageAlarmMode(currentRecipient, 2);
                            }
                            break;
                        case "off":
                            currentRecipient.setVoltageAlarmMode(0);
                            if (context != null) {
                                getStatusStore(context).setVoltageAlarmMode(currentRecipient, 0);
                            }
                            break;
                    }
                }

                else
                    if (!StringHelper.isBlank(SettingsLookup.getVoltMax(msg))){
                    String str = SettingsLookup.getVoltMax(msg);
                    if (!str.equals("error")){
                        double value = StringHelper.toDoubleOrZero(str);
                        if (context != null) {
                            getStatusStore(context).setVoltageMax(currentRecipient, value);
                        }
                        currentRecipient.setVoltageMax(value);
                    }
                }

                else
                    if (!StringHelper.isBlank(SettingsLookup.getVoltMin(msg))){
                    String str = SettingsLookup.getVoltMin(msg);
                    if (!str.equals("error")){
                        double value = StringHelper.toDoubleOrZero(str);
                        if (context != null) {
                            getStatusStore(context).setVoltageMin(currentRecipient, value);
                        }
                        currentRecipient.setVoltageMin(value);
                    }
                }

                else
                    if (StringHelper.startsWithIgnoreCase(msg, "clipa")){
                    if (msg.substring(6).equals("on")){
                        currentRecipient.setSwitchClipOutA(1);
                        if (context != null) {
                            getStatusStore(context).setMainKeySwitchClipOutA(currentRecipient, 1);
                        }
                    }
                    else if (msg.substring(6).equals("off")){
                        currentRecipient.setSwitchClipOutA(3);
                        if (context != null) {
                            getStatusStore(context).setMainKeySwitchClipOutA(currentRecipient, 3);
                        }
                    }
                }

                else
                    if (StringHelper.startsWithIgnoreCase(msg, "clipb")){
                    if (msg.substring(6).equals("on")){
                        currentRecipient.setSwitchClipOutB(1);
                        if (context != null) {
                            getStatusStore(context).setMainKeySwitchClipOutB(currentRecipient, 1);
                        }
                    }
                    else if (msg.substring(6).equals("off")){
                        currentRecipient.setSwitchClipOutB(3);
                        if (context != null) {
                            getStatusStore(context).setMainKeySwitchClipOutB(currentRecipient, 3);
                        }
                    }
                }

                else
                    if (StringHelper.startsWithIgnoreCase(msg, "inputa mode")){
                    String newMsg = StringHelper.removeAll(msg,"inputa mode");
                    if (newMsg.equals("n-c")){
                        currentRecipient.setSensorTypeInputA(1);
                        if (context != null) {
                            getStatusStore(context).setSensorTypeInputA(currentRecipient, 1);
                        }
                    }
                    else if (newMsg.equals("n-o")){
                        currentRecipient.setSensorTypeInputA(0);
                        if (context != null) {
                            getStatusStore(context).setSensorTypeInputA(currentRecipient, 0);
                        }
                    }
                }

                else
                    if (StringHelper.startsWithIgnoreCase(msg, "inputb mode")){
                    String newMsg = StringHelper.removeAll(msg,"inputb mode");
                    if (newMsg.equals("n-c")){
                        currentRecipient.setSensorTypeInputB(1);
                        if (context != null) {
                            getStatusStore(context).setSensorTypeInputB(currentRecipient, 1);
                        }
                    }
                    else if (newMsg.equals("n-o")){
                        currentRecipient.setSensorTypeInputB(0);
                        if (context != null) {
                            getStatusStore(context).setSensorTypeInputB(currentRecipient, 0);
                        }
                    }
                }

                else
                    if (!StringHelper.isBlank(SettingsLookup.getAlarmMode(msg))){
                    // Alarm mode codes: "off" 0, "siren" 1, "flash" 2.
                    String mode = SettingsLookup.getAlarmMode(msg);
                    switch (mode){
                        case "off":
                            currentRecipient.setAutomationAlarmMode(0);
                            if (context != null) {
                                getStatusStore(context).setAutomationAlarmMode(currentRecipient, 0);
                            }
                            break;
                        case "siren":
                            currentRecipient.setAutomationAlarmMode(1);
                            if (context != null) {
                                getStatusStore(context).setAutomationAlarmMode(currentRecipient, 1);
                            }
                            break;
                        case "flash":
                            currentRecipient.setAutomationAlarmMode(2);
                            if (context != null) {
                                getStatusStore(context).setAutomationAlarmMode(currentRecipient, 2);
                            }
                            break;
                    }                }

                else
                    if (!StringHelper.isBlank(SettingsLookup.getTempAlert(msg))){
                    // Temperature alarm codes: "off" 0, "max" 1, "min" 2.
                    String mode = SettingsLookup.getTempAlert(msg);
                    switch (mode){
                        case "off":
                            currentRecipient.setTempAlarmMode(0);
                            if (context != null) {
                                getStatusStore(context).setTempAlarmMode(currentRecipient, 0);
                            }
                            break;
                        case "max":
                            currentRecipient.setTempAlarmMode(1);
                            if (context != null) {
                                getStatusStore(context).setTempAlarmMode(currentRecipient, 1);
                            }
                            break;
                        case "min":
                            currentRecipient.setTempAlarmMode(2);
                            if (context != null) {
                                getStatusStore(context).setTempAlarmMode(currentRecipient, 2);
                            }
                            break;
                    }                }
                else return;
            }
        }
        catch (Exception ex){
            // Values applied or saved from earlier lines are kept.
            Log.e(TAG, Log.getStackTraceString(ex));
        }
    }

    /**
     * Applies a system settings report line by line to currentRecipient only; nothing is saved to
     * the database here. Lines that match nothing are skipped rather than ending the loop.
     */
    private void applyAlertSettings(String message){
        try {
            if (!AppConfig.enabled) return;
            String[] messages = message.split("\n");
            for (String msg : messages){
                // Same clip codes as elsewhere: "on" 1, "off" 3.
                if (StringHelper.startsWithIgnoreCase(msg, "clipa")){
                    if (msg.substring(6).equals("on")){
                        currentRecipient.setSwitchClipOutA(1);
                    }
                    else if (msg.substring(6).equals("off")){
                        currentRecipient.setSwitchClipOutA(3);
                    }
                }
                else
                    if (StringHelper.startsWithIgnoreCase(msg, "clipb")){
                    if (msg.substring(6).equals("on")){
                        currentRecipient.setSwitchClipOutB(1);
                    }
                    else if (msg.substring(6).equals("off")){
                        currentRecipient.setSwitchClipOutB(3);
                    }
                }
                else
                    if (StringHelper.startsWithIgnoreCase(msg, "outputa")){
                    // The output timer text starts at index 8, past "outputa" and one separator.
                    // "stat..." marks the output static, "error" clears that mark, and a number
                    // ending in "sec" or "s" sets the timer and clears the static mark.
                    if (msg.substring(8).startsWith("stat")){
                        currentRecipient.setSystemKeyAStatic(1);
                    }
                    else if (msg.substring(8).equals("error")){
                        currentRecipient.setSystemKeyAStatic(0);
                    }
                    else {
                        // The "sec" test must come first because "30sec" also ends in "s"; in the
                        // reverse order "30se" would be parsed and throw. Examples: "outputa
                        // 30sec" and "outputa 30s" both store 30, and a negative number is
                        // ignored.
                        if (msg.endsWith("sec")){
                            String subStr = msg.substring(8, msg.length() - 3);
                            // A value that is not a plain integer, such as "30 sec" with a space,
                            // throws and ends the loop through the catch below.
                            int sec = Integer.parseInt(subStr);
                            if (sec >= 0){
                                currentRecipient.setSystemOutA(sec);
                                currentRecipient.setSystemKeyAStatic(0);
                            }
                        }
                        else if (msg.endsWith("s")){
                            String subStr = msg.substring(8, msg.length() - 1);
                            int sec = Integer.parseInt(subStr);
                            if (sec >= 0){
                                currentRecipient.setSystemOutA(sec);
                                currentRecipient.setSystemKeyAStatic(0);
                            }
                        }
                    }
                }

                else
                    if (StringHelper.startsWithIgnoreCase(msg, "outputb")){
                    // Output B uses the same timer rules as output A.
                    if (msg.substring(8).startsWith("stat")){
                        currentRecipient.setSystemKeyBStatic(1);
                    }
                    else if (msg.substring(8).equals("error")){
                        currentRecipient.setSystemKeyBStatic(0);
                    }
                    else {
                        if (msg.endsWith("sec")){
                            String subStr = msg.substring(8, msg.length() - 3);
                            int sec = Integer.parseInt(subStr);
                            if (sec >= 0){
                                currentRecipient.setSystemOutB(sec);
                                currentRecipient.setSystemKeyBStatic(0);
                            }
                        }
                        else if (msg.endsWith("s")){
                            String subStr = msg.substring(8, msg.length() - 1);
                            int sec = Integer.parseInt(subStr);
                            if (sec >= 0){
                                currentRecipient.setSystemOutB(sec);
                                currentRecipient.setSystemKeyBStatic(0);
                            }
                        }
                    }
                }

                else
                    if (!StringHelper.isBlank(SettingsLookup.getOutInfo(msg))){
                    String mode = SettingsLookup.getOutInfo(msg);
                    switch (mode){
                        case "no":
                        case "none":
                            currentRecipient.setSystemOutInfo(0);
                            break;
                        default:
                            currentRecipient.setSystemOutInfo(1);
                            break;
                    }
                }

                else
                    if (StringHelper.startsWithIgnoreCase(msg, "alerta")){
                    if (msg.substring(7).trim().equals("call")){
                        currentRecipient.setSystemAlarmA(1);
                    }
                    else if (msg.substring(7).trim().equals("sms")){
                        currentRecipient.setSystemAlarmA(2);
                    }
                    else if (msg.substring(7).trim().equals("off")){
                        currentRecipient.setSystemAlarmA(0);
                    }
                    else if (msg.substring(7).trim().equals("no")){
                        currentRecipient.setSystemAlarmA(0);
                    }
                    else currentRecipient.setSystemAlarmA(3);
                }

                else
                    if (StringHelper.startsWithIgnoreCase(msg, "alertb")){
                    if (msg.substring(7).trim().equals("call")){
                        currentRecipient.setSystemAlarmB(1);
                    }
                    else if (msg.substring(7).trim().equals("sms")){
                        currentRecipient.setSystemAlarmB(2);
                    }
                    else if (msg.substring(7).trim().equals("off")){
                        currentRecipient.setSystemAlarmB(0);
                    }
                    else if (msg.substring(7).trim().equals("no")){
                        currentRecipient.setSystemAlarmB(0);
                    }
                    else currentRecipient.setSystemAlarmB(3);
                }

                else
                    if (StringHelper.startsWithIgnoreCase(msg, "inputa")){
                    if (msg.substring(7).equals("error")) continue;
                    if (msg.endsWith("sec")){
                        String subStr = msg.substring(7, msg.length() - 3);
                        int sec = Integer.parseInt(subStr);
                        if (sec >= 0){
                            currentRecipient.setSystemKeyAValue(sec);
                        }
                    }
                    else if (msg.endsWith("s")){
                        String subStr = msg.substring(7, msg.length() - 1);
                        int sec = Integer.parseInt(subStr);
                        if (sec >= 0){
                            currentRecipient.setSystemKeyAValue(sec);
                        }
                    }
                }

                else
                    if (StringHelper.startsWithIgnoreCase(msg, "inputb")){
                    if (msg.substring(7).equals("error")) continue;
                    if (msg.endsWith("sec")){
                        String subStr = msg.substring(7, msg.length() - 3);
                        int sec = Integer.parseInt(subStr);
                        if (sec >= 0){
                            currentRecipient.setSystemKeyBValue(sec);
                        }
                    }
                    else if (msg.endsWith("s")){
                        String subStr = msg.substring(7, msg.length() - 1);
                        int sec = Integer.parseInt(subStr);
                        if (sec >= 0){
                            currentRecipient.setSystemKeyBValue(sec);
                        }
                    }
                }

                // A second, separate chain that runs for every line, including lines already
                // handled above, so one line can update both a setting and the thermostat values.
                // The codes are the same as elsewhere: thermostat "off" 0, "heater" 1, "cooler" 2,
                // and "error" keeps an old limit.
                if (!StringHelper.isBlank(SettingsLookup.getThermoMode(msg))){
                    String mode = SettingsLookup.getThermoMode(msg);
                    switch (mode){
                        case "off":
                            currentRecipient.setTermoMode(0);
                            break;
                        case "heater":
                            currentRecipient.setTermoMode(1);
                            break;
                        case "cooler":
                            currentRecipient.setTermoMode(2);
                            break;
                    }
                }
                else
                    if (!StringHelper.isBlank(SettingsLookup.getTempMax(msg))){
                    String str = SettingsLookup.getTempMax(msg);
                    if (!str.equals("error")){
                        int value = StringHelper.toIntOrZero(str);
                        currentRecipient.setSystemTempMax(value);
                    }
                }

                else
                    if (!StringHelper.isBlank(SettingsLookup.getTempMin(msg))){
                    String str = SettingsLookup.getTempMin(msg);
                    if (!str.equals("error")){
                        int value = StringHelper.toIntOrZero(str);
                        currentRecipient.setSystemTempMin(value);
                    }
                }
            }
        }
        catch (Exception ex){
            // As in the other parsers, an exception ends the loop and keeps what earlier lines
            // set.
            Log.e(TAG, Log.getStackTraceString(ex));
        }
    }

    /**
     * msg is the lowercase line, which drives the state; aMsg is the raw line shown in the
     * notification. Only processOutputAndInputs calls this method, and its catch also covers
     * exceptions thrown here, such as from a line with no second token.
     */
    private void handleOutputA(String msg, String aMsg){
        if (TextUtils.isEmpty(msg)) return;
        // Fewer than eight characters cannot hold the prefix and a state word.
        if (msg.length() < 8) return;
        if (msg.startsWith("outputa")) {
            String[] output = msg.split(" ");
            // Second-token codes: "on" 1, "off" 3, "error" 2; any other word leaves the switch
            // state alone.
            switch (output[1]) {
                case "on":
                    currentRecipient.setSwitchOutA(1);
                    // With only two tokens the reply gives no timing. When the output is static
                    // and has a positive configured time, the app itself switches it back to 3
                    // after that time. Example: a systemOutA of 5 gives 5 × 1000 = 5000 ms; the
                    // long literal keeps large second counts from overflowing int.
                    if (output.length < 3) {
                        int seconds = currentRecipient.getSystemOutA();
                        if (seconds > 0 && currentRecipient.getSystemKeyAStatic() == 1) {
                            // switch the output back after the configured time
                            new Handler().postDelayed(() -> {
                                // The lambda reads the static currentRecipient when it runs, not
                                // when it was posted, so if another device has been selected by
                                // then, that device's output A is set to 3. The Handler is bound
                                // to the looper of the thread that called this method.
                                currentRecipient.setSwitchOutA(3);
                            }, seconds * 1000L);
                        }
                    }
                    break;
                case "off":
                    currentRecipient.setSwitchOutA(3);
                    break;
                case "error":
                    currentRecipient.setSwitchOutA(2);
                    break;
            }

            // A third token overrides the above. "stat..." marks output A static; otherwise the
            // switch is set to 3 when the output is static with a positive time, or when the token
            // contains "sec". && binds tighter than ||, so "outputa on 10sec" ends at 3 right
            // after being set to 1.
            if (output.length > 2) {
                if (output[2].startsWith("stat")) {
                    currentRecipient.setSystemKeyAStatic(1);
                } else {
                    if (currentRecipient.getSystemOutA() > 0 && currentRecipient.getSystemKeyAStatic() == 1
                            || output[2].toLowerCase().contains("sec")) {
                        currentRecipient.setSwitchOutA(3);
                    }
                }
            }
        }
        // The notification is posted for every outputa line, whatever the parse result.
        showNotification(aMsg, context);
    }

    /**
     * Mirrors handleOutputA for output B, except that the third token can also name the heater or
     * cooler. As there, exceptions are caught by processOutputAndInputs.
     */
    private void handleOutputB(String msg, String bMsg){
        if (TextUtils.isEmpty(msg)) return;
        if (msg.length() < 8) return;
        if (msg.startsWith("outputb")) {
            String[] output = msg.split(" ");
            switch (output[1]) {
                case "on":
                    currentRecipient.setSwitchOutB(1);
                    if (output.length < 3) {
                        int seconds = currentRecipient.getSystemOutB();
                        if (seconds > 0 && currentRecipient.getSystemKeyBStatic() == 1) {
                            // switch the output back after the configured time
                            new Handler().postDelayed(() -> {
                                currentRecipient.setSwitchOutB(3);
                            }, seconds * 1000L);
                        }
                    }
                    break;
                case "off":
                    currentRecipient.setSwitchOutB(3);
                    break;
                case "error":
                    currentRecipient.setSwitchOutB(2);
                    break;
            }

            if (output.length > 2) {
                // Any third token first clears heating and cooling, so a report naming the heater
                // leaves cooling at 0, and the other way round.
                currentRecipient.setCooling(0);
                currentRecipient.setHeating(0);
                // Heater and cooler codes: 1 when the second token is "on", 4 for any other second
                // token.
                if (output[2].equals("heater")) {
                    if (output[1].equals("on")) {
                        currentRecipient.setHeating(1);
                    }
                    else {
                        currentRecipient.setHeating(4);
                    }
                }
                else if (output[2].equals("cooler")) {
                    if (output[1].equals("on")) {
                        currentRecipient.setCooling(1);
                    }
                    else {
                        currentRecipient.setCooling(4);
                    }
                }

                else if (output[2].startsWith("stat")) {
                    currentRecipient.setSystemKeyBStatic(1);
                }
                else {
                    if (output[1].equals("on")) {
                        currentRecipient.setSwitchOutB(3);
                    }
                }
            }
        }
        // Posted for every outputb line, including heater and cooler reports within a multi-line
        // reply.
        showNotification(bMsg, context);
    }

    /**
     * Handles a single-line "outputb cooler ..." report. A third token of "on" switches output B
     * on (1), sets cooling to 1 and sets thermostat mode 2. Any other word switches output B to 3
     * and sets cooling to 4, leaving the mode as it was. Heating is cleared in both cases, and
     * fewer than three tokens change nothing.
     */
    private void applyCoolerOn(String msg){
        String[] output = msg.split(" ");
        if (output.length < 3) return;
        if (output[2].equals("on")) {
            currentRecipient.setSwitchOutB(1);
            currentRecipient.setHeating(0);
            currentRecipient.setCooling(1);
            currentRecipient.setTermoMode(2);
        } else {
            currentRecipient.setSwitchOutB(3);
            currentRecipient.setHeating(0);
            currentRecipient.setCooling(4);
        }
    }

    /**
     * Mirror of applyCoolerOn for the heater: "on" gives heating 1 and thermostat mode 1, while
     * anything else gives heating 4 and output B 3. Cooling is cleared in both cases.
     */
    private void applyHeaterOn(String msg){
        String[] output = msg.split(" ");
        if (output.length < 3) return;
        if (output[2].equals("on")) {
            currentRecipient.setSwitchOutB(1);
            currentRecipient.setHeating(1);
            currentRecipient.setCooling(0);
            currentRecipient.setTermoMode(1);
        } else {
            currentRecipient.setSwitchOutB(3);
            currentRecipient.setHeating(4);
            currentRecipient.setCooling(0);
        }
    }

    /**
     * Single-text version of applyAlertSettings. The whole message, with the setting name at its
     * start, is matched once against the same prefixes and codes, then against the thermostat
     * chain. It is not split into lines, so the whole message is treated as one line.
     */
    private void applyClipCommands(String message){
        try {
            if (!AppConfig.enabled) return;
            if (StringHelper.startsWithIgnoreCase(message, "clipa")) {
                if (message.substring(6).equals("on")) {
                    currentRecipient.setSwitchClipOutA(1);
                } else if (message.substring(6).equals("off")) {
                    currentRecipient.setSwitchClipOutA(3);
                }
            } else if (StringHelper.startsWithIgnoreCase(message, "clipb")) {
                if (message.substring(6).equals("on")) {
                    currentRecipient.setSwitchClipOutB(1);
                } else if (message.substring(6).equals("off")) {
                    currentRecipient.setSwitchClipOutB(3);
                }
            }
            else
            if (StringHelper.startsWithIgnoreCase(message, "outputa")) {
                if (message.substring(8).startsWith("stat")) {
                    currentRecipient.setSystemKeyAStatic(1);
                } else if (message.substring(8).equals("error")) {
                    currentRecipient.setSystemKeyAStatic(0);
                } else {
                    if (message.endsWith("sec")) {
                        String subStr = message.substring(8, message.length() - 3);
                        int sec = Integer.parseInt(subStr);
                        if (sec >= 0) {
                            currentRecipient.setSystemOutA(sec);
                            currentRecipient.setSystemKeyAStatic(0);
                        }
                    } else if (message.endsWith("s")) {
                        String subStr = message.substring(8, message.length() - 1);
                        int sec = Integer.parseInt(subStr);
                        if (sec >= 0) {
                            currentRecipient.setSystemOutA(sec);
                            currentRecipient.setSystemKeyAStatic(0);
                        }
                    }
                }
            }

            else
            if (StringHelper.startsWithIgnoreCase(message, "outputb")) {
                if (message.substring(8).startsWith("stat")) {
                    currentRecipient.setSystemKeyBStatic(1);
                } else if (message.substring(8).equals("error")) {
                    currentRecipient.setSystemKeyBStatic(0);
                } else {
                    if (message.endsWith("sec")) {
                        String subStr = message.substring(8, message.length() - 3);
                        int sec = Integer.parseInt(subStr);
                        if (sec >= 0) {
                            currentRecipient.setSystemOutB(sec);
                            currentRecipient.setSystemKeyBStatic(0);
                        }
                    } else if (message.endsWith("s")) {
                        String subStr = message.substring(8, message.length() - 1);
                        int sec = Integer.parseInt(subStr);
                        if (sec >= 0) {
                            currentRecipient.setSystemOutB(sec);
                            currentRecipient.setSystemKeyBStatic(0);
                        }
                    }
                }
            }

            else
            if (!StringHelper.isBlank(SettingsLookup.getOutInfo(message))) {
                String mode = SettingsLookup.getOutInfo(message);
                switch (mode) {
                    case "no":
                    case "none":
                        currentRecipient.setSystemOutInfo(0);
                        break;
                    default:
                        currentRecipient.setSystemOutInfo(1);
                        break;
                }
            }

            else
            if (StringHelper.startsWithIgnoreCase(message, "alerta")) {
                if (message.substring(7).trim().equals("call")) {
                    currentRecipient.setSystemAlarmA(1);
                } else if (message.substring(7).trim().equals("sms")) {
                    currentRecipient.setSystemAlarmA(2);
                } else if (message.substring(7).trim().equals("off")) {
                    currentRecipient.setSystemAlarmA(0);
                } else if (message.substring(7).trim().equals("no")) {
                    currentRecipient.setSystemAlarmA(0);
                } else currentRecipient.setSystemAlarmA(3);
            }

            else
            if (StringHelper.startsWithIgnoreCase(message, "alertb")) {
                if (message.substring(7).trim().equals("call")) {
                    currentRecipient.setSystemAlarmB(1);
                } else if (message.substring(7).trim().equals("sms")) {
                    currentRecipient.setSystemAlarmB(2);
                } else if (message.substring(7).trim().equals("off")) {
                    currentRecipient.setSystemAlarmB(0);
                } else if (message.substring(7).trim().equals("no")) {
                    currentRecipient.setSystemAlarmB(0);
                } else currentRecipient.setSystemAlarmB(3);
            }

            else
            if (StringHelper.startsWithIgnoreCase(message, "inputa")) {
                // Here an "error" value returns from the method, which also skips the thermostat
                // checks below.
                if (message.substring(7).equals("error")) return;
                if (message.endsWith("sec")) {
                    String subStr = message.substring(7, message.length() - 3);
                    int sec = Integer.parseInt(subStr);
                    if (sec >= 0) {
                        currentRecipient.setSystemKeyAValue(sec);
                    }
                } else if (message.endsWith("s")) {
                    String subStr = message.substring(7, message.length() - 1);
                    int sec = Integer.parseInt(subStr);
                    if (sec >= 0) {
                        currentRecipient.setSystemKeyAValue(sec);
                    }
                }
            }

            else
            if (StringHelper.startsWithIgnoreCase(message, "inputb")) {
                if (message.substring(7).equals("error")) return;
                if (message.endsWith("sec")) {
                    String subStr = message.substring(7, message.length() - 3);
                    int sec = Integer.parseInt(subStr);
                    if (sec >= 0) {
                        currentRecipient.setSystemKeyBValue(sec);
                    }
                } else if (message.endsWith("s")) {
                    String subStr = message.substring(7, message.length() - 1);
                    int sec = Integer.parseInt(subStr);
                    if (sec >= 0) {
                        currentRecipient.setSystemKeyBValue(sec);
                    }
                }
            }
            // Runs whether or not a setting above matched, like the second chain in
            // applyAlertSettings.
            if (!StringHelper.isBlank(SettingsLookup.getThermoMode(message))){
                String mode = SettingsLookup.getThermoMode(message);
                switch (mode){
                    case "off":
                        currentRecipient.setTermoMode(0);
                        break;
                    case "heater":
                        currentRecipient.setTermoMode(1);
                        break;
                    case "cooler":
                        currentRecipient.setTermoMode(2);
                        break;
                }
            }
            else
            if (!StringHelper.isBlank(SettingsLookup.getTempMax(message))){
                String str = SettingsLookup.getTempMax(message);
                if (!str.equals("error")){
                    int value = StringHelper.toIntOrZero(str);
                    currentRecipient.setSystemTempMax(value);
                }
            }

            else
            if (!StringHelper.isBlank(SettingsLookup.getTempMin(message))){
                String str = SettingsLookup.getTempMin(message);
                if (!str.equals("error")){
                    int value = StringHelper.toIntOrZero(str);
                    currentRecipient.setSystemTempMin(value);
                }
            }
        }
        catch (Exception ex){
            Log.e(TAG, Log.getStackTraceString(ex));
        }
    }

    /**
     * Returns null for a null context, which is why callers check the result before use. The
     * helper is built once per receiver object from the first non-null context and then reused;
     * later contexts are not used to rebuild it.
     */
    protected DeviceDatabaseHelper getStatusStore(Context context){
        if (context == null) return null;
        if (statusStore == null) {
            statusStore = new DeviceDatabaseHelper(context);
        }
        return statusStore;
    }

    /**
     * Same lazy, cached creation as getStatusStore, applied to the settings store.
     */
    protected SettingsStore getSettingsStore(Context context){
        if (context == null) return null;
        if (settingsStore == null) {
            settingsStore = new SettingsStore(context);
        }
        return settingsStore;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Kept so that notification code deep inside the parsers can reach a context.
        this.context = context;
        Bundle bundle = intent.getExtras();
        // Broadcasts without extras, or without a "pdus" array, are ignored.
        if (bundle == null) return;
        //---retrieve the SMS message received---
        Object[] pdus = (Object[]) bundle.get("pdus");
        if (pdus == null) return;
        // The parts of one broadcast belong to one reply from one sender, so they are joined and
        // parsed as one text.
        SmsMessage smsMessage = null;
        StringBuilder joinedBody = new StringBuilder();
        for (Object element : pdus) {
            // Each part is decoded from its PDU bytes; after the loop, the sender is read from the
            // last part.
            smsMessage = SmsMessage.createFromPdu((byte[]) element);
            joinedBody.append(smsMessage.getMessageBody());
        }
        // An empty pdus array leaves smsMessage null, and the broadcast does nothing.
        if (smsMessage != null) {
            String msgBody = joinedBody.toString();
            String fromNumber = smsMessage.getOriginatingAddress();
            // Rewrites the shared AppConfig.ownerNumber itself, so after the first SMS the number
            // keeps a leading "+" for the rest of the process.
            if (!AppConfig.ownerNumber.startsWith("+")) { //append +
                AppConfig.ownerNumber = "+" + AppConfig.ownerNumber;
            }
            if (fromNumber == null) return;
            // Accepts the full number or the number with its first three characters removed.
            // Example: an owner number of "+4512345678" also matches a sender shown as "12345678".
            // Messages from any other sender are ignored entirely.
            if (fromNumber.equals(AppConfig.ownerNumber) || fromNumber.equals(AppConfig.ownerNumber.substring(3))) {
                // Sent locally for every owner message, before parsing and without the text.
                // Screens that need the content wait for the broadcast at the end of this method.
                Intent intentSMS = new Intent(AppConfig.smsAction);
                LocalBroadcastManager.getInstance(context).sendBroadcast(intentSMS);
                // Normalization, worked through: "Volt 12,5V\r\n" becomes "Volt 12.5V\n\n", then
                // "Volt 12.5V\n", then "volt 12.5v\n". replaceAll matches pairs without overlap,
                // so three newlines in a row collapse only to two, and an empty line can remain.
                String replaceCommas = msgBody.replaceAll(",", ".");
                String replaceCar = replaceCommas.replaceAll("\r", "\n");
                String replaceSpaces = replaceCar.replaceAll("\n\n", "\n");
                String message = replaceSpaces.toLowerCase();
                Intent intentUI;
                // Replies starting with "set" or "clip" confirm a command. The validators are
                // tried in the order written, and the first match chooses both the parser, if any,
                // and the screen action.
                if (message.startsWith("set") || message.startsWith("clip")) {
                    // Only this branch and the two that call handleClipCommand change state; the
                    // other confirmation branches just choose which screen to notify.
                    if (SettingNameValidator.isPinOrUserSetting(message)) { // PIN and user responses
                        applySetCommand(message);
                        intentUI = new Intent();
                        intentUI.setAction(SettingsActivity.ACTION_SET_CONFIRM_SETTINGS);
                    }
                    else
                        if (SettingNameValidator.isOutputSetting(message)) {
                            // This branch sends two broadcasts: the system screen confirmation
                            // right away, then the presence refresh at the end of the method.
                            handleClipCommand(message);
                            intentUI = new Intent();
                            intentUI.setAction(SystemActivity.confirmAction);
                            intentUI.putExtra("message", message);
                            intentUI.setPackage(context.getPackageName());
                            context.sendBroadcast(intentUI);
                            intentUI = new Intent();
                            intentUI.setAction(MainActivity.PRESENCE_REFRESH_ACTION);
                        }
                        else
                            if (SettingNameValidator.isInputOutputSetting(message)) { // INPUT_OUTPUT
                                intentUI = new Intent();
                                intentUI.setAction(MainActivity.PRESENCE_REFRESH_ACTION);
                            }
                            else
                                if (SettingNameValidator.isUserSlotCToJ(message)) { // USER_CONFIRM_SLOT 1
                                    intentUI = new Intent();
                                    intentUI.setAction(SettingsAdvancedFirstPartActivity.CONFIRM_ACTION);
                                }
                                else
                                    if (SettingNameValidator.isUserSlotKToR(message)) { // USER_CONFIRM_SLOT 2
                                        intentUI = new Intent();
                                        intentUI.setAction(SettingsAdvancedSecondPartActivity.confirmSettingsAction);
                                    }
                                    else
                                        if (SettingNameValidator.isUserSlotSToZ(message)) { // USER_CONFIRM_SLOT 3
                                            intentUI = new Intent();
                                            intentUI.setAction(SettingsAdvancedThirdPartActivity.ACTION_CONFIRM_SETTINGS);
                                        }
                                        else
                                            if (SettingNameValidator.isSetStatusKey(message)) { // SYSTEM_ADV_SET_STATUS
                                                intentUI = new Intent();
                                                intentUI.setAction(SystemAdvancedActivity.confirmAction);
                                            }
                                            else {
                                                // Any other "set" or "clip" reply is treated as a
                                                // clip or output command and confirmed to the system
                                                // screen.
                                                handleClipCommand(message);
                                                intentUI = new Intent();
                                                intentUI.setAction(SystemActivity.confirmAction);
                                            }
                } else
                    if (SettingNameValidator.isUserAccessKey(message)) { // USER_ACCESSES
                        if (getSettingsStore(context) != null) {
                            getSettingsStore(context).setRefreshSettingsSpinning(false);
                        }
                        if (currentRecipient != null) {
                            if (getStatusStore(context) != null) {
                                currentRecipient.setLastRefreshSettings(new Date());
                                getStatusStore(context).setLastRefreshSettings(currentRecipient, new Date());
                            }
                        }
                        // Numbers are parsed after the timestamp, so a malformed reply still
                        // counts as a refresh.
                        applyNumbers(message);
                        intentUI = new Intent();
                        intentUI.setAction(SettingsActivity.ACTION_REFRESH_SETTINGS);
                    }
                    else
                        if (SettingNameValidator.isAlertKey(message)) { // ALERT_SETTINGS
                            if (getSettingsStore(context) != null){
                                getSettingsStore(context).setRefreshSystemSpinning(false);
                            }
                            if (currentRecipient != null) {
                                if (getStatusStore(context) != null) {
                                    currentRecipient.setLastRefreshSystem(new Date());
                                    getStatusStore(context).setLastRefreshSystem(currentRecipient, new Date());
                                }
                            }
                            applyAlertSettings(message);
                            intentUI = new Intent();
                            intentUI.setAction(SystemActivity.refreshAction);
                        }
                        else
                            if (SettingNameValidator.isStatusKey(message)) { // SYSTEM_ADV
                                if (getSettingsStore(context) != null) {
                                    getSettingsStore(context).setRefreshSystemAdvancedSpinning(false);
                                }
                                if (currentRecipient != null) {
                                    if (getStatusStore(context) != null) {
                                        currentRecipient.setLastRefreshSystemAdvanced(new Date());
                                        getStatusStore(context).setLastRefreshSystemAdvanced(currentRecipient, new Date());
                                    }
                                }
                                // The only parser call given a context, and so the only one that
                                // saves parsed values to the database.
                                applySystemCommands(message, context);
                                intentUI = new Intent();
                                intentUI.setAction(SystemAdvancedActivity.refreshAction);
                            }
                            else
                                if (SettingNameValidator.isUserSlotKey(message)) { // SETTINGS_ADVANCED
                                    // Advanced settings share one refresh: all three spinner flags
                                    // are cleared, and the reply itself is not parsed here.
                                    if (getSettingsStore(context) != null) {
                                        getSettingsStore(context).setRefreshSettingsAdvancedFirstSpinning(false);
                                        getSettingsStore(context).setRefreshSettingsAdvancedSecondSpinning(false);
                                        getSettingsStore(context).setRefreshSettingsAdvancedThirdSpinning(false);
                                    }
                                    if (currentRecipient != null) {
                                        if (getStatusStore(context) != null) {
                                            currentRecipient.setLastRefreshSettingsAdvanced(new Date());
                                            getStatusStore(context).setLastRefreshSettingsAdvanced(currentRecipient, new Date());
                                        }
                                    }
                                    intentUI = new Intent();
                                    intentUI.setAction(BaseAdvancedSettingsActivity.refreshSettingsAction);
                                }
                                else { // INPUT_OUTPUT
                                    // The fallback branch: anything not matched above is treated
                                    // as an input/output status report. The raw body is passed
                                    // along so notifications keep the device's casing. Unlike the
                                    // other refresh branches, parsing happens before the spinner
                                    // and timestamp updates.
                                    processOutputAndInputs(message, msgBody);

                                    if (getSettingsStore(context) != null) {
                                        getSettingsStore(context).setRefreshMainSpinning(false);
                                    }
                                    if (currentRecipient != null) {
                                        if (getStatusStore(context) != null) {
                                            currentRecipient.setLastRefreshMain(new Date());
                                            getStatusStore(context).setLastRefreshMain(currentRecipient, new Date());
                                        }
                                    }

                                    intentUI = new Intent();
                                    intentUI.setAction(MainActivity.MAIN_REFRESH_ACTION);
                                }
                // finally, send action for UI activity
                intentUI.putExtra("message", message);
                // Sent as a context broadcast, unlike the local smsAction broadcast above, and only
                // to this app, as it carries the device's reply. Every branch attaches the
                // normalized lowercase message.
                intentUI.setPackage(context.getPackageName());
                context.sendBroadcast(intentUI);
            }
        }
    }

    /**
     * Posts a high-importance status notification; tapping it opens MainActivity. A null context
     * or empty text posts nothing, and any exception is logged instead of reaching the calling
     * parser. Every call uses notification id 1, so each new alert replaces the previous one.
     */
    protected void showNotification(String message, Context context){
        if (context == null) return;
        if (TextUtils.isEmpty(message)) return;
        try {
            // The builder and the channel lookup below use the same channel id. Changing the id
            // creates a new channel on Android 8.0 and later and leaves the old one in the system
            // settings.
            String channelId = "com.example.guardio";
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, channelId);
            mBuilder.setSmallIcon(R.drawable.logo_noname);
            // The large icon bitmap is decoded again for every notification.
            mBuilder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.logo_big_shadow));
            mBuilder.setContentTitle(context.getString(R.string.app_name));
            mBuilder.setContentText(message);
            Intent resultIntent = new Intent(context, MainActivity.class);
            // back stack: LoaderActivity, then MainActivity
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
            stackBuilder.addParentStack(LoaderActivity.class);
            stackBuilder.addNextIntent(resultIntent);
            PendingIntent resultPendingIntent =
                    stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
            mBuilder.setContentIntent(resultPendingIntent);
            NotificationManager mNotifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Without a notification service, nothing is posted.
            if (mNotifyMgr == null) return;
            // The channel is created only when it is missing. Android keeps a channel's
            // importance, lights and vibration once it exists, so edits to these settings only
            // reach devices that do not have the channel yet. Below Android 8.0 no channel is
            // needed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && mNotifyMgr.getNotificationChannel(channelId) == null) {
                NotificationChannel notificationChannel = new NotificationChannel(channelId, "channel_guardio", NotificationManager.IMPORTANCE_HIGH);
                notificationChannel.setDescription("guardio");
                notificationChannel.enableLights(true);
                notificationChannel.setLightColor(Color.RED);
                notificationChannel.enableVibration(true);
                notificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
                mNotifyMgr.createNotificationChannel(notificationChannel);
            }
            // sets an ID for the notification
            int mNotificationId = 1;
            // Builds the notification and issues it.
            mNotifyMgr.notify(mNotificationId, mBuilder.build());
        }
        catch (Exception ex){
            // Failures are only logged, and the calling parser carries on.
            Log.e(TAG, Log.getStackTraceString(ex));
        }
    }

}
