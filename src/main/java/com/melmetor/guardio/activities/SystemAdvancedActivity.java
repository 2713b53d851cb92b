/*
 * Shows and edits a device's advanced settings: thermostat mode, upper and lower temperature
 * limits, upper and lower voltage limits, two clip outputs, two sensor input types, an alarm mode,
 * and temperature and voltage alert modes. Press-and-hold arrows step a limit through adjustValue,
 * which saves it to currentRecipient and the recipient store, and stepValue then re-arms that
 * row's send button. Clicking a send button builds a short text command and hands it to
 * sendCommand with the device number and PIN. Replies come back as broadcasts, registered in
 * onResume and unregistered in onPause: refresh replies go through processResponse, which
 * overwrites the shown values, and confirmations go through processConfirmation, which lights the
 * send button green when the reported value matches the screen and red when it does not. Limits
 * and thermostat mode sit in static fields that loadSelectedDevice fills and that restoreValues
 * and updateIndicators draw.
 */
package com.melmetor.guardio.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.core.content.ContextCompat;

import com.melmetor.guardio.R;
import com.melmetor.guardio.controls.CustomScrollView;
import com.melmetor.guardio.helpers.SettingsLookup;
import com.melmetor.guardio.helpers.StringHelper;

import lib.shared.core.config.AppConfig;
import lib.shared.core.model.Device;

import java.util.ArrayList;
import java.util.List;

/**
 * The members used here without qualification, such as currentRecipient, getRecipientStore,
 * sendCommand, selectOneOfTwo, selectOneOfThree, isHighlighted and the light styles, are inherited
 * from DeviceBaseActivity or its BaseActivity parent, which holds currentRecipient as a static
 * field.
 */
public class SystemAdvancedActivity extends DeviceBaseActivity {

    /**
     * Views found by findViews. Each settings row pairs its option or arrow views with one send
     * ImageButton, and that button's image and listener show the row's state: the send image with
     * a listener while a change waits, yellow after a click, and a green or red light with no
     * listener once the device has answered.
     */
    private View termoOffView;
    private View termoHeaterView;
    private View termoCoolerView;
    private View sendTermoModeButton;
    private View termMaxUpView;
    private View termMaxDownView;
    private View termMinUpView;
    private View termMinDownView;
    private View sendTermMaxView;
    private View sendTermMinView;
    private View voltMaxUpView;
    private View voltMaxDownView;
    private View voltMinUpView;
    private View voltMinDownView;
    private View sendVoltageMaxView;
    private View sendVoltageMinView;
    /**
     * The clip "color" views are the clip rows' send buttons; the code casts them to ImageButton
     * wherever it changes their image or listener.
     */
    private View clipAOnView;
    private View clipAOffView;
    private View clipAColorView;
    private View clipBOnView;
    private View clipBOffView;
    private View clipBColorView;
    private Button sensorAncButton;
    private Button sensorAnoButton;
    private Button sensorBncButton;
    private Button sensorBnoButton;
    private ImageButton sensorAColorButton;
    private ImageButton sensorBColorButton;
    private Button alertContButton;
    private Button alertOffButton;
    private Button alertPulseButton;
    private ImageButton sendAlertModeButton;
    private Button tempAlertMaxButton;
    private Button tempAlertMinButton;
    private Button tempAlertOffButton;
    private ImageButton sendTempAlertButton;
    private Button voltageAlertMaxButton;
    private Button voltageAlertMinButton;
    private Button voltageAlertOffButton;
    private ImageButton sendVoltageAlertButton;
    private Button backButton;
    ImageView devicesDropDownImage;
    TextView devicesDropDownText;
    private CustomScrollView scrollView;
    /**
     * Actions the receiver listens for. Each broadcast carries the device's reply text in a
     * "message" extra; confirmAction feeds handleConfirmation, and the two refresh actions feed
     * processResponse.
     */
    public static String confirmAction = "custom.action.SET_CONFRIM_SYSTEM_ADVANCED";
    public static String refreshAction = "custom.action.REFRESH_SYSTEM_ADVANCED";
    public static String refreshPAction = "custom.action.REFRESHP";

    /**
     * 1 means the clip output is on, 0 off. loadSelectedDevice builds this flag from the
     * recipient's switch value and counts only 1 as on, so the 3 that applyClipAMessage stores for
     * "off" also reads back as 0.
     */
    private int clipAState = 1;
    private int clipBState = 1;
    /**
     * Static, so the limits and mode outlive a recreated activity and are shared by every
     * instance. Temperatures are whole degrees, and adjustValue keeps voltages on tenths. They
     * change in loadSelectedDevice, adjustValue, processResponse and applyTermoModeMessage.
     */
    private static int termMaxValue;
    private static int termMinValue;
    private static double voltMaxValue;
    private static double voltMinValue;
    /**
     * 0 off, 1 heater, 2 cooler: the same digits the "stm" command carries.
     */
    private static int termoMode;

    /**
     * Rebuilt on every dropdown click.
     */
    List<String> deviceNames;
    /**
     * Built with the constructing thread's looper, so repeat steps run on the main thread;
     * autoRepeat clears everything pending on it before each new hold.
     */
    private Handler handler = new Handler();

    /**
     * Each handled broadcast first calls onDataRefreshed and then passes the "message" extra on. A
     * null intent, or one without an action, is dropped.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null)
                return;
            if (intent.getAction() == null)
                return;
            if (intent.getAction().equals(confirmAction)) {
                onDataRefreshed();
                String message = intent.getStringExtra("message");
                handleConfirmation(message);
            }

            if (intent.getAction().equals(refreshAction)) {
                onDataRefreshed();
                String message = intent.getStringExtra("message");
                processResponse(message);
            }

            if (intent.getAction().equals(refreshPAction)) {
                onDataRefreshed();
                String message = intent.getStringExtra("message");
                processResponse(message);
            }
        }
    };

    /**
     * Shows every send button as confirmed: green light, transparent background and no click
     * listener, so nothing can be resent until a step or a selection re-arms it. confirmIfRecent
     * calls it.
     */
    private void confirmAllSendButtons() {
        resetButton((ImageButton) sendTermoModeButton);
        resetButton((ImageButton) sendTermMaxView);
        resetButton((ImageButton) sendTermMinView);
        resetButton((ImageButton) sendVoltageMaxView);
        resetButton((ImageButton) sendVoltageMinView);
        resetButton(sendAlertModeButton);
        resetButton(sendTempAlertButton);
        resetButton(sendVoltageAlertButton);
        resetButton(sensorAColorButton);
        resetButton(sensorBColorButton);
        resetButton((ImageButton) clipAColorView);
        resetButton((ImageButton) clipBColorView);
    }

    /**
     * Null buttons are skipped, so this does nothing to views findViews has not filled. Removing
     * the listener keeps a confirmed setting from being sent again by a stray tap.
     */
    private void resetButton(ImageButton button) {
        if (button == null) {
            return;
        }
        button.setImageResource(R.drawable.green_light);
        button.setBackgroundColor(getResources().getColor(R.color.colorTransparent));
        button.setOnClickListener(null);
    }

    /**
     * Blank replies are ignored. A reply that starts with "set " (any case) has "set" removed by
     * StringHelper.removeAll before parsing; any other reply goes to processConfirmation as it is.
     */
    private void handleConfirmation(String response) {

        if (StringHelper.isBlank(response))
            return;

        if (StringHelper.startsWithIgnoreCase(response, "set ")) {
            String fields = StringHelper.removeAll(response, "set");
            processConfirmation(fields);
        } else {

            processConfirmation(response);
        }
    }



