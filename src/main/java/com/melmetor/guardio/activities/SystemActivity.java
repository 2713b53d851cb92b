/*
 * Shows and edits a device's system settings: two input delays, two output times with a solid
 * mode, an info output switch and two alarm modes. The values live in static fields loaded from
 * the current recipient; edit fields, hold-to-repeat arrows and device replies change them, and
 * most changes are written back to the recipient and the recipient store. Tapping a send button
 * builds a short text command from what the screen shows and passes it, with the device number and
 * PIN, to sendCommand. While the activity is resumed, a broadcast receiver takes replies. Refresh
 * replies carry "key value" lines that update state and screen. Confirm replies are checked
 * against the screen, which lights each send button green or red.
 */
package com.melmetor.guardio.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.core.content.ContextCompat;

import com.melmetor.guardio.R;
import com.melmetor.guardio.controls.CustomScrollView;
import com.melmetor.guardio.helpers.SettingsLookup;
import com.melmetor.guardio.helpers.StatusButtonHelper;

import app.shared.core.input.RangeInputFilter;
import lib.shared.core.model.Device;

import java.util.ArrayList;
import java.util.List;

public class SystemActivity extends DeviceBaseActivity {
    /**
     * Static, so the values outlive one activity instance and are shared by all instances in the
     * process; loadSelectedDevice overwrites them from currentRecipient. adjustValue keeps
     * setAValue and setBValue within 0..999 and outAValue and outBValue within 0..240.
     */
    private static int setAValue;
    private static int setBValue;
    /**
     * Solid-mode flags for the two outputs: 1 makes restoreValues show the solid text instead of
     * the number, 0 shows the number. They are set from replies in updateOutputA/B and
     * updateEditOut, and from the field text on send.
     */
    private static int outAStatus;
    private static int outBStatus;
    private static int outAValue;
    private static int outBValue;
    /**
     * infoOutput is 1 for on and 0 for off. The alarm modes use 0 off, 1 call, 2 sms and 3 both,
     * which are the same codes that updateAlarmA/B store and that ClickHandler appends to its
     * commands.
     */
    private static int infoOutput;
    private static int alarmAMode;
    private static int alarmBMode;

    /**
     * Option views for the info switch and the alarms. ClickHandler finds the chosen option by
     * whether that view's background is the light gray color.
     */
    private View infoOnView;
    private View infoOffView;
    private View alarmAOffView;
    private View alarmACallView;
    private View alarmASmsView;
    private View alarmABothView;
    private View alarmBOffView;
    private View alarmBCallView;
    private View alarmBSmsView;
    private View alarmBBothView;

    /**
     * Send buttons double as status lights. After a reply they turn green or red, on tap they get
     * setYellowLightStyle, and after an edit they show the send icon. Their click listener is
     * removed whenever a command or reply settles them, and it is restored only by an edit.
     */
    private View sendEditOutAButton;
    private View sendEditOutBButton;
    private View sendInfoButton;
    private View sendAlarmAButton;
    private View sendAlarmBButton;
    private View sendSetInputAButton;
    private View sendSetInputBButton;
    private EditText setAInput;
    private EditText setBInput;
    private EditText editOutAInput;
    private EditText editOutBInput;
    private Button nextButton;

    private CustomScrollView scrollView;
    ImageView devicesDropDownImage;
    TextView devicesDropDownText;
    /**
     * Rebuilt from the store on every dropdown tap, so a device added since the last tap shows up.
     */
    List<String> deviceNames;
    private View setOutputAUpView;
    private View setOutputADownView;
    private View setOutputBUpView;
    private View setOutputBDownView;

    private View setAUpView;
    private View setADownView;
    private View setBUpView;
    private View setBDownView;

    /**
     * Confirms an alarm reply against the screen. The first id picks the button: alarm_a_off
     * selects A and alarm_b_off selects B, and any other array returns null, which makes
     * processCommand stop. The array order is off, call, sms, both, and the reply word picks the
     * index to check.
     */
    private ImageButton updateAlarmIndicator(String value, int[] highlightViewIds) {
        ImageButton iBtn;
        if (highlightViewIds[0] == R.id.alarm_a_off) {
            iBtn = (ImageButton)sendAlarmAButton;
        } else if (highlightViewIds[0] == R.id.alarm_b_off) {
            iBtn = (ImageButton)sendAlarmBButton;
        } else {
            return null;
        }

        boolean green = false;
        // Example: reply "sms" checks index 2, the sms view, and goes green only if that view is
        // highlighted. Any word other than call, sms, off or no checks index 3, the both view.
        switch (value) {
            case "call":
                green = isHighlighted(highlightViewIds, 1);
                break;
            case "sms":
                green = isHighlighted(highlightViewIds, 2);
                break;
            case "off":
            case "no":
                green = isHighlighted(highlightViewIds, 0);
                break;
            default:
                green = isHighlighted(highlightViewIds, 3);
                break;
        }

        if (green) {
            iBtn.setImageResource(R.drawable.green_light);
        } else {
            iBtn.setImageResource(R.drawable.red_light);
        }

        return iBtn;
    }

    /**
     * Puts all seven send buttons back to the idle look: green light, transparent background and
     * no click listener. resetButton skips any button that findViews did not find.
     */
    private void resetSendButtons() {
        resetButton((ImageButton)sendEditOutAButton);
        resetButton((ImageButton)sendEditOutBButton);
        resetButton((ImageButton)sendInfoButton);
        resetButton((ImageButton)sendAlarmAButton);
        resetButton((ImageButton)sendAlarmBButton);
        resetButton((ImageButton)sendSetInputBButton);
        resetButton((ImageButton)sendSetInputAButton);
    }
    /**
     * Routes the three actions registered in onResume. The confirm action goes to processMessage,
     * which compares the reply with the screen. The refresh actions go to handleMessage, which
     * adopts the reply as the new state.
     */
    BroadcastReceiver messageReceiver = new BroadcastReceiver() {
        public static final String KEY_MESSAGE = "message";

        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent == null) {
                return;
            }
            if(intent.getAction() == null) {
                return;
            }

            // onDataRefreshed runs before the empty check, so even a broadcast without a message
            // counts as a refresh. The three ifs are not chained with else, but an action string
            // can equal only one of them.
            if(intent.getAction().equals(confirmAction)){
                onDataRefreshed();
                String message = intent.getStringExtra(KEY_MESSAGE);
                if(TextUtils.isEmpty(message)) {
                    return;
                }

                processMessage(message);
            }

            // The refresh and refreshP actions are handled alike. Both may hold several
            // newline-separated lines, which handleMessage splits.
            if(intent.getAction().equals(refreshAction)){
                onDataRefreshed();
                String message = intent.getStringExtra(KEY_MESSAGE);
                if(TextUtils.isEmpty(message)) {
                    return;
                }

                handleMessage(message);
            }

            if(intent.getAction().equals(refreshPAction)){
                onDataRefreshed();
                String message = intent.getStringExtra(KEY_MESSAGE);
                if(TextUtils.isEmpty(message)) {
                    return;
                }

                handleMessage(message);
            }
        }
    };

    // Messages not starting with "clip" carry a 4-character prefix that is skipped
    private void processMessage(String message) {
        if(message.substring(0, 4).equals("clip")) {
            processCommand(message);
        } else {
            processCommand(message.substring(4));
        }
    }

    /**
     * Checks an input-delay reply against the value the user set. The view id picks the button and
     * the static value, and an unknown id returns null. "error" shows the error text and ends red.
     * A parsed number ends green only when isSameIndex accepts it with the set value. Otherwise
     * the button is red.
     */
    private ImageButton updateSetInput(String value, int viewId) {
        ImageButton button;
        int setValue;
        if (viewId == R.id.set_b_value) {
            button = (ImageButton)sendSetInputBButton;
            setValue = SystemActivity.setBValue;
        } else if (viewId == R.id.set_a_value) {
            button = (ImageButton)sendSetInputAButton;
            setValue = SystemActivity.setAValue;
        } else {
            return null;
        }

        if (value.equals("error")) {
            setErrorText(viewId);
        } else {
            int setInputValue = -1;
            // Accepts "30sec" or "30s", both giving 30. A value with neither suffix stays at -1
            // and ends red. Non-numeric text before the suffix makes parseInt throw, which
            // processCommand catches and logs.
            if (value.endsWith("sec")) {
                setInputValue = Integer.parseInt(value.substring(0, value.length() - 3));
            } else if (value.endsWith("s")) {
                setInputValue = Integer.parseInt(value.substring(0, value.length() - 1));
            }
            if (setInputValue >= 0) {
                if(isSameIndex(setValue, setInputValue)) {
                    button.setImageResource(R.drawable.green_light);
                    return button;
                }
            }
        }

        button.setImageResource(R.drawable.red_light);
        return button;
    }

    /**
     * Checks the info reply against the two info views. "none" or "no" expects the off view (index
     * 0) to be highlighted, and any other word expects the on view (index 1). A match gives green,
     * otherwise red.
     */
    private ImageButton updateInfoOutput(String value) {
        int[] highlightViewIds = new int[] { R.id.out_info_off, R.id.out_info_on };
        ImageButton iBtn = (ImageButton)sendInfoButton;

        if (value.equals("none") || value.equals("no")) {
            if (isHighlighted(highlightViewIds, 0)) {
                iBtn.setImageResource(R.drawable.green_light);
            } else {
                iBtn.setImageResource(R.drawable.red_light);
            }
        } else {
            if (isHighlighted(highlightViewIds, 1)) {
                iBtn.setImageResource(R.drawable.green_light);
            } else {
                iBtn.setImageResource(R.drawable.red_light);
            }
        }

        return iBtn;
    }

    /**
     * Checks an output reply against the edit field and keeps the solid flag in step, writing it
     * to currentRecipient and the store. A reply starting with "stat" is green only if the field
     * shows the solid text. "error" clears the flag and shows the error text. A timed reply like
     * "15sec" is compared with the static value.
     */
    private ImageButton updateEditOut(String value, int viewId) {
        int outValue;
        ImageButton button;

        if (viewId == R.id.edit_out_A) {
            button  = (ImageButton)sendEditOutAButton;
            outValue = outAValue;
        } else if(viewId == R.id.edit_out_B) {
            button  = (ImageButton)sendEditOutBButton;
            outValue = outBValue;
        } else {
            return null;
        }

        if (value.startsWith("stat")) {
            // On a "stat" reply, the flag follows the screen rather than the reply: the field
            // showing solid sets status 1, and any other text sets status 0 with a red light.
            if (isSolidText(viewId)) {
                button.setImageResource(R.drawable.green_light);
                if (viewId == R.id.edit_out_A) {
                    outAStatus = 1;
                    BaseActivity.currentRecipient.setSystemKeyAStatic(outAStatus);
                    getRecipientStore().setSystemKeyAStatic(
                        BaseActivity.currentRecipient,
                        outAStatus);
                } else {
                    outBStatus = 1;
                    BaseActivity.currentRecipient.setSystemKeyBStatic(outBStatus);
                    getRecipientStore().setSystemKeyBStatic(
                        BaseActivity.currentRecipient,
                        outBStatus);
                }
            } else {
                button.setImageResource(R.drawable.red_light);
                if (viewId == R.id.edit_out_A) {
                    outAStatus = 0;
                    BaseActivity.currentRecipient.setSystemKeyAStatic(outAStatus);
                    getRecipientStore().setSystemKeyAStatic(
                        BaseActivity.currentRecipient,
                        outAStatus);
                } else {
                    outBStatus = 0;
                    BaseActivity.currentRecipient.setSystemKeyBStatic(outBStatus);
                    getRecipientStore().setSystemKeyBStatic(
                        BaseActivity.currentRecipient,
                        outBStatus);
                }
            }
        } else {
            if (value.equals("error")) {
                if (viewId == R.id.edit_out_A) {
                    outAStatus = 0;
                    BaseActivity.currentRecipient.setSystemKeyAStatic(
                        outAStatus);
                    getRecipientStore().setSystemKeyAStatic(
                        BaseActivity.currentRecipient,
                        outAStatus);
                } else {
                    outBStatus = 0;
                    BaseActivity.currentRecipient.setSystemKeyBStatic(
                        outBStatus);
                    getRecipientStore().setSystemKeyBStatic(
                        BaseActivity.currentRecipient,
                        outBStatus);
                }

                setErrorText(viewId);
                button.setImageResource(R.drawable.red_light);
            } else {
                int editOutValue = -1;
                if (value.endsWith("sec")) {
                    editOutValue = Integer.parseInt(value.substring(0, value.length() - 3));
                } else if (value.endsWith("s")) {
                    editOutValue = Integer.parseInt(value.substring(0, value.length() - 1));
                }

                // With no "sec" or "s" suffix, the value stays -1. The method returns red here and
                // leaves the solid flag untouched.
                if (editOutValue < 0) {
                    button.setImageResource(R.drawable.red_light);
                    return button;
                } else {
                    // The light compares the typed value with the reply, and either way the output
                    // is now timed, so its status becomes 0. Output A returns inside this block,
                    // so the lines after it handle output B only.
                    if (isSameIndex(outValue, editOutValue)) {
                        button.setImageResource(R.drawable.green_light);
                    } else {
                        button.setImageResource(R.drawable.red_light);
                    }
                    if (viewId == R.id.edit_out_A) {
                        outAStatus = 0;
                        BaseActivity.currentRecipient.setSystemKeyAStatic(outAStatus);
                        getRecipientStore().setSystemKeyAStatic(
                            BaseActivity.currentRecipient,
                            outAStatus);
                        return button;
                    }
                }

                outBStatus = 0;
                BaseActivity.currentRecipient.setSystemKeyBStatic(outBStatus);
                getRecipientStore().setSystemKeyBStatic(
                    BaseActivity.currentRecipient,
                    outBStatus);
            }
        }
        return button;
    }

    /**
     * Wires the four edit fields. Each watcher keeps its static value in step with the text and,
     * after any change, shows the send icon and restores the ClickHandler that a send or reply
     * removed. Text set by code, such as through setValueText, also fires these watchers.
     * setupViews therefore calls this after refreshDeviceState, so that the first restore of
     * values does not mark every field as unsent.
     */
    private void setupEditFields() {
        setAInput = (EditText)findViewById(R.id.set_a_value);
        if (setAInput != null) {
            setAInput.setFilters(new InputFilter[] { new RangeInputFilter(0, 999) });
            setAInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // An empty field leaves the static value at its last number. Clearing the
                    // field and sending relies on the send handler's own checks of the text.
                    if (TextUtils.isEmpty(s)) {
                        return;
                    }

                    try {
                        // Only digits reach here past the range filter, so a failed parse is
                        // logged and the old value kept.
                        setAValue = Integer.parseInt(s.toString());
                    } catch (Exception e) {
                        Log.e("SystemActivity", "Unexpected error occurred...", e);
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // The null check matters because findViews may not find the button in a layout
                    // without it.
                    if (sendSetInputAButton != null) {
                        StatusButtonHelper.showSendButton((ImageButton)sendSetInputAButton, SystemActivity.this);
                        sendSetInputAButton.setOnClickListener(new ClickHandler());
                    }
                }
            });
        }

        setBInput = (EditText)findViewById(R.id.set_b_value);
        if (setBInput != null) {
            setBInput.setFilters(new InputFilter[] { new RangeInputFilter(0, 999) });
            setBInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if(TextUtils.isEmpty(s)) {
                        return;
                    }

                    try {
                        setBValue = Integer.parseInt(s.toString());
                    } catch (Exception e) {
                        Log.e("SystemActivity", "Unexpected error occurred...", e);
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (sendSetInputBButton != null) {
                        StatusButtonHelper.showSendButton((ImageButton)sendSetInputBButton, SystemActivity.this);
                        sendSetInputBButton.setOnClickListener(new ClickHandler());
                    }
                }
            });
        }

        editOutAInput = (EditText)findViewById(R.id.edit_out_A);
        if (editOutAInput != null) {
            // Output fields take 0..240, with the solid string also passed to the filter. The
            // input fields above take 0..999.
            editOutAInput.setFilters(new InputFilter[]{
                new RangeInputFilter(0, 240, true, getResources().getString(R.string.solid))
            });
            editOutAInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (TextUtils.isEmpty(s)) {
                        return;
                    }

                    try {
                        outAValue = Integer.parseInt(s.toString());
                    } catch (Exception e) {
                        Log.e("SystemActivity", "Unexpected error occurred...", e);
                        // Only the exact solid word, in any letter case, maps to 0. Other text
                        // that fails parseInt keeps the previous value. isSolidText, by contrast,
                        // compares case-sensitively.
                        if(!TextUtils.isEmpty(s.toString()) && s.toString().equalsIgnoreCase(getString(R.string.solid))){
                            outAValue = 0;
                        }
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (sendEditOutAButton != null) {
                        StatusButtonHelper.showSendButton((ImageButton)sendEditOutAButton, SystemActivity.this);
                        sendEditOutAButton.setOnClickListener(new ClickHandler());
                        // The watcher is detached before the rewrite because setValueText calls
                        // setText, which would fire this same watcher again and recurse without
                        // end. The rewrite normalizes a value set while the user is not typing
                        // here, so 7 shows as "07" and 0 shows as the solid text; what the user
                        // types, or clears, stays as typed.
                        if (!editOutAInput.hasFocus()) {
                            editOutAInput.removeTextChangedListener(this);
                            setValueText(R.id.edit_out_A, outAValue);
                            editOutAInput.addTextChangedListener(this);
                        }
                    }
                }
            });
        }

        editOutBInput = (EditText)findViewById(R.id.edit_out_B);
        if (editOutBInput != null) {
            editOutBInput.setFilters(new InputFilter[]{
                new RangeInputFilter(0, 240, true, getResources().getString(R.string.solid))
            });
            editOutBInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if(TextUtils.isEmpty(s)) {
                        return;
                    }

                    try {
                        outBValue = Integer.parseInt(s.toString());
                    } catch (Exception e) {
                        Log.e("SystemActivity", "Unexpected error occurred...", e);
                        if(!TextUtils.isEmpty(s.toString()) && s.toString().equalsIgnoreCase(getString(R.string.solid))){
                            outBValue = 0;
                        }
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (sendEditOutBButton != null) {
                        StatusButtonHelper.showSendButton((ImageButton)sendEditOutBButton, SystemActivity.this);
                        sendEditOutBButton.setOnClickListener(new ClickHandler());
                        if (!editOutBInput.hasFocus()) {
                            editOutBInput.removeTextChangedListener(this);
                            setValueText(R.id.edit_out_B, outBValue);
                            editOutBInput.addTextChangedListener(this);
                        }
                    }
                }
            });
        }
    }

    /**
     * The order matters. refreshDeviceState needs the views from findViews, and setupEditFields
     * comes last so that restoreValues fills the fields before any watcher exists.
     */
    private void setupViews() {
        findViews();
        refreshDeviceState();
        setupEditFields();
    }

    /**
     * Looks up every view this screen uses. All later methods rely on these fields, and many of
     * them cast the send buttons to ImageButton without a null check.
     */
    private void findViews() {
        devicesDropDownImage = (ImageView) findViewById(R.id.imgDevicesDropDown);
        devicesDropDownImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deviceNames = new ArrayList<>();
                for (Device device : getRecipientStore().getAllDevices()) {
                    deviceNames.add(device.getName());
                }

                showDevicePopup(deviceNames);
            }
        });
        devicesDropDownText = (TextView) findViewById(R.id.spinnerDevicesDropDown);

        alarmAOffView = findViewById(R.id.alarm_a_off);
        alarmACallView = findViewById(R.id.alarm_a_call);
        alarmASmsView = findViewById(R.id.alarm_a_sms);
        alarmABothView = findViewById(R.id.alarm_a_both);
        alarmBOffView = findViewById(R.id.alarm_b_off);
        alarmBCallView = findViewById(R.id.alarm_b_call);
        alarmBSmsView = findViewById(R.id.alarm_b_sms);
        alarmBBothView = findViewById(R.id.alarm_b_both);

        sendAlarmAButton = findViewById(R.id.send_set_alarm_A);
        sendAlarmBButton = findViewById(R.id.send_set_alarm_B);

        setAUpView = findViewById(R.id.set_a_up);
        setADownView = findViewById(R.id.set_a_down);
        setBUpView = findViewById(R.id.set_b_up);
        setBDownView = findViewById(R.id.set_b_down);

        sendSetInputAButton = findViewById(R.id.send_set_input_A);
        sendSetInputBButton = findViewById(R.id.send_set_input_B);

        sendEditOutAButton = findViewById(R.id.send_edit_out_a);
        sendEditOutBButton = findViewById(R.id.send_edit_out_b);

        setOutputAUpView = findViewById(R.id.set_output_a_up);
        setOutputADownView = findViewById(R.id.set_output_a_down);
        setOutputBUpView = findViewById(R.id.set_output_b_up);
        setOutputBDownView = findViewById(R.id.set_output_b_down);

        sendInfoButton  = findViewById(R.id.send_info_out);
        infoOnView = findViewById(R.id.out_info_on);
        infoOffView = findViewById(R.id.out_info_off);

        scrollView = (CustomScrollView)findViewById(R.id.custom_scroll_view_system);

        nextButton = (Button) findViewById(R.id.btn_next);
    }

    /**
     * Marks the selected option in each group from the static modes. Info passes 1 for the on view
     * and 0 for the off view. Each alarm group passes 0..3 for off, call, sms and both, so a
     * stored 2 selects the sms view. Each group also gets its send button and a fresh
     * ClickHandler.
     */
    private void refreshIndicators() {
        selectOneOfTwo(infoOnView, infoOffView, SystemActivity.infoOutput, 1, 0, sendInfoButton, new ClickHandler());

        selectOneOfFour(alarmAOffView, alarmACallView, alarmASmsView, alarmABothView,
                SystemActivity.alarmAMode, 0, 1, 2, 3, sendAlarmAButton, new ClickHandler());

        selectOneOfFour(alarmBOffView, alarmBCallView, alarmBSmsView, alarmBBothView,
                SystemActivity.alarmBMode, 0, 1, 2, 3, sendAlarmBButton, new ClickHandler());
    }

    /**
     * Direction 1 is up and 0 is down. Each arrow gets its own listener instance with its own hold
     * flags and handler. This method runs on every refreshDeviceState, and each call replaces the
     * earlier touch and click listeners.
     */
    private void setupTouchListeners() {
        setAUpView.setOnTouchListener(new RepeatTouchListener(1, R.id.set_a_value,
            (ImageButton)sendSetInputAButton, this, scrollView, new ClickHandler()));

        setADownView.setOnTouchListener(new RepeatTouchListener(0, R.id.set_a_value,
            (ImageButton)sendSetInputAButton, this, scrollView, new ClickHandler()));

        setBUpView.setOnTouchListener(new RepeatTouchListener(1, R.id.set_b_value,
            (ImageButton)sendSetInputBButton, this, scrollView, new ClickHandler()));

        setBDownView.setOnTouchListener(new RepeatTouchListener(0, R.id.set_b_value,
            (ImageButton)sendSetInputBButton, this, scrollView, new ClickHandler()));

        setOutputAUpView.setOnTouchListener(new RepeatTouchListener(1, R.id.edit_out_A,
            (ImageButton)sendEditOutAButton, this, scrollView, new ClickHandler()));

        setOutputADownView.setOnTouchListener(new RepeatTouchListener(0, R.id.edit_out_A,
            (ImageButton)sendEditOutAButton, this, scrollView, new ClickHandler()));

        setOutputBUpView.setOnTouchListener(new RepeatTouchListener(1, R.id.edit_out_B,
            (ImageButton)sendEditOutBButton, this, scrollView, new ClickHandler()));

        setOutputBDownView.setOnTouchListener(new RepeatTouchListener(0, R.id.edit_out_B,
            (ImageButton)sendEditOutBButton, this, scrollView, new ClickHandler()));

        // Every send button starts clickable here, even though replies and resetSendButtons later
        // remove the listeners.
        sendEditOutAButton.setOnClickListener(new ClickHandler());
        sendEditOutBButton.setOnClickListener(new ClickHandler());
        sendInfoButton.setOnClickListener(new ClickHandler());
        sendAlarmAButton.setOnClickListener(new ClickHandler());
        sendAlarmBButton.setOnClickListener(new ClickHandler());
        sendSetInputAButton.setOnClickListener(new ClickHandler());
        sendSetInputBButton.setOnClickListener(new ClickHandler());

        // Opens the advanced system screen through the base class.
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openActivity(SystemAdvancedActivity.class);
            }
        });
    }

    /**
     * Fills the fields from the static values. An output in solid mode (status 1) shows the solid
     * text whatever its number holds. Otherwise setValueText pads the number, so 0 again shows
     * solid, for example.
     */
    private void restoreValues() {
        setValueText(R.id.set_a_value, setAValue);
        setValueText(R.id.set_b_value, setBValue);
        if (outAStatus == 0) {
            setValueText(R.id.edit_out_A, outAValue);
        } else {
            setSolidText(R.id.edit_out_A);
        }

        if (outBStatus == 0) {
            setValueText(R.id.edit_out_B, outBValue);
        } else {
            setSolidText(R.id.edit_out_B);
        }
    }

    /**
     * Applies a refresh reply as the new device state. First it stores priority 2 on the recipient
     * and in the store. It then reads each line as "key value", and lines with fewer than two
     * words or an unknown key are skipped.
     */
    private void handleMessage(String message) {
        if (BaseActivity.currentRecipient != null) {
            BaseActivity.currentRecipient.setPriority(2);
            getRecipientStore().setKeyPriority(BaseActivity.currentRecipient, 2);
        }

        // Example: "outputa 15sec\nalerta sms" calls updateOutputA("15sec") and then
        // updateAlarmA("sms").
        String[] messages = message.split("\n");
        // The try wraps the whole loop, so an exception in one line, such as parseInt on bad text,
        // skips the lines after it. The refresh animation is still cleared below.
        try {
            for (String msg : messages) {
                String[] command = msg.split(" ");
                if (command.length < 2) {
                    continue;
                }

                if (command[0].equals("outputa")) {
                    updateOutputA(command[1]);
                } else if (command[0].equals("outputb")) {
                    updateOutputB(command[1]);
                } else if (SettingsLookup.isOutInfoKey(command[0])) {
                    updateInfo(command[1]);
                } else if (command[0].equals("alerta")) {
                    updateAlarmA(command[1]);
                } else if (command[0].equals("alertb")) {
                    updateAlarmB(command[1]);
                } else if (command[0].equals("inputa")) {
                    updateSetA(command[1]);
                } else if (command[0].equals("inputb")) {
                    updateSetB(command[1]);
                }
            }
        } catch (Exception e) {
            Log.e("receive", Log.getStackTraceString(e));
        }

        clearRefreshAnimation();
    }

    /**
     * Takes an alarm-A mode from a reply. The button is shown settled (green, no listener,
     * transparent) before the mode is mapped. Any word other than call, sms, off or no means mode
     * 3, matching updateAlarmIndicator's default.
     */
    private void updateAlarmA(String command) {
        ImageButton button = (ImageButton) sendAlarmAButton;
        button.setBackgroundColor(getResources().getColor(R.color.colorTransparent));
        button.setOnClickListener(null);
        button.setImageResource(R.drawable.green_light);
        switch (command) {
            case "call":
                alarmAMode = 1;
                break;
            case "sms":
                alarmAMode = 2;
                break;
            case "off":
            case "no":
                alarmAMode = 0;
                break;
            default:
                alarmAMode = 3;
                break;
        }

        // Only the store is written here, not the recipient object, and only when a recipient is
        // selected.
        if (BaseActivity.currentRecipient != null) {
            getRecipientStore().setSystemKeyAlarmA(BaseActivity.currentRecipient, alarmAMode);
        }

        selectOneOfFour(alarmAOffView, alarmACallView, alarmASmsView,
                alarmABothView, alarmAMode, 0, 1, 2, 3, sendAlarmAButton, new ClickHandler());
    }

    /**
     * Same as updateAlarmA, for alarm B and its views.
     */
    private void updateAlarmB(String command) {
        ImageButton button = (ImageButton) sendAlarmBButton;
        button.setBackgroundColor(getResources().getColor(R.color.colorTransparent));
        button.setOnClickListener(null);
        button.setImageResource(R.drawable.green_light);

        switch (command) {
            case "call":
                alarmBMode = 1;
                break;
            case "sms":
                alarmBMode = 2;
                break;
            case "off":
            case "no":
                alarmBMode = 0;
                break;
            default:
                alarmBMode = 3;
                break;
        }

        if (BaseActivity.currentRecipient != null) {
            getRecipientStore().setSystemKeyAlarmB(BaseActivity.currentRecipient, alarmBMode);
        }

        selectOneOfFour(alarmBOffView, alarmBCallView, alarmBSmsView,
                alarmBBothView, alarmBMode, 0, 1, 2, 3, sendAlarmBButton, new ClickHandler());
    }

    /**
     * Adopts an input-A delay from a reply. It does not write to the recipient or the store.
     * "error" shows the error text with a red light. A value like "30s" or "30sec" sets setAValue
     * and the field and goes green, and a value without a suffix goes red.
     */
    private void updateSetA(String command) {
        ImageButton button = (ImageButton) sendSetInputAButton;
        button.setOnClickListener(null);
        if (command.equals("error")) {
            setErrorText(R.id.set_a_value);
            button.setImageResource(R.drawable.red_light);
        } else {
            int setInputValue = -1;
            if (command.endsWith("sec")) {
                setInputValue = Integer.parseInt(command.substring(0, command.length() - 3));
            } else if (command.endsWith("s")) {
                setInputValue = Integer.parseInt(command.substring(0, command.length() - 1));
            }

            if(setInputValue < 0) {
                button.setImageResource(R.drawable.red_light);
            } else {
                setAValue = setInputValue;
                // setValueText fires the field's watcher, which shows the send icon and sets a
                // ClickHandler on the button. The green image set next replaces that icon.
                setValueText(R.id.set_a_value, setInputValue);

                button.setImageResource(R.drawable.green_light);
            }

            // Only the non-error branch resets the background to transparent.
            button.setBackgroundColor(getResources().getColor(R.color.colorTransparent));
        }
    }

    /**
     * Same as updateSetA, for input B.
     */
    private void updateSetB(String command) {
        ImageButton button = (ImageButton) sendSetInputBButton;
        button.setOnClickListener(null);

        if(command.equals("error")) {
            setErrorText(R.id.set_b_value);
            button.setImageResource(R.drawable.red_light);
        } else {
            int setInputValue = -1;
            if (command.endsWith("sec")) {
                setInputValue = Integer.parseInt(command.substring(0, command.length() - 3));
            } else if (command.endsWith("s")) {
                setInputValue = Integer.parseInt(command.substring(0, command.length() - 1));
            }

            if(setInputValue < 0) {
                button.setImageResource(R.drawable.red_light);
            } else {
                setBValue = setInputValue;
                setValueText(R.id.set_b_value, setInputValue);

                button.setImageResource(R.drawable.green_light);
            }

            button.setBackgroundColor(getResources().getColor(R.color.colorTransparent));
        }
    }

    /**
     * Adopts output A from a reply. "stat..." means solid: status 1 and the solid text. "error"
     * means status 0 and the error text. A value like "15sec" sets outAValue, status 0 and the
     * padded number. Unlike updateSetA, it ends by writing the status to currentRecipient and the
     * store without a null check.
     */
    private void updateOutputA(String command) {
        ImageButton button = (ImageButton) sendEditOutAButton;
        button.setOnClickListener(null);

        if (command.startsWith("stat")) {
            outAStatus = 1;
            setSolidText(R.id.edit_out_A);
            button.setImageResource(R.drawable.green_light);
        } else {
            if(command.equals("error")) {
                outAStatus = 0;
                setErrorText(R.id.edit_out_A);
                button.setImageResource(R.drawable.red_light);
            } else {
                int outputValue = -1;
                if (command.endsWith("sec")) {
                    outputValue = Integer.parseInt(command.substring(0, command.length() - 3));
                } else if (command.endsWith("s")) {
                    outputValue = Integer.parseInt(command.substring(0, command.length() - 1));
                }

                // Without a suffix, the light goes red and the status stays as it was. The status
                // is still written below.
                if(outputValue < 0) {
                    button.setImageResource(R.drawable.red_light);
                } else {
                    outAValue = outputValue;
                    outAStatus = 0;

                    setValueText(R.id.edit_out_A, outputValue);
                    button.setImageResource(R.drawable.green_light);
                }
            }
        }

        button.setBackgroundColor(getResources().getColor(R.color.colorTransparent));
        BaseActivity.currentRecipient.setSystemKeyAStatic(outAStatus);
        getRecipientStore().setSystemKeyAStatic(BaseActivity.currentRecipient, outAStatus);
    }

    /**
     * Same as updateOutputA, for output B.
     */
    private void updateOutputB(String command) {
        ImageButton button = (ImageButton) sendEditOutBButton;
        button.setOnClickListener(null);

        if(command.startsWith("stat")) {
            outBStatus = 1;
            setSolidText(R.id.edit_out_B);
            button.setImageResource(R.drawable.green_light);
        } else {
            if(command.equals("error")) {
                outBStatus = 0;
                setErrorText(R.id.edit_out_B);
                button.setImageResource(R.drawable.red_light);
            } else {
                int outputValue = -1;
                if (command.endsWith("sec")) {
                    outputValue = Integer.parseInt(command.substring(0, command.length() - 3));
                } else if (command.endsWith("s")) {
                    outputValue = Integer.parseInt(command.substring(0, command.length() - 1));
                }

                if(outputValue < 0) {
                    button.setImageResource(R.drawable.red_light);
                } else {
                    outBValue = outputValue;
                    outBStatus = 0;

                    setValueText(R.id.edit_out_B, outputValue);
                    button.setImageResource(R.drawable.green_light);
                }
            }
        }

        button.setBackgroundColor(getResources().getColor(R.color.colorTransparent));
        BaseActivity.currentRecipient.setSystemKeyBStatic(outBStatus);
        getRecipientStore().setSystemKeyBStatic(BaseActivity.currentRecipient, outBStatus);
    }

    /**
     * Adopts the info switch from a reply: "none" or "no" means 0, anything else means 1. The
     * selection is then redrawn. The value is kept only in the static field here.
     */
    private void updateInfo(String command) {
        ImageButton button = (ImageButton) sendInfoButton;
        button.setBackgroundColor(getResources().getColor(R.color.colorTransparent));
        button.setOnClickListener(null);
        button.setImageResource(R.drawable.green_light);

        if (command.equals("none") || command.equals("no")) {
            SystemActivity.infoOutput = 0;
        } else {
            SystemActivity.infoOutput = 1;
        }

        selectOneOfTwo(infoOnView, infoOffView, SystemActivity.infoOutput,
                1, 0, sendInfoButton, new ClickHandler());
    }

    /**
     * Handles one confirm line "key value" by asking the matching update method for the button it
     * judged. A line with one word makes commands[1] throw, and that exception is caught and
     * logged like parse failures.
     */
    private void processCommand(String msg) {
        try {
            String[] commands = msg.split(" ");
            ImageButton button = null;
            if (commands[0].equals("outputa")) {
                button = updateEditOut(commands[1], R.id.edit_out_A);
            } else if(commands[0].equals("outputb")) {
                button = updateEditOut(commands[1], R.id.edit_out_B);
            } else if(SettingsLookup.isOutInfoKey(commands[0])) {
                button = updateInfoOutput(commands[1]);
            } else if (commands[0].equals("alerta")) {
                button = updateAlarmIndicator(
                        commands[1],
                        new int[] {
                                R.id.alarm_a_off,
                                R.id.alarm_a_call,
                                R.id.alarm_a_sms,
                                R.id.alarm_a_both
                        });
            } else if (commands[0].equals("alertb")) {
                button = updateAlarmIndicator(
                        commands[1],
                        new int[] {
                                R.id.alarm_b_off,
                                R.id.alarm_b_call,
                                R.id.alarm_b_sms,
                                R.id.alarm_b_both
                        });
            } else if(commands[0].equals("inputa")) {
                button = updateSetInput(commands[1], R.id.set_a_value);
            } else if(commands[0].equals("inputb")) {
                button = updateSetInput(commands[1], R.id.set_b_value);
            }

            // A null result means the key was unknown or the view id did not match, so the buttons
            // stay as they were.
            if (button == null) {
                return;
            }

            // A judged button keeps its green or red image but loses its click listener, so it
            // stays a status light until the value is edited again.
            button.setBackgroundColor(getResources().getColor(R.color.colorTransparent));
            button.setOnClickListener(null);
        } catch (Exception e) {
            Log.e("receive", Log.getStackTraceString(e));
        }
    }

    private void resetButton(ImageButton button) {
        if(button == null) {
            return;
        }

        button.setImageResource(R.drawable.green_light);
        button.setBackgroundColor(getResources().getColor(R.color.colorTransparent));
        button.setOnClickListener(null);
    }

    /**
     * Throws if the view is missing, since the lookup result is used without a check.
     */
    private void setSolidText(int viewId) {
        TextView textView = (TextView)findViewById(viewId);
        textView.setText(getResources().getString(R.string.solid));
    }

    /**
     * The first parameter is the view id to write into. Output fields show 0 as the solid text,
     * 1..9 with a leading zero ("07"), and 10 and up as they are, and they ignore negatives. Input
     * fields pad the same way and can show negatives: -5 gives "-05" and -12 stays "-12".
     */
    public final void setValueText(int solidResourceId, int outVal) {
        TextView textView = (TextView)findViewById(solidResourceId);
        String valueText;
        if(solidResourceId == R.id.edit_out_A || solidResourceId == R.id.edit_out_B){
            if(outVal == 0) {
                valueText =  getString(R.string.solid);
            } else if(outVal > 0) {
                if (outVal >= 10){
                    valueText = Integer.toString(outVal);
                } else {
                    valueText = "0" + Integer.toString(outVal);
                }
            } else {
                return;
            }
        } else {
            if(outVal >= 0){
                if (outVal >= 10){
                    valueText = Integer.toString(outVal);
                } else {
                    valueText = "0" + Integer.toString(outVal);
                }
            } else {
                if (outVal <= -10){
                    valueText = Integer.toString(outVal);
                } else {
                    valueText = "-0" + Integer.toString(outVal * -1);
                }
            }
        }

        textView.setText(valueText);
    }

    /**
     * Settles all send buttons when isRecent accepts the recipient's last system refresh time, and
     * changes nothing when no recipient is selected.
     */
    private void resetIfOffline() {
        if (BaseActivity.currentRecipient != null
                && isRecent(BaseActivity.currentRecipient.getLastRefreshSystem())) {
            resetSendButtons();
        }
    }

    /**
     * Compares the exact text with the solid string, so letter case counts. A missing view counts
     * as not solid.
     */
    private boolean isSolidText(int id) {
        TextView textView = (TextView) findViewById(id);
        if (textView == null) {
            return false;
        }
        return (textView.getText().toString().equals(getString(R.string.solid)));
    }

    // Returns -26 for view ids that hold no adjustable value
    public int adjustValue(int id, int direction) {
        // Direction 1 steps up and any other value steps down. The input delays stay within
        // 0..999 and the output times within 0..240, as their fields accept, and every step is
        // written to currentRecipient and the store at once.
        switch (id) {
            case R.id.set_a_value:
                if (direction == 1) {
                    // At a bound the value stays the same but is still written and returned. For
                    // example, 999 stepped up returns 999, and applyValue still marks the button
                    // unsent.
                    if (SystemActivity.setAValue < 999) {
                        ++SystemActivity.setAValue;
                    }
                } else {
                    if (SystemActivity.setAValue > 0) {
                        --SystemActivity.setAValue;
                    }
                }
                BaseActivity.currentRecipient.setSystemKeyAValue(
                    SystemActivity.setAValue);
                getRecipientStore().setSystemKeyAValue(
                    BaseActivity.currentRecipient,
                    SystemActivity.setAValue);

                return SystemActivity.setAValue;
            case R.id.set_b_value:
                if (direction == 1) {
                    if (SystemActivity.setBValue < 999) {
                        ++SystemActivity.setBValue;
                    }
                } else {
                    if (SystemActivity.setBValue > 0) {
                        --SystemActivity.setBValue;
                    }
                }
                BaseActivity.currentRecipient.setSystemKeyBValue(SystemActivity.setBValue);
                getRecipientStore().setSystemKeyBValue(
                    BaseActivity.currentRecipient,
                    SystemActivity.setBValue);

                return SystemActivity.setBValue;
            case R.id.edit_out_A:
                if (direction == 1) {
                    if (SystemActivity.outAValue < 240) {
                        ++SystemActivity.outAValue;
                    }
                } else {
                    if (SystemActivity.outAValue > 0) {
                        --SystemActivity.outAValue;
                    }
                }

                // Each step is stored at once, so holding an arrow writes to the store roughly
                // every 250 ms.
                BaseActivity.currentRecipient.setSystemOutA(SystemActivity.outAValue);
                getRecipientStore().setSystemKeyOutA(
                    BaseActivity.currentRecipient,
                    SystemActivity.outAValue);

                return SystemActivity.outAValue;
            case R.id.edit_out_B:
                if (direction == 1) {
                    if (SystemActivity.outBValue < 240) {
                        ++SystemActivity.outBValue;
                    }
                } else {
                    if (SystemActivity.outBValue > 0) {
                        --SystemActivity.outBValue;
                    }
                }

                BaseActivity.currentRecipient.setSystemOutB(SystemActivity.outBValue);
                getRecipientStore().setSystemKeyOutB(
                        BaseActivity.currentRecipient,
                        SystemActivity.outBValue);

                return SystemActivity.outBValue;
            default:
                break;
        }
        return -26;
    }

    /**
     * Redraws the screen from the static state: the device name, fresh touch and click listeners,
     * the field values and the option selections. It needs findViews to have run.
     */
    @Override
    protected void refreshDeviceState() {
        if (getDeviceNameView() != null && BaseActivity.currentRecipient != null) {
            getDeviceNameView().setText(BaseActivity.currentRecipient.getName());
        }
        setupTouchListeners();
        restoreValues();
        refreshIndicators();
    }

    @Override
    protected int getCategoryIcon() {
        return R.drawable.category_ico;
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
    protected int getSystemIcon() {
        return R.drawable.system_ico_red;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_system;
    }

    @Override
    protected int getLayoutContainerId() {
        return R.id.system_layout;
    }

    @Override
    protected String getRefreshType() {
        return "css";
    }

    /**
     * Returns null until findViews has run, which is why refreshDeviceState checks it.
     */
    protected TextView getDeviceNameView() {
        return devicesDropDownText;
    }

    /**
     * The order matters. loadSelectedDevice fills the static values before setupViews shows them,
     * and resetIfOffline needs the buttons that setupViews found.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With no recipients nothing is set up, so none of the view fields are assigned for this
        // instance.
        if (hasNoRecipients()) {
            return;
        }

        // Without the remember setting, the static values keep what an earlier instance or a reply
        // left in them.
        if(getSettingsStore().isRemember()) {
            loadSelectedDevice();
        }

        setupViews();
        applyLocale();
        resetIfOffline();
        markSmsQueueIdle();
    }

    /**
     * The receiver must be unregistered exactly once for each registration in onResume;
     * unregistering a receiver that is not registered throws.
     */
    @Override
    protected void onPause() {
        unregisterReceiver(messageReceiver);
        super.onPause();
    }

    @Override
    protected void onResume(){
        IntentFilter filter = new IntentFilter();

        filter.addAction(confirmAction);
        filter.addAction(refreshAction);
        filter.addAction(refreshPAction);
        // RECEIVER_NOT_EXPORTED keeps broadcasts from other apps away from this receiver. Older
        // versions get the same limit from ContextCompat's signature permission.
        ContextCompat.registerReceiver(this, messageReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);

        super.onResume();
        // The refresh spinner resumes only if a system refresh is marked as running and isStale
        // does not reject its start time. Otherwise the spinner is cleared.
        if (getSettingsStore().isRefreshSystemSpinning() && !isStale(getSettingsStore().getRefreshSystemSpinningFrom())) {
            startRefreshAnimation();
        } else {
            clearRefreshAnimation();
        }
    }

    /**
     * Copies every system setting from the selected recipient into the static fields. With no
     * recipient, the statics are left as they were.
     */
    @Override
    protected void loadSelectedDevice() {
        super.loadSelectedDevice();

        if(BaseActivity.currentRecipient == null) {
            return;
        }

        SystemActivity.setAValue = BaseActivity.currentRecipient.getSystemKeyAValue();
        SystemActivity.setBValue = BaseActivity.currentRecipient.getSystemKeyBValue();
        SystemActivity.outAStatus = BaseActivity.currentRecipient.getSystemKeyAStatic();
        SystemActivity.outBStatus = BaseActivity.currentRecipient.getSystemKeyBStatic();
        SystemActivity.outAValue = BaseActivity.currentRecipient.getSystemOutA();
        SystemActivity.outBValue = BaseActivity.currentRecipient.getSystemOutB();
        SystemActivity.infoOutput = BaseActivity.currentRecipient.getSystemOutInfo();
        SystemActivity.alarmAMode = BaseActivity.currentRecipient.getSystemAlarmA();
        SystemActivity.alarmBMode = BaseActivity.currentRecipient.getSystemAlarmB();
    }

    /**
     * Action names the receiver filters on. They are public and not final, so any code can
     * reassign them before onResume registers the filter.
     */
    public static String confirmAction = "custom.action.SET_CONFRIM_SYSTEM";
    public static String refreshAction = "custom.action.REFRESH_SYSTEM";
    public static String refreshPAction = "custom.action.REFRESHP";

    /**
     * Builds and sends one command from the tapped button's screen state, storing the choice on
     * the recipient and in the store first. The listener is removed right away, so repeat taps do
     * nothing until an edit or arrow step sets a handler again.
     */
    private class ClickHandler implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            setYellowLightStyle(view);
            view.setOnClickListener(null);
            String command = "";
            switch (view.getId()) {
                // The "on" view being light gray sends "sca1" and stores 1, and any other color
                // sends "sca0" and stores 0. This reads the clip view's background as a
                // ColorDrawable.
                case R.id.clip_output_a_color:
                    String clipOutputAText = "sca";
                    if (((ColorDrawable) findViewById(R.id.clip_output_a_on).getBackground()).
                            getColor() == getResources().getColor(R.color.colorLightGray)) {
                        clipOutputAText += "1";
                        BaseActivity.currentRecipient.setSwitchClipOutA(1);
                        getRecipientStore().setMainKeySwitchClipOutA(
                            BaseActivity.currentRecipient,
                            1);
                    } else {
                        clipOutputAText += "0";
                        BaseActivity.currentRecipient.setSwitchClipOutA(0);
                        getRecipientStore().setMainKeySwitchClipOutA(
                            BaseActivity.currentRecipient,
                            0);
                    }
                    command = clipOutputAText;
                    break;
                // Same rule as output A's clip switch, with the prefix "scb".
                case R.id.clip_output_b_color:
                    String clipOutputBText = "scb";
                    if (((ColorDrawable) findViewById(R.id.clip_output_b_on).getBackground()).
                            getColor() == getResources().getColor(R.color.colorLightGray)) {
                        clipOutputBText += "1";
                        BaseActivity.currentRecipient.setSwitchClipOutB(1);
                        getRecipientStore().setMainKeySwitchClipOutB(
                            BaseActivity.currentRecipient,
                            1);
                    } else {
                        clipOutputBText += "0";
                        BaseActivity.currentRecipient.setSwitchClipOutB(0);
                        getRecipientStore().setMainKeySwitchClipOutB(
                            BaseActivity.currentRecipient,
                            0);
                    }

                    command = clipOutputBText;
                    break;
                case R.id.send_edit_out_a:
                    TextView outAText = (TextView)findViewById(R.id.edit_out_A);
                    String valueA = outAText.getText().toString();
                    // A field showing the solid text, or an empty one, is not taken as digits, so
                    // it is sent as "soa00" and stored as value 0 with status 1. A field showing
                    // "45" sends "soa45" and is stored with status 0.
                    valueA = "soa" + (!valueA.isEmpty() && TextUtils.isDigitsOnly(valueA) ? valueA : "00");
                    sendCommand(BaseActivity.currentRecipient.getDeviceNumber(), valueA,
                            BaseActivity.currentRecipient.getPin());

                    // The stored value follows the same digit test as the command: "45" stores 45
                    // with status 0, and the solid text stores 0 with status 1.
                    int outAValue = 0;
                    if (!TextUtils.isEmpty(outAText.getText()) && TextUtils.isDigitsOnly(outAText.getText())) {
                        outAValue = Integer.parseInt(outAText.getText().toString());
                        SystemActivity.outAStatus = 0;
                    } else {
                        SystemActivity.outAStatus = 1;
                    }

                    BaseActivity.currentRecipient.setSystemOutA(outAValue);
                    getRecipientStore().setSystemKeyOutA(BaseActivity.currentRecipient, outAValue);
                    BaseActivity.currentRecipient.setSystemKeyAStatic(SystemActivity.outAStatus);
                    getRecipientStore().setSystemKeyAStatic(BaseActivity.currentRecipient, SystemActivity.outAStatus);
                    // The output and input cases send their own command and return, so the shared
                    // sendCommand at the end does not send a second one.
                    return;
                case R.id.send_edit_out_b:
                    TextView outBText = (TextView)findViewById(R.id.edit_out_B);
                    String valueB = outBText.getText().toString();

                    // Same rule as output A: the solid text or an empty field sends "sob00" with
                    // status 1, while digits are sent as shown with status 0.
                    valueB = "sob" + (!valueB.isEmpty() && TextUtils.isDigitsOnly(valueB) ? valueB : "00");
                    sendCommand(BaseActivity.currentRecipient.getDeviceNumber(), valueB,
                            BaseActivity.currentRecipient.getPin());

                    int outBValue = 0;
                    if (!TextUtils.isEmpty(outBText.getText()) && TextUtils.isDigitsOnly(outBText.getText())) {
                      outBValue = Integer.parseInt(outBText.getText().toString());
                      SystemActivity.outBStatus = 0;
                    } else {
                        SystemActivity.outBStatus = 1;
                    }

                    BaseActivity.currentRecipient.setSystemOutB(outBValue);
                    getRecipientStore().setSystemKeyOutB(BaseActivity.currentRecipient, outBValue);
                    BaseActivity.currentRecipient.setSystemKeyBStatic(SystemActivity.outBStatus);
                    getRecipientStore().setSystemKeyBStatic(BaseActivity.currentRecipient, SystemActivity.outBStatus);
                    return;
                // A light gray on view sends "soi1" and stores 1. Otherwise it sends "soi0" and
                // stores 0.
                case R.id.send_info_out:
                    String infoText = "soi";

                    if (((ColorDrawable) findViewById(R.id.out_info_on).getBackground()).getColor() ==
                            getResources().getColor(R.color.colorLightGray)) {
                        infoText += "1";
                        BaseActivity.currentRecipient.setSystemOutInfo(1);
                        getRecipientStore().setSystemKeyOutInfo(BaseActivity.currentRecipient, 1);
                    } else {
                        infoText += "0";
                        BaseActivity.currentRecipient.setSystemOutInfo(0);
                        getRecipientStore().setSystemKeyOutInfo(BaseActivity.currentRecipient, 0);
                    }
                    command = infoText;
                    break;
                // The views are checked in the order call, sms, off. The first one that is light
                // gray gives 1, 2 or 0. If none is light gray, 3 is sent, the both option.
                case R.id.send_set_alarm_A:
                    String alarmAText = "saa";
                    if (((ColorDrawable) findViewById(R.id.alarm_a_call).getBackground()).
                            getColor() == getResources().getColor(R.color.colorLightGray)) {
                        alarmAText += "1";
                        BaseActivity.currentRecipient.setSystemAlarmA(1);
                        getRecipientStore().setSystemKeyAlarmA(BaseActivity.currentRecipient, 1);
                    } else if (((ColorDrawable) findViewById(R.id.alarm_a_sms).getBackground()).
                            getColor() == getResources().getColor(R.color.colorLightGray)) {
                        alarmAText += "2";
                        BaseActivity.currentRecipient.setSystemAlarmA(2);
                        getRecipientStore().setSystemKeyAlarmA(BaseActivity.currentRecipient, 2);
                    } else if (((ColorDrawable) findViewById(R.id.alarm_a_off).getBackground()).
                            getColor() == getResources().getColor(R.color.colorLightGray)) {
                        alarmAText += "0";
                        BaseActivity.currentRecipient.setSystemAlarmA(0);
                        getRecipientStore().setSystemKeyAlarmA(BaseActivity.currentRecipient, 0);
                    } else {
                        alarmAText += "3";
                        BaseActivity.currentRecipient.setSystemAlarmA(3);
                        getRecipientStore().setSystemKeyAlarmA(BaseActivity.currentRecipient, 3);
                    }

                    command = alarmAText;
                    break;
                case R.id.send_set_alarm_B:
                    String alarmBText = "sab";
                    if (((ColorDrawable) findViewById(R.id.alarm_b_call).getBackground())
                            .getColor() == getResources().getColor(R.color.colorLightGray)) {
                        alarmBText += "1";
                        BaseActivity.currentRecipient.setSystemAlarmB(1);
                        getRecipientStore().setSystemKeyAlarmB(BaseActivity.currentRecipient, 1);
                    } else if (((ColorDrawable) findViewById(R.id.alarm_b_sms).getBackground())
                            .getColor() == getResources().getColor(R.color.colorLightGray)) {
                        alarmBText += "2";
                        BaseActivity.currentRecipient.setSystemAlarmB(2);
                        getRecipientStore().setSystemKeyAlarmB(BaseActivity.currentRecipient, 2);
                    } else if (((ColorDrawable) findViewById(R.id.alarm_b_off).getBackground())
                            .getColor() == getResources().getColor(R.color.colorLightGray)) {
                        alarmBText += "0";
                        BaseActivity.currentRecipient.setSystemAlarmB(0);
                        getRecipientStore().setSystemKeyAlarmB(BaseActivity.currentRecipient, 0);
                    } else {
                        alarmBText += "3";
                        BaseActivity.currentRecipient.setSystemAlarmB(3);
                        getRecipientStore().setSystemKeyAlarmB(BaseActivity.currentRecipient, 3);
                    }

                    command = alarmBText;
                    break;
                case R.id.send_set_input_A:
                    TextView input_a = (TextView)findViewById(R.id.set_a_value);
                    // The field text is sent exactly as shown. It is parsed and stored on the
                    // recipient only when it consists of digits; an empty field has none.
                    String valA = "sia" + input_a.getText().toString();
                    sendCommand(BaseActivity.currentRecipient.getDeviceNumber(), valA,
                            BaseActivity.currentRecipient.getPin());

                    if (!TextUtils.isEmpty(input_a.getText()) && TextUtils.isDigitsOnly(input_a.getText())) {
                        BaseActivity.currentRecipient.setSystemKeyAValue(
                            Integer.parseInt(input_a.getText().toString()));
                        getRecipientStore().setSystemKeyAValue(
                            BaseActivity.currentRecipient,
                            Integer.parseInt(input_a.getText().toString()));
                    }
                    return;
                case R.id.send_set_input_B:
                    TextView input_b = (TextView)findViewById(R.id.set_b_value);
                    String valB = "sib" + input_b.getText().toString();
                    sendCommand(BaseActivity.currentRecipient.getDeviceNumber(), valB,
                            BaseActivity.currentRecipient.getPin());

                    if (!TextUtils.isEmpty(input_b.getText()) && TextUtils.isDigitsOnly(input_b.getText())) {
                        BaseActivity.currentRecipient.setSystemKeyBValue(
                            Integer.parseInt(input_b.getText().toString()));
                        getRecipientStore().setSystemKeyBValue(
                                BaseActivity.currentRecipient,
                                Integer.parseInt(input_b.getText().toString()));
                    }
                    return;
                // The off view gives 0, the heater view gives 1, and anything else gives 2. Only
                // the store is written, not the recipient object.
                case R.id.send_set_termo_mod:
                    String termic = "stm";

                    if (((ColorDrawable) findViewById(R.id.termo_mode_off).getBackground()).
                            getColor() == getResources().getColor(R.color.colorLightGray)) {
                        termic += "0";
                        getRecipientStore().setSystemKeyTermoMode(BaseActivity.currentRecipient, 0);
                    } else if (((ColorDrawable) findViewById(R.id.termo_mode_heater).getBackground()).
                            getColor() == getResources().getColor(R.color.colorLightGray)) {
                        termic += "1";
                        getRecipientStore().setSystemKeyTermoMode(BaseActivity.currentRecipient, 1);
                    } else {
                        termic += "2";
                        getRecipientStore().setSystemKeyTermoMode(BaseActivity.currentRecipient, 2);
                    }

                    command = termic;
                    break;
                // Unknown buttons send nothing, but they have already lost their listener and been
                // restyled above.
                default:
                    return;
            }
            // The shared send for the clip, info, alarm and termo cases, each of which has set
            // command.
            sendCommand(BaseActivity.currentRecipient.getDeviceNumber(), command,
                    BaseActivity.currentRecipient.getPin());
        }
    }

    /**
     * Steps a value while an arrow is held. Touch events start or stop a hold, and a
     * self-reposting runnable calls adjustValue and redraws the field. The button is then marked
     * as needing a send.
     */
    private class RepeatTouchListener implements View.OnTouchListener {
        private int direction;
        private int targetId;
        private ImageButton button;
        private Context context;
        private CustomScrollView scrollView;
        private View.OnClickListener listener;

        /**
         * Only the flag for this listener's direction is ever set, since startHold and stopHold
         * receive the direction fixed in the constructor.
         */
        private boolean holdingUp = false;
        private boolean holdingDown = false;

        /**
         * Created with the listener on the main thread, so the repeat runs there too and may touch
         * views.
         */
        private Handler handler = new Handler();

        private RepeatTouchListener(int direction, int targetId, ImageButton button,
                                    Context context, CustomScrollView scrollView, View.OnClickListener listener) {
            this.direction = direction;
            this.targetId = targetId;
            this.button = button;
            this.context = context;
            this.scrollView = scrollView;
            this.listener = listener;
        }

        /**
         * Only 1 or 0 set a flag. Another value would still schedule a run, but the run would find
         * no flag set and stop at once.
         */
        private void startHold(int direction, int targetId, ImageButton button) {
            if(direction == 1) {
                holdingUp = true;
            } else if(direction == 0) {
                holdingDown = true;
            }

            scheduleRepeat(targetId, button);
        }

        private void stopHold(int direction) {
            if (direction == 1) {
                holdingUp = false;
            } else if(direction == 0) {
                holdingDown = false;
            }
        }

        /**
         * Each run steps the value once and reposts itself after 250 ms while a hold flag is set.
         * Once stopHold clears the flag, the chain ends at its next run. Holding for one second
         * gives the first step at once and roughly four more. A new hold drops the chain of the
         * last one, so a quick second press does not run two chains.
         */
        private void scheduleRepeat(final int targetId, final ImageButton button) {
            handler.removeCallbacksAndMessages(null);
            class RepeatRunnable implements Runnable {
                public void run() {
                    if (holdingUp) {
                        applyValue(1, targetId, button);
                        handler.postDelayed(new RepeatRunnable(), 250);
                    } else if (holdingDown) {
                        applyValue(0, targetId, button);
                        handler.postDelayed(new RepeatRunnable(), 250);
                    }
                }
            }

            handler.post(new RepeatRunnable());
        }

        /**
         * Steps the value through adjustValue and shows it only if it lies within the field's
         * range. adjustValue returns -26 for an unknown id, which this check keeps out of the
         * field.
         */
        private void applyValue(int direction, int targetId, ImageButton imageButton){
            int tempValue = adjustValue(targetId, direction);

            // Outputs accept 0..240 ("solid" for 0), inputs 0..999
            if (targetId != R.id.edit_out_A && targetId != R.id.edit_out_B
                    ? tempValue >= 0 && tempValue <= 999
                    : tempValue >= 0 && tempValue <= 240 || tempValue == 0) {
                setValueText(targetId, tempValue);
            }

            // Marks the value as unsent: the click handler comes back, the send icon shows on a
            // light red background, and StatusButtonHelper shows the button. This happens even
            // when the value was already at a bound.
            if(imageButton != null){
                imageButton.setOnClickListener(listener);
                imageButton.setImageDrawable(context.getResources().getDrawable(R.drawable.send));
                imageButton.setBackgroundColor(context.getResources().getColor(R.color.colorLightRed));
                StatusButtonHelper.showSendButton(imageButton, context);
            }
        }

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            // Returning false while the scroll view scrolls leaves the event to the scroll view,
            // so a swipe over an arrow does not start a hold.
            if(scrollView != null && scrollView.isScrolling()){
                return false;
            }

            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_CANCEL:
                    Log.e("debug", "action_cancel");
                    // Down, up and cancel are all delayed by the same 100 ms, so a stop lands
                    // after the start it ends. Example: down at t and up at t+50 start the hold at
                    // t+100, which steps once at once. The stop at t+150 then clears the flag
                    // before the repeat at t+350, so a tap gives one step.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            stopHold(direction);
                            Log.e("debug", "action_cancel_handled");
                        }
                    }, 100);

                    // Returning true consumes the event, so this view keeps receiving the gesture
                    // through its up or cancel.
                    return true;
                case MotionEvent.ACTION_UP:
                    Log.e("debug", "action_up");
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            stopHold(direction);
                            Log.e("debug", "action_up_handled");
                        }
                    }, 100);
                    return true;
                case MotionEvent.ACTION_DOWN:
                    Log.e("debug", "action_down");
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            startHold(direction, targetId, button);
                            Log.e("debug", "action_down_handled");
                        }
                    }, 100);
                    return true;
                default:
                    break;
            }
            return false;
        }
    }
}