    /**
     * One click handler for every send button, choosing the command by the clicked view's id. For
     * option rows it finds the chosen option by its colorLightGray background, appends that
     * option's digit to a three- or four-letter prefix, writes the value to currentRecipient and
     * the store, and sends once at the end. The four limit rows send and save inside their own
     * case and return. Option views need a ColorDrawable background, or the casts throw
     * ClassCastException.
     */
    private class ButtonClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // The button turns yellow and loses its listener at once, so repeated taps send a
            // single command until a listener is set again.
            setYellowLightStyle(v);
            v.setOnClickListener(null);
            String text = "";
            switch (v.getId()) {
                // "sca1" if the on view is highlighted and "sca0" otherwise, so a pair with
                // neither highlighted sends 0.
                case R.id.clip_output_a_color:
                    text += "sca";
                    if (((ColorDrawable) findViewById(R.id.clip_output_a_on).getBackground()).getColor() == getResources().getColor(R.color.colorLightGray)) {
                        text += "1";
                        currentRecipient.setSwitchClipOutA(1);
                        getRecipientStore().setMainKeySwitchClipOutA(currentRecipient, 1);
                    } else {
                        text += "0";
                        currentRecipient.setSwitchClipOutA(0);
                        getRecipientStore().setMainKeySwitchClipOutA(currentRecipient, 0);
                    }
                    break;
                case R.id.clip_output_b_color:
                    text += "scb";
                    if (((ColorDrawable) findViewById(R.id.clip_output_b_on).getBackground()).getColor() == getResources().getColor(R.color.colorLightGray)) {
                        text += "1";
                        currentRecipient.setSwitchClipOutB(1);
                        getRecipientStore().setMainKeySwitchClipOutB(currentRecipient, 1);
                    } else {
                        text += "0";
                        currentRecipient.setSwitchClipOutB(0);
                        getRecipientStore().setMainKeySwitchClipOutB(currentRecipient, 0);
                    }
                    break;
                // Off is tested first, then heater; any other state, including none highlighted,
                // sends "stm2" and stores 2.
                case R.id.send_set_termo_mod:
                    text += "stm";
                    if (((ColorDrawable) findViewById(R.id.termo_mode_off).getBackground()).getColor() == getResources().getColor(R.color.colorLightGray)) {
                        text += "0";
                        currentRecipient.setTermoMode(0);
                        getRecipientStore().setSystemKeyTermoMode(currentRecipient, 0);
                    } else if (((ColorDrawable) findViewById(R.id.termo_mode_heater).getBackground()).getColor() == getResources().getColor(R.color.colorLightGray)) {
                        text += "1";
                        currentRecipient.setTermoMode(1);
                        getRecipientStore().setSystemKeyTermoMode(currentRecipient, 1);
                    } else {
                        text += "2";
                        currentRecipient.setTermoMode(2);
                        getRecipientStore().setSystemKeyTermoMode(currentRecipient, 2);
                    }
                    break;
                // Pads to two digits and keeps the sign: 5 gives "sth05", -3 gives "sth-03", 12
                // gives "sth12", -25 gives "sth-25".
                case R.id.send_term_max:
                    String value = "";
                    if (termMaxValue >= 0) {
                        if (termMaxValue >= 10) {
                            value = Integer.toString(termMaxValue);
                        } else {
                            value += "0" + Integer.toString(termMaxValue);
                        }
                    } else {
                        if (termMaxValue <= -10) {
                            value = Integer.toString(termMaxValue);
                        } else {
                            value = "-0" + Integer.toString(termMaxValue * (-1));
                        }
                    }
                    // The static value is sent and then saved, not the text on screen, so what
                    // goes out is the value adjustValue or a reply last set.
                    text = "sth" + value;
                    sendCommand(currentRecipient.getDeviceNumber(), text, currentRecipient.getPin());
                    currentRecipient.setSystemTempMax(termMaxValue);
                    getRecipientStore().setSystemKeyTempMax(currentRecipient, termMaxValue);
                    return;
                case R.id.send_term_min:
                    value = "";
                    if (termMinValue >= 0) {
                        if (termMinValue >= 10) {
                            value = Integer.toString(termMinValue);
                        } else {
                            value += "0" + Integer.toString(termMinValue);
                        }
                    } else {
                        if (termMinValue <= -10) {
                            value = Integer.toString(termMinValue);
                        } else {
                            value = "-0" + Integer.toString(termMinValue * (-1));
                        }
                    }
                    text = "stl" + value;
                    sendCommand(currentRecipient.getDeviceNumber(), text, currentRecipient.getPin());
                    currentRecipient.setSystemTempMin(termMinValue);
                    getRecipientStore().setSystemKeyTempMin(currentRecipient, termMinValue);
                    return;
                // Encodes tenths of a volt in three digits: 0.5 gives "005" and 7.5 gives "075",
                // both from Math.round of ten times the value; from 10 up the digits come from
                // AppConfig.tenthsFormat. A negative value, or one of 100 or more, keeps "000".
                case R.id.send_voltage_max:
                    value = "000";
                    if (voltMaxValue >= 0) {
                        if (voltMaxValue < 1) {
                            value = "00" + Math.round(voltMaxValue * 10);
                        } else if (voltMaxValue < 10) {
                            value = "0" + Math.round(voltMaxValue * 10);
                        } else if (voltMaxValue < 100) {
                            value = AppConfig.tenthsFormat.format((voltMaxValue * 10));
                        }
                    }
                    text = "svh" + value;
                    sendCommand(currentRecipient.getDeviceNumber(), text, currentRecipient.getPin());
                    currentRecipient.setVoltageMax(voltMaxValue);
                    getRecipientStore().setVoltageMax(currentRecipient, voltMaxValue);
                    return;
                // Same encoding as the upper limit, with the "svl" prefix.
                case R.id.send_voltage_min:
                    value = "000";
                    if (voltMinValue >= 0) {
                        if (voltMinValue < 1) {
                            value = "00" + Math.round(voltMinValue * 10);
                        } else if (voltMinValue < 10) {
                            value = "0" + Math.round(voltMinValue * 10);
                        } else if (voltMinValue < 100) {

                            value = AppConfig.tenthsFormat.format(voltMinValue * 10);
                        }
                    }
                    text = "svl" + value;
                    sendCommand(currentRecipient.getDeviceNumber(), text, currentRecipient.getPin());
                    currentRecipient.setVoltageMin(voltMinValue);
                    getRecipientStore().setVoltageMin(currentRecipient, voltMinValue);
                    return;
                // NO sends 0 and NC sends 1, the same values applySensorAMessage stores for "n-o"
                // and "n-c". With neither highlighted, "sima" goes out with no digit and nothing
                // is stored.
                case R.id.sensor_mode_output_a_color:
                    text += "sima";
                    if (((ColorDrawable) findViewById(R.id.sensor_mode_output_a_no).getBackground()).getColor() == getResources().getColor(R.color.colorLightGray)) {
                        text += "0";
                        currentRecipient.setSensorTypeInputA(0);
                        getRecipientStore().setSensorTypeInputA(currentRecipient, 0);
                    } else if (((ColorDrawable) findViewById(R.id.sensor_mode_output_a_nc).getBackground()).getColor() == getResources().getColor(R.color.colorLightGray)) {
                        text += "1";
                        currentRecipient.setSensorTypeInputA(1);
                        getRecipientStore().setSensorTypeInputA(currentRecipient, 1);
                    }
                    break;
                // Same rules for input B, with the "simb" prefix.
                case R.id.sensor_mode_output_b_color:
                    text += "simb";
                    if (((ColorDrawable) findViewById(R.id.sensor_mode_output_b_no).getBackground()).getColor() == getResources().getColor(R.color.colorLightGray)) {
                        text += "0";
                        currentRecipient.setSensorTypeInputB(0);
                        getRecipientStore().setSensorTypeInputB(currentRecipient, 0);
                    } else if (((ColorDrawable) findViewById(R.id.sensor_mode_output_b_nc).getBackground()).getColor() == getResources().getColor(R.color.colorLightGray)) {
                        text += "1";
                        currentRecipient.setSensorTypeInputB(1);
                        getRecipientStore().setSensorTypeInputB(currentRecipient, 1);
                    }
                    break;
                // The digits follow the reply words, not the button order: off is 0, continuous (a
                // "siren" reply) is 1 and pulse (a "flash" reply) is 2.
                case R.id.send_alert_mode:
                    text += "sam";
                    if (((ColorDrawable) findViewById(R.id.alert_mode_off).getBackground()).getColor() == getResources().getColor(R.color.colorLightGray)) {
                        text += "0";
                        currentRecipient.setAutomationAlarmMode(0);
                        getRecipientStore().setAutomationAlarmMode(currentRecipient, 0);
                    } else if (((ColorDrawable) findViewById(R.id.alert_mode_pulse).getBackground()).getColor() == getResources().getColor(R.color.colorLightGray)) {
                        text += "2";
                        currentRecipient.setAutomationAlarmMode(2);
                        getRecipientStore().setAutomationAlarmMode(currentRecipient, 2);
                    } else if (((ColorDrawable) findViewById(R.id.alert_mode_cont).getBackground()).getColor() == getResources().getColor(R.color.colorLightGray)) {
                        text += "1";
                        currentRecipient.setAutomationAlarmMode(1);
                        getRecipientStore().setAutomationAlarmMode(currentRecipient, 1);
                    }
                    break;
                // Off 0, max 1, min 2, in the same order as the reply words "off", "max" and
                // "min".
                case R.id.send_temp_alert:
                    text += "sta";
                    if (((ColorDrawable) findViewById(R.id.temp_alert_off).getBackground()).getColor() == getResources().getColor(R.color.colorLightGray)) {
                        text += "0";
                        currentRecipient.setTempAlarmMode(0);
                        getRecipientStore().setTempAlarmMode(currentRecipient, 0);
                    } else if (((ColorDrawable) findViewById(R.id.temp_alert_max).getBackground()).getColor() == getResources().getColor(R.color.colorLightGray)) {
                        text += "1";
                        currentRecipient.setTempAlarmMode(1);
                        getRecipientStore().setTempAlarmMode(currentRecipient, 1);
                    } else if (((ColorDrawable) findViewById(R.id.temp_alert_min).getBackground()).getColor() == getResources().getColor(R.color.colorLightGray)) {
                        text += "2";
                        currentRecipient.setTempAlarmMode(2);
                        getRecipientStore().setTempAlarmMode(currentRecipient, 2);
                    }
                    break;
                // Same digits as the temperature alert, with the "sva" prefix.
                case R.id.send_voltage_alert:
                    text += "sva";
                    if (((ColorDrawable) findViewById(R.id.voltage_alert_off).getBackground()).getColor() == getResources().getColor(R.color.colorLightGray)) {
                        text += "0";
                        currentRecipient.setVoltageAlarmMode(0);
                        getRecipientStore().setVoltageAlarmMode(currentRecipient, 0);
                    } else if (((ColorDrawable) findViewById(R.id.voltage_alert_max).getBackground()).getColor() == getResources().getColor(R.color.colorLightGray)) {
                        text += "1";
                        currentRecipient.setVoltageAlarmMode(1);
                        getRecipientStore().setVoltageAlarmMode(currentRecipient, 1);
                    } else if (((ColorDrawable) findViewById(R.id.voltage_alert_min).getBackground()).getColor() == getResources().getColor(R.color.colorLightGray)) {
                        text += "2";
                        currentRecipient.setVoltageAlarmMode(2);
                        getRecipientStore().setVoltageAlarmMode(currentRecipient, 2);
                    }
                    break;
                // Ids without a case send nothing.
                default:
                    return;
            }

            // Shared send for the option rows; the limit rows have already returned after sending
            // their own command.
            sendCommand(currentRecipient.getDeviceNumber(),text, currentRecipient.getPin());
        }
    }

    /**
     * Drives press-and-hold stepping for one arrow: direction 1 steps up and 0 down, viewId names
     * the TextView to update, and button is the send button to re-arm. Down, up and cancel are
     * each forwarded after 100 ms on a new main-thread Handler, and the equal delays keep a
     * press's start ahead of its stop. A tap shorter than 100 ms still steps once, because
     * startHold queues its first RepeatTask before the stop arrives.
     */
    private class StepTouchListener implements View.OnTouchListener {

        int direction;
        int viewId;
        ImageButton button;

        StepTouchListener(int direction, int viewId, ImageButton button) {
            this.direction = direction;
            this.viewId = viewId;
            this.button = button;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // While the custom scroll view is moving, the touch is declined with false, so a
            // scroll that starts on an arrow does not change a value.
            if (scrollView != null && scrollView.isScrolling()) {
                return false;
            }

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    Log.e("debug", "action_down");
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            outerActivity().startHold(direction, viewId, button);
                            Log.e("debug", "action_down_handled");
                        }
                    }, 100L);
                    // Returning true claims the gesture, which is what lets the later up or cancel
                    // reach this listener and end the hold.
                    return true;
                case MotionEvent.ACTION_UP:
                    Log.e("debug", "action_up");
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            outerActivity().stopHold(direction);
                            Log.e("debug", "action_up_handled");
                        }
                    }, 100L);
                    return true;
                // Cancel, sent for example when a parent takes over the gesture, has to stop the
                // hold too, or the value would keep stepping.
                case MotionEvent.ACTION_CANCEL:
                    Log.e("debug", "action_cancel");
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            outerActivity().stopHold(direction);
                            Log.e("debug", "action_cancel_handled");
                        }
                    }, 100L);
                    return true;
            }

            return false;
        }

        /**
         * Gives the posted runnables the enclosing activity, whose startHold and stopHold own the
         * shared hold flags.
         */
        final SystemAdvancedActivity outerActivity() {
            return SystemAdvancedActivity.this;
        }

    }

    /**
     * Set by startHold and cleared by stopHold, and read by RepeatTask on each run. They live on
     * the activity, so every arrow of the same direction shares one flag.
     */
    private boolean upHeld = false;
    private boolean downHeld = false;

    /**
     * Sets the flag for the given direction (a value other than 0 or 1 sets neither) and restarts
     * the repeat chain for the captured view and send button.
     */
    private void startHold(final int direction, final int viewId, final ImageButton button) {
        if (direction == 1) {
            upHeld = true;
        } else if (direction == 0) {
            downHeld = true;
        }
        autoRepeat(viewId, button);
    }

    /**
     * Clears only this direction's flag and leaves the handler's queue alone.
     */
    private void stopHold(int direction) {
        if (direction == 1) {
            upHeld = false;
        } else if (direction == 0) {
            downHeld = false;
        }
    }

    // Keeps stepping the value every 250 ms while an up or down button is held
    private void autoRepeat(final int viewId, final ImageButton button) {
        class RepeatTask implements Runnable {
            @Override
            public void run() {
                // Up is checked before down. A chain ends on the first run that finds both flags
                // false. Each startHold begins its own chain for the viewId it captured, and
                // drops the chain of the hold before it.
                if (upHeld) {
                    stepValue(1, viewId, button);
                    handler.postDelayed(new RepeatTask(), 250L);
                } else
                if (downHeld) {
                    stepValue(0, viewId, button);
                    handler.postDelayed(new RepeatTask(), 250L);
                }
            }
        }

        handler.removeCallbacksAndMessages(null);
        // The first step runs on the next loop pass, then one every 250 ms. Holding up on a term
        // max of 20 for one second steps at about 0, 250, 500 and 750 ms, reaching 24, plus a
        // fifth step if the 1000 ms run comes before the stop.
        handler.post(new RepeatTask());
    }

    /**
     * Calls adjustValue, which changes and saves the value, then writes the result to the row's
     * TextView; temperature text is written only for results from -25 to 9999. After any step,
     * even one blocked at a limit, the send button gets a new ButtonClickListener, the send image
     * and a light red background.
     */
    private void stepValue(int direction, int viewId, ImageButton button) {
        double newValue = adjustValue(viewId, direction);
        if (viewId == R.id.set_term_max_value || viewId == R.id.set_term_min_value) {
            if (newValue >= -25 && newValue <= 9999) {
                // The cast drops nothing, because temperature results are whole numbers.
                setTermText(viewId, (int)newValue);
            }
        }
        else {
            setVoltageText(viewId, newValue);
        }
        if (button != null) {
            button.setOnClickListener(new ButtonClickListener());
            button.setImageDrawable(getResources().getDrawable(R.drawable.send));
            button.setBackgroundColor(getResources().getColor(R.color.colorLightRed));
            setSendButtonStyle(button);
        }
    }

    /**
     * When currentRecipient's last system-advanced refresh counts as recent by isRecent, every
     * send button is shown as confirmed; with no recipient nothing changes.
     */
    private void confirmIfRecent() {
        if (currentRecipient != null) {
            if (isRecent(currentRecipient.getLastRefreshSystemAdvanced())) {
                confirmAllSendButtons();
            }
        }
    }

    /**
     * Nothing is set up when there are no recipients, so no views are found. The saved device is
     * loaded only when the remember setting is on. confirmIfRecent has to follow initialize:
     * initialize gives the send buttons listeners through setupTouchListeners, and confirmIfRecent
     * then clears them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!hasNoRecipients()) {
            if (getSettingsStore().isRemember()) {
                loadSelectedDevice();
            }
            initialize();
            applyLocale();
            confirmIfRecent();
            markSmsQueueIdle();
        }
    }



    /**
     * Undoes the registration made in onResume. The two have to stay paired, because Android
     * throws IllegalArgumentException when asked to unregister a receiver that is not registered.
     */
    @Override
    protected void onPause() {
        unregisterReceiver(receiver);
        super.onPause();
    }

    /**
     * Registering here and unregistering in onPause means replies are handled only while this
     * screen is in front.
     */
    @Override
    protected void onResume() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(confirmAction);
        filter.addAction(refreshAction);
        filter.addAction(refreshPAction);
        // From Android 13 a receiver registered at runtime must declare whether it is exported.
        // RECEIVER_NOT_EXPORTED limits these actions to broadcasts from this app, before Android
        // 13 through ContextCompat's signature permission.
        ContextCompat.registerReceiver(this, receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        super.onResume();
        // The refresh spinner resumes only if a system-advanced refresh is flagged as running and
        // its start is not stale by isStale; otherwise it is cleared, so a finished or expired
        // refresh does not keep it spinning.
        if (getSettingsStore().isRefreshSystemAdvancedSpinning() && !isStale(getSettingsStore().getRefreshSystemAdvancedSpinningFrom())) {
            startRefreshAnimation();
        }
        else{
            clearRefreshAnimation();
        }
    }

    /**
     * findViews has to run first, since refreshDeviceState reads the view fields it fills.
     */
    private void initialize() {
        findViews();
        refreshDeviceState();
    }


    /**
     * Returns null until findViews has run, which refreshDeviceState checks before setting the
     * name.
     */
    TextView getDeviceNameView(){
        return devicesDropDownText;
    }

    /**
     * Looks up each view by id in the activity's layout and casts it to the type its field needs;
     * a view of a different type throws ClassCastException here. The dropdown arrow opens
     * showDevicePopup with the names of all devices in the recipient store.
     */
    private void findViews() {
        devicesDropDownImage = (ImageView) findViewById(R.id.imgDevicesDropDown);
        devicesDropDownImage.setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The list is rebuilt on each click, so devices added since the last click
                        // are included, in the order the store returns them.
                        deviceNames = new ArrayList<>();
                        for (Device device : getRecipientStore().getAllDevices()) {
                            deviceNames.add(device.getName());
                        }
                        showDevicePopup(deviceNames);
                    }
                }
        );
        devicesDropDownText = (TextView)findViewById(R.id.spinnerDevicesDropDown);
        termoOffView = findViewById(R.id.termo_mode_off);
        termoHeaterView = findViewById(R.id.termo_mode_heater);
        termoCoolerView = findViewById(R.id.termo_mode_cooler);
        sendTermoModeButton = findViewById(R.id.send_set_termo_mod);
        termMaxUpView = findViewById(R.id.set_term_max_up);
        termMaxDownView = findViewById(R.id.set_term_max_down);
        termMinUpView = findViewById(R.id.set_term_min_up);
        termMinDownView = findViewById(R.id.set_term_min_down);
        sendTermMaxView = findViewById(R.id.send_term_max);
        sendTermMinView = findViewById(R.id.send_term_min);
        voltMaxUpView = findViewById(R.id.set_voltage_max_up);
        voltMaxDownView = findViewById(R.id.set_voltage_max_down);
        voltMinUpView = findViewById(R.id.set_voltage_min_up);
        sendVoltageMaxView = findViewById(R.id.send_voltage_max);
        sendVoltageMinView = findViewById(R.id.send_voltage_min);
        voltMinDownView = findViewById(R.id.set_voltage_min_down);
        clipAOnView = findViewById(R.id.clip_output_a_on);
        clipAOffView = findViewById(R.id.clip_output_a_of);
        clipAColorView = findViewById(R.id.clip_output_a_color);
        clipBOnView = findViewById(R.id.clip_output_b_on);
        clipBOffView = findViewById(R.id.clip_output_b_of);
        clipBColorView = findViewById(R.id.clip_output_b_color);
        sensorAncButton = (Button)findViewById(R.id.sensor_mode_output_a_nc);
        sensorAnoButton = (Button)findViewById(R.id.sensor_mode_output_a_no);
        sensorBncButton = (Button)findViewById(R.id.sensor_mode_output_b_nc);
        sensorBnoButton = (Button)findViewById(R.id.sensor_mode_output_b_no);
        sensorAColorButton = (ImageButton)findViewById(R.id.sensor_mode_output_a_color);
        sensorBColorButton = (ImageButton)findViewById(R.id.sensor_mode_output_b_color);
        alertContButton = (Button)findViewById(R.id.alert_mode_cont);
        alertOffButton = (Button)findViewById(R.id.alert_mode_off);
        alertPulseButton = (Button)findViewById(R.id.alert_mode_pulse);
        sendAlertModeButton = (ImageButton)findViewById(R.id.send_alert_mode);
        tempAlertMaxButton = (Button)findViewById(R.id.temp_alert_max);
        tempAlertMinButton = (Button)findViewById(R.id.temp_alert_min);
        tempAlertOffButton = (Button)findViewById(R.id.temp_alert_off);
        sendTempAlertButton = (ImageButton)findViewById(R.id.send_temp_alert);
        voltageAlertMaxButton = (Button)findViewById(R.id.voltage_alert_max);
        voltageAlertMinButton = (Button)findViewById(R.id.voltage_alert_min);
        voltageAlertOffButton = (Button)findViewById(R.id.voltage_alert_off);
        sendVoltageAlertButton = (ImageButton)findViewById(R.id.send_voltage_alert);
        scrollView = (CustomScrollView)findViewById(R.id.custom_scroll_view_system);
        backButton = (Button)findViewById(R.id.btn_prev);

    }



    /**
     * For each option row, passes the option views, the current state and the value each option
     * stands for (in the same order as the views), along with the row's send button and a new
     * ButtonClickListener. The values are clip on 1 and off 0, sensor NC 1 and NO 0, and 0, 1, 2
     * for the three-way rows. Without a recipient the getters return -1, which matches no option
     * value.
     */
    private void updateIndicators(){
        selectOneOfTwo(clipAOnView, clipAOffView, clipAState, 1, 0, clipAColorView, new ButtonClickListener());
        selectOneOfTwo(clipBOnView, clipBOffView, clipBState, 1, 0, clipBColorView, new ButtonClickListener());
        selectOneOfTwo(sensorAncButton, sensorAnoButton, getSensorModeA(), 1, 0, sensorAColorButton, new ButtonClickListener());
        selectOneOfTwo(sensorBncButton, sensorBnoButton, getSensorModeB(), 1, 0, sensorBColorButton, new ButtonClickListener());
        selectOneOfThree(termoOffView, termoHeaterView, termoCoolerView, termoMode, 0, 1, 2, sendTermoModeButton, scrollView, new ButtonClickListener());
        selectOneOfThree(alertOffButton, alertContButton, alertPulseButton, getAlarmMode(), 0, 1, 2, sendAlertModeButton, scrollView, new ButtonClickListener());
        selectOneOfThree(tempAlertOffButton, tempAlertMaxButton, tempAlertMinButton, getTempAlertMode(), 0, 1, 2, sendTempAlertButton, scrollView, new ButtonClickListener());
        selectOneOfThree(voltageAlertOffButton, voltageAlertMaxButton, voltageAlertMinButton, getVoltAlertMode(), 0, 1, 2, sendVoltageAlertButton, scrollView, new ButtonClickListener());

    }

    /**
     * Attaches click handlers to the send buttons of the clip, thermostat-mode and limit rows, and
     * a StepTouchListener to each limit arrow carrying the direction, the value TextView id and
     * the send button to re-arm. The sensor and alert send buttons are not wired here; they go
     * with a listener to the selection helpers in updateIndicators. Each call replaces the earlier
     * listeners, since a view holds one of each kind.
     */
    private void setupTouchListeners() {

        clipAColorView.setOnClickListener(new ButtonClickListener());
        clipBColorView.setOnClickListener(new ButtonClickListener());

        sendTermoModeButton.setOnClickListener(new ButtonClickListener());
        termMaxUpView.setOnTouchListener(new StepTouchListener(1, R.id.set_term_max_value, (ImageButton)sendTermMaxView));
        termMaxDownView.setOnTouchListener(new StepTouchListener(0, R.id.set_term_max_value, (ImageButton)sendTermMaxView));
        sendTermMaxView.setOnClickListener(new ButtonClickListener());

        termMinUpView.setOnTouchListener(new StepTouchListener(1, R.id.set_term_min_value, (ImageButton) sendTermMinView));
        termMinDownView.setOnTouchListener(new StepTouchListener(0, R.id.set_term_min_value, (ImageButton) sendTermMinView));
        sendTermMinView.setOnClickListener(new ButtonClickListener());

        voltMaxUpView.setOnTouchListener(new StepTouchListener(1, R.id.set_voltage_max_value, (ImageButton) sendVoltageMaxView));
        voltMaxDownView.setOnTouchListener(new StepTouchListener(0, R.id.set_voltage_max_value, (ImageButton) sendVoltageMaxView));
        sendVoltageMaxView.setOnClickListener(new ButtonClickListener());

        voltMinUpView.setOnTouchListener(new StepTouchListener(1, R.id.set_voltage_min_value, (ImageButton) sendVoltageMinView));
        voltMinDownView.setOnTouchListener(new StepTouchListener(0, R.id.set_voltage_min_value, (ImageButton) sendVoltageMinView));
        sendVoltageMinView.setOnClickListener(new ButtonClickListener());


        // The back button goes to SystemActivity.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openActivity(SystemActivity.class);
            }
        });
    }

    /**
     * Puts the four static limits on screen: temperatures through the celc_deg string, voltages
     * through AppConfig.voltageFormat.
     */
    private void restoreValues() {
        setTermText(R.id.set_term_max_value, termMaxValue);
        setTermText(R.id.set_term_min_value, termMinValue);
        setVoltageText(R.id.set_voltage_max_value, voltMaxValue);
        setVoltageText(R.id.set_voltage_min_value, voltMinValue);
    }

    /**
     * Steps one value by one unit (1 degree or 0.1 volt) and saves it at once. Term max stays at
     * most 99 and at least term min + 1. Term min stays at least -25 and at most term max - 1.
     * Volt max only steps up while below 15, and only steps down while it is more than 0.1 above
     * volt min. Volt min only steps down while above 0. Volts stay on tenths. Example: with min 20
     * and max 21, neither value can step toward the other.
     */
    public double adjustValue(int viewId, int direction) {
        switch (viewId) {
            case R.id.set_term_max_value: {
                if (direction == 1) {
                    if (termMaxValue < 99) {
                        termMaxValue++;
                    }
                } else {
                    if (termMaxValue > termMinValue + 1)
                        termMaxValue--;
                }
                // Saved on every call, even when a limit blocked the step, so the recipient and
                // store match the value shown.
                currentRecipient.setSystemTempMax(termMaxValue);
                getRecipientStore().setSystemKeyTempMax(currentRecipient, termMaxValue);
                return termMaxValue;
            }
            case R.id.set_term_min_value: {
                if (direction == 1) {
                    if (termMinValue < termMaxValue - 1) {
                        termMinValue++;
                    }
                } else {
                    if (termMinValue > -25)
                        termMinValue--;
                }
                currentRecipient.setSystemTempMin(termMinValue);
                getRecipientStore().setSystemKeyTempMin(currentRecipient, termMinValue);
                return termMinValue;
            }
            case R.id.set_voltage_max_value: {
                if (direction == 1) {
                    if (voltMaxValue < 15) {
                        // Each step is rounded to tenths, so 0.1 steps on a double do not drift
                        // from the value the screen shows through voltageFormat.
                        voltMaxValue = Math.round((voltMaxValue + 0.1) * 10) / 10.0;
                    }
                } else {
                    if (voltMaxValue > voltMinValue + 0.1)
                        voltMaxValue = Math.round((voltMaxValue - 0.1) * 10) / 10.0;
                }
                currentRecipient.setVoltageMax((double) voltMaxValue);
                getRecipientStore().setVoltageMax(currentRecipient, voltMaxValue);
                return voltMaxValue;
            }
            case R.id.set_voltage_min_value: {
                if (direction == 1) {
                    if (voltMinValue < voltMaxValue - 0.1) {
                        voltMinValue = Math.round((voltMinValue + 0.1) * 10) / 10.0;
                    }
                } else {
                    if (voltMinValue > 0)
                        voltMinValue = Math.round((voltMinValue - 0.1) * 10) / 10.0;
                }
                currentRecipient.setVoltageMin((double) voltMinValue);
                getRecipientStore().setVoltageMin(currentRecipient, voltMinValue);
                return voltMinValue;
            }
        }
        // An id other than the four value views changes nothing and returns -26.
        return -26;
    }

    /**
     * Applies a refresh reply. The recipient's priority is set to 2 and saved, then each line is
     * read as "key value" by splitting on spaces, skipping lines with fewer than two words.
     * SettingsLookup recognises the thermostat and temperature keys, and the voltage and clip keys
     * are matched by prefix. A line "voltmax 12.5", for example, reaches parseVoltResponse with
     * "12.5".
     */
    private void processResponse(String response) {
        if (currentRecipient != null) {
            currentRecipient.setPriority(2);
            getRecipientStore().setKeyPriority(currentRecipient, 2);
        }
        try {
            String[] tokens = response.split("\n");
            for (String token : tokens) {
                String[] parts = token.split(" ");
                if (parts.length < 2)
                	continue;

                String fieldKey = parts[0];
                String fieldValue = parts[1];

                if (SettingsLookup.isThermoModeKey(fieldKey)) {
                    applyTermoModeMessage(fieldValue);
                }
                else if (SettingsLookup.isTempMaxKey(fieldKey)) {
                    // parseTermResponse returns -99 for an "error" value, and the static then
                    // keeps its earlier value.
                    int _termMaxValue = parseTermResponse(fieldValue, R.id.set_term_max_value);
                    if (_termMaxValue != -99) {
                        termMaxValue = _termMaxValue;
                    }
                }
                else if (SettingsLookup.isTempMinKey(fieldKey)) {
                    int _termMinValue = parseTermResponse(fieldValue, R.id.set_term_min_value);
                    if (_termMinValue != -99) {
                        termMinValue = _termMinValue;
                    }
                }
                else if (StringHelper.startsWithIgnoreCase(fieldKey, "voltmin")) {
                    double decodedValue = parseVoltResponse(fieldValue, R.id.set_voltage_min_value);
                    if (decodedValue != -99) {
                        voltMinValue = decodedValue;
                    }
                }
                else if (StringHelper.startsWithIgnoreCase(fieldKey, "voltmax")) {
                    double decodedValue = parseVoltResponse(fieldValue, R.id.set_voltage_max_value);
                    if (decodedValue != -99) {
                        voltMaxValue = decodedValue;
                    }
                }
                else if (StringHelper.startsWithIgnoreCase(fieldKey, "clipa")) {
                    applyClipAMessage(fieldValue);
                }
                else if (StringHelper.startsWithIgnoreCase(fieldKey, "clipb")) {
                    applyClipBMessage(fieldValue);
                }
                else if (StringHelper.startsWithIgnoreCase(token, "inputa mode")) {
                    // For a line like "inputa mode n-c" the second word is "mode", so these
                    // branches test the whole line and pass on what follows the prefix instead of
                    // fieldValue.
                    applySensorAMessage(StringHelper.removeAll(token, "inputa mode"));
                }
                else if (StringHelper.startsWithIgnoreCase(token, "inputb mode")) {
                    applySensorBMessage(StringHelper.removeAll(token, "inputb mode"));
                }
                else if (StringHelper.startsWithIgnoreCase(token, "alarmmode")) {
                    applyAlarmModeMessage(StringHelper.removeAll(token, "alarmmode"));
                }
                else if (StringHelper.startsWithIgnoreCase(token, "tempalert")) {
                    applyTempAlertMessage(StringHelper.removeAll(token, "tempalert"));
                }
                else if (StringHelper.startsWithIgnoreCase(token, "voltalert")) {
                    applyVoltAlertMessage(StringHelper.removeAll(token, "voltalert"));
                }
                else {
                    // A line that matches no branch ends the method, so later lines are not read
                    // and clearRefreshAnimation is not reached.
                    return;
                }
            }

        } catch (Exception e) {
            // Any exception from a line, including the split of a null reply, is logged here, and
            // the animation is then cleared.
            Log.e("receive", Log.getStackTraceString(e));
        }
        clearRefreshAnimation();
    }

    /**
     * Applies the alarm-mode word from a refresh reply. The send button is shown as confirmed
     * before the word is read, so an unknown word leaves it green with the old selection. "siren"
     * selects the continuous button (1) and "flash" the pulse button (2). Only currentRecipient is
     * updated; the store is not written here.
     */
    private void applyAlarmModeMessage(String fieldValue) {
        ImageButton sendButton = (ImageButton) sendAlertModeButton;
        sendButton.setBackgroundColor(getResources().getColor(R.color.colorTransparent));
        sendButton.setOnClickListener(null);
        sendButton.setImageResource(R.drawable.green_light);

        switch (fieldValue) {
            case "off":
                currentRecipient.setAutomationAlarmMode(0);
                selectOneOfThree(alertOffButton, alertContButton, alertPulseButton, 0, 0, 1, 2, sendButton, scrollView, new ButtonClickListener());
                break;
            case "siren":
                currentRecipient.setAutomationAlarmMode(1);
                selectOneOfThree(alertOffButton, alertContButton, alertPulseButton, 1, 0, 1, 2, sendButton, scrollView, new ButtonClickListener());
                break;
            case "flash":
                currentRecipient.setAutomationAlarmMode(2);
                selectOneOfThree(alertOffButton, alertContButton, alertPulseButton, 2, 0, 1, 2, sendButton, scrollView, new ButtonClickListener());
                break;
        }
    }

    /**
     * The words "none", "no" and "off" turn the output off, storing 3 on the recipient and 0 in
     * clipAState; any other word counts as on and stores 1 in both. The row is then redrawn from
     * clipAState.
     */
    private void applyClipAMessage(String fieldValue) {
        ImageButton sendButton = (ImageButton)clipAColorView;
        sendButton.setBackgroundColor(getResources().getColor(R.color.colorTransparent));
        sendButton.setOnClickListener(null);

        sendButton.setImageResource(R.drawable.green_light);

        switch (fieldValue) {
            case "none":
            case "no":
            case "off": {
                currentRecipient.setSwitchClipOutA(3);
                clipAState = 0;
                break;
            }
            default: {
                currentRecipient.setSwitchClipOutA(1);
                clipAState = 1;
                break;
            }
        }
        selectOneOfTwo(clipAOnView, clipAOffView, clipAState, 1, 0, clipAColorView, new ButtonClickListener());
    }

    /**
     * Same as clip A, for output B.
     */
    private void applyClipBMessage(String fieldValue) {
        ImageButton sendButton = (ImageButton)clipBColorView;
        sendButton.setBackgroundColor(getResources().getColor(R.color.colorTransparent));
        sendButton.setOnClickListener(null);

        sendButton.setImageResource(R.drawable.green_light);

        switch (fieldValue) {
            case "none":
            case "no":
            case "off": {
                currentRecipient.setSwitchClipOutB(3);
                clipBState = 0;
                break;
            }
            default: {
                currentRecipient.setSwitchClipOutB(1);
                clipBState = 1;
                break;
            }
        }
        selectOneOfTwo(clipBOnView, clipBOffView, clipBState, 1, 0, clipBColorView, new ButtonClickListener());
    }

    /**
     * Shows the button as confirmed first, like the other apply methods, and updates the recipient
     * but not the store.
     */
    private void applySensorAMessage(String fieldValue) {
        ImageButton sendButton = (ImageButton)sensorAColorButton;
        sendButton.setBackgroundColor(getResources().getColor(R.color.colorTransparent));
        sendButton.setOnClickListener(null);
        sendButton.setImageResource(R.drawable.green_light);

        // "n-c" passes 1 to selectOneOfTwo, selecting the first (NC) button, and the recipient
        // stores 1, as the send path does. "n-o" gives 0 for both. Other values change nothing.
        switch (fieldValue) {
            case "n-c":{
                currentRecipient.setSensorTypeInputA(1);
                selectOneOfTwo(sensorAncButton, sensorAnoButton, 1, 1, 0, sensorAColorButton, new ButtonClickListener());
                break;
            }
            case "n-o":{
                currentRecipient.setSensorTypeInputA(0);
                selectOneOfTwo(sensorAncButton, sensorAnoButton, 0, 1, 0, sensorAColorButton, new ButtonClickListener());
                break;
            }
        }
    }

    /**
     * Same mapping as input A: "n-c" selects NC with 1, "n-o" selects NO with 0, and any other
     * word changes only the button.
     */
    private void applySensorBMessage(String fieldValue) {
        ImageButton sendButton = (ImageButton)sensorBColorButton;
        sendButton.setBackgroundColor(getResources().getColor(R.color.colorTransparent));
        sendButton.setOnClickListener(null);
        sendButton.setImageResource(R.drawable.green_light);

        switch (fieldValue) {
            case "n-c": {
                currentRecipient.setSensorTypeInputB(1);
                selectOneOfTwo(sensorBncButton, sensorBnoButton, 1, 1, 0, sensorBColorButton, new ButtonClickListener());
                break;
            }
            case "n-o": {
                currentRecipient.setSensorTypeInputB(0);
                selectOneOfTwo(sensorBncButton, sensorBnoButton, 0, 1, 0, sensorBColorButton, new ButtonClickListener());
                break;
            }
        }
    }


    /**
     * "off", "max" and "min" select the three buttons as 0, 1 and 2; any other word leaves the
     * selection and the recipient unchanged, with the button already green.
     */
    private void applyTempAlertMessage(String fieldValue) {
        ImageButton sendButton = sendTempAlertButton;
        sendButton.setBackgroundColor(getResources().getColor(R.color.colorTransparent));
        sendButton.setOnClickListener(null);
        sendButton.setImageResource(R.drawable.green_light);

        switch (fieldValue)
        {
            case "off":
                currentRecipient.setTempAlarmMode(0);
                selectOneOfThree(tempAlertOffButton, tempAlertMaxButton, tempAlertMinButton, 0, 0, 1, 2, sendButton, scrollView, new ButtonClickListener());
                break;
            case "max":
                currentRecipient.setTempAlarmMode(1);
                selectOneOfThree(tempAlertOffButton, tempAlertMaxButton, tempAlertMinButton, 1, 0, 1, 2, sendButton, scrollView, new ButtonClickListener());
                break;
            case "min":
                currentRecipient.setTempAlarmMode(2);
                selectOneOfThree(tempAlertOffButton, tempAlertMaxButton, tempAlertMinButton, 2, 0, 1, 2, sendButton, scrollView, new ButtonClickListener());
                break;
        }
    }

    /**
     * Same words and values as the temperature alert, for the voltage alert row.
     */
    private void applyVoltAlertMessage(String fieldValue) {
        ImageButton sendButton = (ImageButton) sendVoltageAlertButton;
        sendButton.setBackgroundColor(getResources().getColor(R.color.colorTransparent));
        sendButton.setOnClickListener(null);
        sendButton.setImageResource(R.drawable.green_light);

        switch (fieldValue)
        {
            case "off":
                currentRecipient.setVoltageAlarmMode(0);
                selectOneOfThree(voltageAlertOffButton, voltageAlertMaxButton, voltageAlertMinButton, 0, 0, 1, 2, sendButton, scrollView, new ButtonClickListener());
                break;
            case "max":
                currentRecipient.setVoltageAlarmMode(1);
                selectOneOfThree(voltageAlertOffButton, voltageAlertMaxButton, voltageAlertMinButton, 1, 0, 1, 2, sendButton, scrollView, new ButtonClickListener());
                break;
            case "min":
                currentRecipient.setVoltageAlarmMode(2);
                selectOneOfThree(voltageAlertOffButton, voltageAlertMaxButton, voltageAlertMinButton, 2, 0, 1, 2, sendButton, scrollView, new ButtonClickListener());
                break;
        }
    }

    /**
     * Returns the parsed voltage for processResponse to keep, or -99 for an unknown view id or an
     * "error" value, which the caller treats as keeping the old value. On "error" the field shows
     * error text and the button turns red; otherwise the value is shown and the button turns
     * green. Unlike parseTermResponse, it writes neither the recipient nor the store.
     */
    private double parseVoltResponse(String fieldValue, int viewId){

        ImageButton sendButton;

        double newValue = -99;


        if (viewId == R.id.set_voltage_min_value) {
            sendButton = (ImageButton) sendVoltageMinView;
        }
        else if (viewId == R.id.set_voltage_max_value) {
            sendButton = (ImageButton) sendVoltageMaxView;
        }
        else {
            return -99;
        }
        sendButton.setBackgroundColor(getResources().getColor(R.color.colorTransparent));
        sendButton.setOnClickListener(null);
        if (fieldValue.equals("error")) {
            setErrorText(viewId);
            sendButton.setImageResource(R.drawable.red_light);
        } else {
            newValue = StringHelper.toDoubleOrZero(fieldValue);
            setVoltageText(viewId, newValue);
            sendButton.setImageResource(R.drawable.green_light);
        }
        return newValue;
    }


    /**
     * Sets termoMode from "off", "heater" or "cooler" and lights the button green; any other word
     * lights it red and leaves termoMode as it was. The row is redrawn from termoMode either way,
     * so an unknown word keeps the last known mode selected.
     */
    private void applyTermoModeMessage(String fieldValue) {
        ImageButton sendButton = (ImageButton) sendTermoModeButton;
        sendButton.setBackgroundColor(getResources().getColor(R.color.colorTransparent));
        sendButton.setOnClickListener(null);
        switch (fieldValue){
            case "off":
                termoMode = 0;
                currentRecipient.setTermoMode(0);
                sendButton.setImageResource(R.drawable.green_light);
                break;
            case "heater":
                termoMode = 1;
                currentRecipient.setTermoMode(1);
                sendButton.setImageResource(R.drawable.green_light);
                break;
            case "cooler":
                termoMode = 2;
                currentRecipient.setTermoMode(2);
                sendButton.setImageResource(R.drawable.green_light);
                break;
            default:
                sendButton.setImageResource(R.drawable.red_light);
        }
        selectOneOfThree(termoOffView, termoHeaterView, termoCoolerView, termoMode, 0, 1, 2, sendTermoModeButton, scrollView, new ButtonClickListener());
    }

    /**
     * Checks a confirmation against the screen. The first word is the key and the second, if there
     * is one, the value. The matching helper lights the row's send button green when the
     * highlighted option or shown value equals the confirmed one and red otherwise, then returns
     * that button so its background and listener can be cleared. Example: "voltmin 11.0" reaches
     * checkVoltInput with "11.0" and the lower voltage row.
     */
    private void processConfirmation(String fields) {

        try {
            if (StringHelper.isBlank(fields)) {
                return;
            }

            String key = "";
            String value = "";

            // Words after the second are dropped, so the input, alarm and alert branches read the
            // whole text instead. Text without a space is all key and leaves the value empty.
            if (fields.contains(" ")) {
                String[] parts = fields.split(" ");
                key = parts[0];
                if (parts.length > 1) {
                    value = parts[1];
                }
            } else {
                key = fields;
            }

            ImageButton sendButton;


            if (SettingsLookup.isThermoModeKey(key)) {
                sendButton = applyTermoField(value);
            } else if (SettingsLookup.isTempMaxKey(key)) {
                sendButton = checkTermInput(value, R.id.set_term_max_value);
            } else if (SettingsLookup.isTempMinKey(key)) {
                sendButton = checkTermInput(value, R.id.set_term_min_value);
            } else if (StringHelper.startsWithIgnoreCase(key, "voltmin")) {
                sendButton = checkVoltInput(value, R.id.set_voltage_min_value);
            } else if (StringHelper.startsWithIgnoreCase(key, "voltmax")) {
                sendButton = checkVoltInput(value, R.id.set_voltage_max_value);
            } else if (StringHelper.startsWithIgnoreCase(key, "clipa")) {
                sendButton = applyClipAField(value);
            } else if (StringHelper.startsWithIgnoreCase(key, "clipb")) {
                sendButton = applyClipBField(value);
            } else if (StringHelper.startsWithIgnoreCase(fields, "inputa mode")) {
                sendButton = applySensorAField(StringHelper.removeAll(fields, "inputa mode"));
            } else if (StringHelper.startsWithIgnoreCase(fields, "inputb mode")) {
                sendButton = applySensorBField(StringHelper.removeAll(fields, "inputb mode"));
            } else if (StringHelper.startsWithIgnoreCase(fields, "alarmmode")) {
                sendButton = applyAlarmModeField(StringHelper.removeAll(fields, "alarmmode"));
            } else if (StringHelper.startsWithIgnoreCase(fields, "tempalert")) {
                sendButton = applyTempAlertField(StringHelper.removeAll(fields, "tempalert"));
            } else if (StringHelper.startsWithIgnoreCase(fields, "voltalert")) {
                sendButton = applyVoltAlertField(StringHelper.removeAll(fields, "voltalert"));
            } else {
                // Unknown keys leave every button as it was.
                return;
            }

            // The two check helpers return null only for view ids they do not handle.
            if (sendButton == null) {
                return;
            }
            // With its listener cleared, the confirmed row cannot be sent again until it is
            // changed.
            sendButton.setBackgroundColor(getResources().getColor(R.color.colorTransparent));
            sendButton.setOnClickListener(null);
        } catch (Exception e) {
            // Parse failures, such as a value in checkTermInput that is too short or not a number,
            // are caught and logged here, and that row's button keeps the image it had.
            Log.e("receive", Log.getStackTraceString(e));
        }
    }

    /**
     * Unlike the other confirmation helpers, this one also sets the recipient's priority to 2 and
     * saves it. An unknown word lights the button red without changing the recipient.
     */
    private ImageButton applyTermoField(String fieldValue) {

        currentRecipient.setPriority(2);
        getRecipientStore().setKeyPriority(currentRecipient, 2);

        ImageButton sendButton = (ImageButton) sendTermoModeButton;

        int[] outputViewIds = {
                R.id.termo_mode_off,
                R.id.termo_mode_heater,
                R.id.termo_mode_cooler
        };

        switch (fieldValue) {
            case "off":
                // isHighlighted checks the entry of outputViewIds at that index (off 0, heater 1,
                // cooler 2), so green means the screen still shows the confirmed mode.
                if (isHighlighted(outputViewIds, 0)) {
                    sendButton.setImageResource(R.drawable.green_light);
                } else {
                    sendButton.setImageResource(R.drawable.red_light);
                }
                currentRecipient.setTermoMode(0);
                break;
            case "heater":
                if (isHighlighted(outputViewIds, 1)) {
                    sendButton.setImageResource(R.drawable.green_light);
                } else {
                    sendButton.setImageResource(R.drawable.red_light);
                }
                currentRecipient.setTermoMode(1);
                break;
            case "cooler":
                currentRecipient.setTermoMode(2);
                if (isHighlighted(outputViewIds, 2)) {
                    sendButton.setImageResource(R.drawable.green_light);
                } else {
                    sendButton.setImageResource(R.drawable.red_light);
                }
                break;
            default:
                sendButton.setImageResource(R.drawable.red_light);
        }

        return sendButton;
    }

    /**
     * Shows a temperature from a refresh reply and returns it for processResponse to store in the
     * static field. "error" shows error text, lights red and returns -99 so the caller keeps its
     * value; an unknown view id returns -99 without touching a button. A good value is shown, lit
     * green and saved to both the recipient and the store.
     */
    private int parseTermResponse(String fieldValue, int viewId) {
        ImageButton sendButton;

        if (viewId == R.id.set_term_min_value) {
            sendButton = (ImageButton)sendTermMinView;
        } else if (viewId == R.id.set_term_max_value) {
            sendButton = (ImageButton)sendTermMaxView;
        } else {
            return -99;
        }
        sendButton.setBackgroundColor(getResources().getColor(R.color.colorTransparent));
        sendButton.setOnClickListener(null);
        if (fieldValue.equals("error")) {
            setErrorText(viewId);
            sendButton.setImageResource(R.drawable.red_light);
            return -99;
        }

        int newValue = StringHelper.toIntOrZero(fieldValue);
        setTermText(viewId, newValue);
        sendButton.setImageResource(R.drawable.green_light);

        if (viewId == R.id.set_term_min_value) {
            currentRecipient.setSystemTempMin(newValue);
            getRecipientStore().setSystemKeyTempMin(currentRecipient, newValue);
        } else {
            currentRecipient.setSystemTempMax(newValue);
            getRecipientStore().setSystemKeyTempMax(currentRecipient, newValue);
        }
        return newValue;
    }

    /**
     * Checks a clip A confirmation. outputViewIds lists off before on, so index 0 is off and index
     * 1 is on, the reverse of the order updateIndicators passes. Off words store 3 on the
     * recipient and any other word stores 1, as applyClipAMessage does.
     */
    private ImageButton applyClipAField(String fieldValue) {

        int[] outputViewIds = {
                R.id.clip_output_a_of,
                R.id.clip_output_a_on
        };

        ImageButton sendButton = (ImageButton) clipAColorView;

        switch (fieldValue) {
            case "none":
            case "no":
            case "off":
                currentRecipient.setSwitchClipOutA(3);
                if (isHighlighted(outputViewIds, 0)) {
                    sendButton.setImageResource(R.drawable.green_light);
                } else {
                    sendButton.setImageResource(R.drawable.red_light);
                }
                break;
            default:
                currentRecipient.setSwitchClipOutA(1);
                if (isHighlighted(outputViewIds, 1)) {
                    sendButton.setImageResource(R.drawable.green_light);
                } else {
                    sendButton.setImageResource(R.drawable.red_light);
                }
                break;
        }

        return sendButton;
    }

    /**
     * Same as clip A for output B, with the same off-first index order.
     */
    private ImageButton applyClipBField(String fieldValue) {

        int[] outputViewIds = {
                R.id.clip_output_b_of,
                R.id.clip_output_b_on
        };

        ImageButton sendButton = (ImageButton) clipBColorView;

        switch (fieldValue) {
            case "none":
            case "no":
            case "off":
                currentRecipient.setSwitchClipOutB(3);
                if (isHighlighted(outputViewIds, 0)) {
                    sendButton.setImageResource(R.drawable.green_light);
                } else {
                    sendButton.setImageResource(R.drawable.red_light);
                }
                break;
            default:
                currentRecipient.setSwitchClipOutB(1);
                if (isHighlighted(outputViewIds, 1)) {
                    sendButton.setImageResource(R.drawable.green_light);
                } else {
                    sendButton.setImageResource(R.drawable.red_light);
                }
                break;
        }

        return sendButton;
    }

    /**
     * NC is index 0 and stores 1; NO is index 1 and stores 0. Any other word returns the button
     * with its image unchanged.
     */
    private ImageButton applySensorAField(String fieldValue) {

        int[] outputViewIds = {
                R.id.sensor_mode_output_a_nc,
                R.id.sensor_mode_output_a_no
        };

        ImageButton sendButton = sensorAColorButton;

        switch (fieldValue) {
            case "n-c":
                currentRecipient.setSensorTypeInputA(1);
                if (isHighlighted(outputViewIds, 0)) {
                    sendButton.setImageResource(R.drawable.green_light);
                } else {
                    sendButton.setImageResource(R.drawable.red_light);
                }
                break;
            case "n-o":
                currentRecipient.setSensorTypeInputA(0);
                if (isHighlighted(outputViewIds, 1)) {
                    sendButton.setImageResource(R.drawable.green_light);
                } else {
                    sendButton.setImageResource(R.drawable.red_light);
                }
                break;
        }

        return sendButton;
    }

    /**
     * Same as input A, for input B.
     */
    private ImageButton applySensorBField(String fieldValue) {

        int[] outputViewIds = {
                R.id.sensor_mode_output_b_nc,
                R.id.sensor_mode_output_b_no
        };

        ImageButton sendButton = sensorBColorButton;

        switch (fieldValue) {
            case "n-c":
                currentRecipient.setSensorTypeInputB(1);
                if (isHighlighted(outputViewIds, 0)) {
                    sendButton.setImageResource(R.drawable.green_light);
                } else {
                    sendButton.setImageResource(R.drawable.red_light);
                }
                break;
            case "n-o":
                currentRecipient.setSensorTypeInputB(0);
                if (isHighlighted(outputViewIds, 1)) {
                    sendButton.setImageResource(R.drawable.green_light);
                } else {
                    sendButton.setImageResource(R.drawable.red_light);
                }
                break;
        }

        return sendButton;
    }

    /**
     * The index order is off, continuous, pulse: "siren" checks index 1 and stores 1, and "flash"
     * checks index 2 and stores 2.
     */
    private ImageButton applyAlarmModeField(String fieldValue) {

        int[] outputViewIds = {
                R.id.alert_mode_off,
                R.id.alert_mode_cont,
                R.id.alert_mode_pulse
        };

        ImageButton sendButton = sendAlertModeButton;

        switch (fieldValue) {
            case "off":
                currentRecipient.setAutomationAlarmMode(0);
                if (isHighlighted(outputViewIds, 0)) {
                    sendButton.setImageResource(R.drawable.green_light);
                } else {
                    sendButton.setImageResource(R.drawable.red_light);
                }
                break;
            case "siren":
                currentRecipient.setAutomationAlarmMode(1);
                if (isHighlighted(outputViewIds, 1)) {
                    sendButton.setImageResource(R.drawable.green_light);
                } else {
                    sendButton.setImageResource(R.drawable.red_light);
                }
                break;
            case "flash":
                currentRecipient.setAutomationAlarmMode(2);
                if (isHighlighted(outputViewIds, 2)) {
                    sendButton.setImageResource(R.drawable.green_light);
                } else {
                    sendButton.setImageResource(R.drawable.red_light);
                }
                break;
        }

        return sendButton;
    }

    /**
     * The index order off, max, min matches the stored values 0, 1, 2. An unknown word returns the
     * button unchanged, and processConfirmation still clears its listener.
     */
    private ImageButton applyTempAlertField(String fieldValue) {

        int[] outputViewIds = {
                R.id.temp_alert_off,
                R.id.temp_alert_max,
                R.id.temp_alert_min
        };

        ImageButton sendButton = sendTempAlertButton;

        switch (fieldValue) {
            case "max":
                currentRecipient.setTempAlarmMode(1);
                if (isHighlighted(outputViewIds, 1)) {
                    sendButton.setImageResource(R.drawable.green_light);
                } else {
                    sendButton.setImageResource(R.drawable.red_light);
                }
                break;
            case "off":
                currentRecipient.setTempAlarmMode(0);
                if (isHighlighted(outputViewIds, 0)) {
                    sendButton.setImageResource(R.drawable.green_light);
                } else {
                    sendButton.setImageResource(R.drawable.red_light);
                }
                break;
            case "min":
                currentRecipient.setTempAlarmMode(2);
                if (isHighlighted(outputViewIds, 2)) {
                    sendButton.setImageResource(R.drawable.green_light);
                } else {
                    sendButton.setImageResource(R.drawable.red_light);
                }
                break;
        }

        return sendButton;
    }

    /**
     * Same as the temperature alert, for the voltage alert row.
     */
    private ImageButton applyVoltAlertField(String fieldValue) {

        int[] outputViewIds = {
                R.id.voltage_alert_off,
                R.id.voltage_alert_max,
                R.id.voltage_alert_min
        };

        ImageButton sendButton = sendVoltageAlertButton;

        switch (fieldValue) {
            case "max":
                currentRecipient.setVoltageAlarmMode(1);
                if (isHighlighted(outputViewIds, 1)) {
                    sendButton.setImageResource(R.drawable.green_light);
                } else {
                    sendButton.setImageResource(R.drawable.red_light);
                }
                break;
            case "off":
                currentRecipient.setVoltageAlarmMode(0);
                if (isHighlighted(outputViewIds, 0)) {
                    sendButton.setImageResource(R.drawable.green_light);
                } else {
                    sendButton.setImageResource(R.drawable.red_light);
                }
                break;
            case "min":
                currentRecipient.setVoltageAlarmMode(2);
                if (isHighlighted(outputViewIds, 2)) {
                    sendButton.setImageResource(R.drawable.green_light);
                } else {
                    sendButton.setImageResource(R.drawable.red_light);
                }
                break;
        }

        return sendButton;
    }

    /**
     * Compares a confirmed temperature with the matching static limit through isSameIndex and
     * lights the button green or red; the recipient takes the confirmed value, but the store and
     * static are not written. "error" shows error text and lights red. Before parsing, the last
     * two characters are cut off, so "-25" followed by the suffix parses to -25.
     */
    private ImageButton checkTermInput(String fieldValue, int viewId) {

        int temp = 99;
        ImageButton sendButton;

        if (viewId == R.id.set_term_min_value) {
            temp = termMinValue;
            sendButton = (ImageButton) sendTermMinView;
        } else if (viewId == R.id.set_term_max_value) {
            temp = termMaxValue;
            sendButton = (ImageButton) sendTermMaxView;
        } else {
            return null;
        }

        if (fieldValue.equals("error")) {
            setErrorText(viewId);
            sendButton.setImageResource(R.drawable.red_light);
            return sendButton;
        }

        // the reported value carries a two-character unit suffix
        temp = Integer.parseInt(fieldValue.substring(0, fieldValue.length() - 2));

        if (viewId == R.id.set_term_min_value) {
            currentRecipient.setSystemTempMin(temp);
            // termMinValue is the value on screen, so stepping again after sending makes the
            // earlier confirmation light red.
            if (isSameIndex(termMinValue, temp)) {
                sendButton.setImageResource(R.drawable.green_light);
            } else {
                sendButton.setImageResource(R.drawable.red_light);
            }
        }

        if (viewId == R.id.set_term_max_value) {
            currentRecipient.setSystemTempMax(temp);
            if (isSameIndex(termMaxValue, temp)) {
                sendButton.setImageResource(R.drawable.green_light);
            } else {
                sendButton.setImageResource(R.drawable.red_light);
            }
        }
        return sendButton;
    }

    /**
     * The voltage counterpart of checkTermInput, with no suffix to remove and the comparison done
     * by isSameFormattedValue. The recipient takes the confirmed voltage; the store and the static
     * limits are not changed.
     */
    private ImageButton checkVoltInput(String fieldValue, int viewId) {

        double temp = 99;
        ImageButton sendButton;

        if (viewId == R.id.set_voltage_min_value) {
            temp = voltMinValue;
            sendButton = (ImageButton) sendVoltageMinView;
        } else if (viewId == R.id.set_voltage_max_value) {
            temp = voltMaxValue;
            sendButton = (ImageButton) sendVoltageMaxView;
        } else {
            return null;
        }

        if (fieldValue.equals("error")) {
            setErrorText(viewId);
            sendButton.setImageResource(R.drawable.red_light);
            return sendButton;
        }

        temp = StringHelper.toDoubleOrZero(fieldValue);

        if (viewId == R.id.set_voltage_min_value) {
            currentRecipient.setVoltageMin(temp);
            // As with temperatures, the comparison is with the value shown now, not the one that
            // was sent.
            if (isSameFormattedValue(voltMinValue, temp)) {
                sendButton.setImageResource(R.drawable.green_light);
            } else {
                sendButton.setImageResource(R.drawable.red_light);
            }
        }

        if (viewId == R.id.set_voltage_max_value) {
            currentRecipient.setVoltageMax(temp);
            if (isSameFormattedValue(voltMaxValue,temp)) {
                sendButton.setImageResource(R.drawable.green_light);
            } else {
                sendButton.setImageResource(R.drawable.red_light);
            }
        }
        return sendButton;
    }

    /**
     * Each getter reads from currentRecipient and returns -1 when none is selected.
     */
    private int getAlarmMode() {
        if (currentRecipient != null) {
            return currentRecipient.getAutomationAlarmMode();
        }
    	return -1;
    }

    private int getSensorModeA() {
        if (currentRecipient != null) {
            return currentRecipient.getSensorTypeInputA();
        }
    	return -1;
    }

    private int getSensorModeB() {
        if (currentRecipient != null) {
            return currentRecipient.getSensorTypeInputB();
        }
        return -1;
    }

    private int getTempAlertMode() {
        if (currentRecipient != null) {
            return currentRecipient.getTempAlarmMode();
        }
        return -1;
    }

    private int getVoltAlertMode() {
        if (currentRecipient != null) {
            return currentRecipient.getVoltageAlarmMode();
        }
        return -1;
    }

    /**
     * loadSelectedDevice calls the voltage getters only with a recipient set, so their -1 fallback
     * is not reached there.
     */
    private double getVoltMax() {
        if (currentRecipient != null) {
            return currentRecipient.getVoltageMax();
        }
        return -1;
    }

    private double getVoltMin() {
        if (currentRecipient != null) {
            return currentRecipient.getVoltageMin();
        }
        return -1;
    }

    /**
     * Layout, container and icon resource ids handed to DeviceBaseActivity through these
     * overrides.
     */
    @Override
    protected int getLayoutId() {
        return R.layout.activity_system_advanced;
    }

    @Override
    protected int getLayoutContainerId() {
        return R.id.system_layout;
    }

    @Override
    protected int getMainIcon() {
        return R.drawable.main_ico;
    }

    @Override
    protected int getSettingsIcon() {
        return R.drawable.settings_ico;
    }

    @Override
    protected int getCategoryIcon() {
        return R.drawable.category_ico;
    }

    @Override
    protected int getSystemIcon() {
        return R.drawable.system_ico_red;
    }

    /**
     * Refresh type string this screen returns to the base activity.
     */
    @Override
    protected String getRefreshType() {
        return "csa";
    }

    /**
     * Redraws the screen for currentRecipient in this order: name label, listeners, limit texts,
     * then option highlights. The name is left as it was when the view is missing or no recipient
     * is set.
     */
    @Override
    protected void refreshDeviceState() {
        if (getDeviceNameView() != null) {
            if (BaseActivity.currentRecipient != null) {
                getDeviceNameView().setText(BaseActivity.currentRecipient.getName());
            }
        }
        setupTouchListeners();
        restoreValues();
        updateIndicators();
    }

    /**
     * After the base activity loads the selected device, copies its limits, thermostat mode and
     * clip switches into this screen's fields; if no recipient is loaded, the previous values
     * stay.
     */
    @Override
    protected void loadSelectedDevice() {
        super.loadSelectedDevice();
        if (BaseActivity.currentRecipient != null) {
            termMaxValue = BaseActivity.currentRecipient.getSystemTempMax();
            termMinValue = BaseActivity.currentRecipient.getSystemTempMin();
            termoMode = BaseActivity.currentRecipient.getTermoMode();
            clipAState = BaseActivity.currentRecipient.getSwitchClipOutA() == 1 ? 1 : 0;
            clipBState = BaseActivity.currentRecipient.getSwitchClipOutB() == 1 ? 1 : 0;
            voltMinValue = getVoltMin();
            voltMaxValue = getVoltMax();
        }
    }

    /**
     * Writes a voltage through AppConfig.voltageFormat into the voltage_display string; a view id
     * not in the layout is ignored.
     */
    public final void setVoltageText(int viewId, double val) {
        TextView voltTextView = (TextView)findViewById(viewId);
        if (voltTextView != null) {
            voltTextView.setText(getString(R.string.voltage_display, AppConfig.voltageFormat.format(val)));
        }
    }

    /**
     * Formats a whole-degree value for one of three kinds of view: the output edit fields, the two
     * limit fields, and anything else. Unlike setVoltageText it has no null check, so viewId has
     * to name a TextView in the layout.
     */
    public final void setTermText(int viewId, int val) { //sets Term text of TEXTVIEWS
        TextView termTextView = (TextView)findViewById(viewId);
        String temperature;
        // Output fields: 0 shows the "solid" string, negatives return with the text unchanged, 1
        // to 9 get a leading zero ("07"), and 10 or more show as they are.
        if ((viewId == R.id.edit_out_A || viewId == R.id.edit_out_B)) {
            if (val == 0) {
                temperature = getString(R.string.solid);
            } else if (val <= 0) {
                return;
            } else if (val >= 10) {
                temperature = "" + Integer.toString(val);
            } else {
                temperature = "0" + Integer.toString(val);
            }
        } else if (viewId == R.id.set_term_max_value || viewId == R.id.set_term_min_value) {
            // The limit fields show the plain number inside the celc_deg string, so -5 stays "-5"
            // without padding.
            temperature = getString(R.string.celc_deg, Integer.toString(val));
        } else {
            // Other views pad to two digits and keep the sign, as the sth and stl commands do: 7
            // gives "07", -4 gives "-04", -12 gives "-12".
            if (val >= 0) {
                if (val >= 10) {
                    temperature = Integer.toString(val);
                } else {
                    temperature = "0" + Integer.toString(val);
                }
            } else {
                if (val <= -10) {
                    temperature = Integer.toString(val);
                } else {
                    temperature = "-0" + Integer.toString(val * (-1));
                }
            }
        }
        termTextView.setText(temperature);
    }
}
