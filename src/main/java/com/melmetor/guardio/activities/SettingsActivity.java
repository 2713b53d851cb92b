/*
 * Lets the user set the two user numbers (A and B) of the selected device, edit its custom input
 * and output names, switch the app language and open a PDF. onCreate loads the stored language
 * and, if remembering is on, the selected device's numbers, then initViews wires the views and
 * calls refreshDeviceState to fill the fields and attach send listeners. A send tap builds a "sua"
 * or "sub" command, passes it to sendCommand and disarms the button. Broadcasts caught by
 * confirmReceiver, registered only between onResume and onPause, then turn the buttons green or
 * red. Editing a field re-arms its button through SendButtonWatcher.
 */
package com.melmetor.guardio.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.melmetor.guardio.R;
import com.melmetor.guardio.helpers.LabelResolver;
import com.melmetor.guardio.helpers.StatusButtonHelper;
import com.melmetor.guardio.helpers.listeners.SettingsTextWatcher;
import com.melmetor.guardio.helpers.listeners.SettingsClickListener;

import java.util.ArrayList;
import java.util.List;

import lib.shared.core.model.Device;

/**
 * Fills the DeviceBaseActivity hooks (layout, container id, tab icons, refresh type) and adds this
 * screen's own controls.
 */
public class SettingsActivity extends DeviceBaseActivity {
    /**
     * Read from the settings store in onCreate; initViews calls equals on it, so it must be set
     * before initViews runs.
     */
    private String languageCode;
    /**
     * confirmReceiver compares the incoming action against these exact strings, so senders must
     * use the same values.
     */
    public static String ACTION_SET_CONFIRM_SETTINGS = "custom.action.SET_CONFRIM_SETTINGS";
    public static String ACTION_REFRESH_SETTINGS = "custom.action.REFRESH_SETTINGS";
    private final String TAG = SettingsActivity.class.getSimpleName();
    private EditText userNumberAInput;
    private EditText userNumberBInput;
    /**
     * Numbers as stored on the recipient, which may begin with '+'; the plus is removed before
     * they are shown.
     */
    private String phoneNumberA;
    private String phoneNumberB;
    private View settingsLayout;
    private View sendUserNumberAButton, sendUserNumberBButton;

    // Custom name controls
    private EditText inputNameAInput;
    private EditText inputNameBInput;
    private EditText outputNameAInput;
    private EditText outputNameBInput;
    private ImageButton sendInputNameAButton;
    private ImageButton sendInputNameBButton;
    private ImageButton sendOutputNameAButton;
    private ImageButton sendOutputNameBButton;
    ImageView devicesDropDown;
    TextView devicesDropDownLabel;
    /**
     * Rebuilt from the recipient store on each dropdown tap, so devices added since the last tap
     * are listed.
     */
    List<String> deviceNames;

    /**
     * An action matches at most one branch; both branches call onDataRefreshed first, then pass
     * the "message" extra to their handler.
     */
    BroadcastReceiver confirmReceiver = new BroadcastReceiver () {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(null == intent) {
                return;
            }
            if(null == intent.getAction()) {
                return;
            }
            if(intent.getAction().equals(ACTION_SET_CONFIRM_SETTINGS)) {
                onDataRefreshed();
                String message;
                message  = intent.getStringExtra("message");
                handleConfirmation(message);
            }
            if(intent.getAction().equals(ACTION_REFRESH_SETTINGS)) {
                onDataRefreshed();
                String message;
                message  = intent.getStringExtra("message");
                handleSettingsRefresh(message);
            }
        }
    };

    /**
     * Example: a message whose character 8 is 'a' and whose text from index 10 is "+123456"
     * becomes "123456"; if field A holds "123456" the A button goes green, otherwise red.
     */
    private void handleConfirmation(String message) {
        // Character 8 picks the slot ('a' or 'b') and the text from index 10 on is the reported
        // value. Messages shorter than 10 characters carry no value and are dropped here.
        if(message.length() < 10) {
            return;
        }
        ImageButton b;
        if(message.substring(8,9).equals("a")) {
            b = (ImageButton) findViewById(R.id.send_user_num_a);
            String s = message.substring(10);
            // The fields hold numbers without '+', since refreshDeviceState and
            // handleSettingsRefresh both strip it, so it is stripped here too before comparing.
            if(s.startsWith("+")) {
                s = s.substring(1);
            }
            // Either the literal reply "ok" or an echo that matches the field counts as confirmed.
            if ((s.equals("ok"))||(s.equals(userNumberAInput.getText().toString()))) {
                StatusButtonHelper.showGreenLight(b, this);
            } else {
                StatusButtonHelper.showRedLight(b, this);
            }
        }
        else if (message.substring(8,9).equals("b")) {
            b = (ImageButton) findViewById(R.id.send_user_num_b);
            String s = message.substring(10);
            if (s.startsWith("+")) {
                s = s.substring(1);
            }
            if ((s.equals("ok")) || (s.equals(userNumberBInput.getText().toString()))) {
                StatusButtonHelper.showGreenLight(b, this);
            } else {
                StatusButtonHelper.showRedLight(b, this);
            }
        } else {
            // Any other slot character leaves both buttons untouched and keeps their listeners.
            return;
        }
        // Disarms the answered button; SendButtonWatcher reattaches the listener once the field's
        // text changes.
        b.setOnClickListener(null);
    }

    /**
     * The cast means callers must pass an ImageButton, or a ClassCastException is thrown.
     */
    private void setButtonImage(View v, int imageResId) {
        ImageButton b = (ImageButton) v;
        b.setImageResource(imageResId);
    }

    private void initViews() {

        devicesDropDown = findViewById(R.id.imgDevicesDropDown);
        devicesDropDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deviceNames = new ArrayList<String>();
                for (Device device : getRecipientStore().getAllDevices()) {
                    deviceNames.add(device.getName());
                }
                showDevicePopup(deviceNames);
            }
        });
        devicesDropDownLabel = findViewById(R.id.spinnerDevicesDropDown);
        userNumberAInput = findViewById(R.id.edit_user_num_a);
        userNumberBInput = findViewById(R.id.edit_user_num_b);
        settingsLayout = findViewById(getLayoutContainerId());
        sendUserNumberAButton = findViewById(R.id.send_user_num_a);
        sendUserNumberBButton = findViewById(R.id.send_user_num_b);

        View btnFlagEn = findViewById(R.id.fl_en);
        View btnFlagPl = findViewById(R.id.fl_pl);
        View btnFlagEs = findViewById(R.id.fl_es);
        View btnFlagDe = findViewById(R.id.fl_de);
        btnFlagEn.setOnClickListener(new LanguageClickListener("en"));
        btnFlagPl.setOnClickListener(new LanguageClickListener("pl"));
        btnFlagEs.setOnClickListener(new LanguageClickListener("es"));
        btnFlagDe.setOnClickListener(new LanguageClickListener("de"));

        // Only the flag of the current language gets its red drawable; an unrecognised code marks
        // none.
        if (languageCode.equals("en")) {
            setButtonImage(btnFlagEn, R.drawable.fl_eng_red);
        }
        if (languageCode.equals("pl")) {
            setButtonImage(btnFlagPl, R.drawable.fl_pol_red);
        }
        if (languageCode.equals("es")) {
            setButtonImage(btnFlagEs, R.drawable.fl_esp_red);
        }
        if (languageCode.equals("de")) {
            setButtonImage(btnFlagDe, R.drawable.fl_deu_red);
        }
        Button btnNext = findViewById(R.id.btn_next);
        // The layout may lack this button, so a missing one is skipped instead of failing.
        if (btnNext != null) {
            btnNext.setOnClickListener (new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openActivity(SettingsAdvancedFirstPartActivity.class);
                }
            });
        }

        // Runs last because it needs the number fields and the send buttons found above.
        refreshDeviceState();
    }

    // --- Custom name handling methods ---
    private void setupSendListeners() {
        // Each button sends its own field under a fixed key. Because currentRecipient is captured
        // when the listener is built, refreshDeviceState rebuilds these for the newly selected
        // device. A button or field missing from the layout is skipped.
        if (sendInputNameAButton != null && inputNameAInput != null) {
            sendInputNameAButton.setOnClickListener(new SettingsClickListener("INPUT_A_NAME", inputNameAInput, this, getRecipientStore(), currentRecipient));
        }
        if (sendInputNameBButton != null && inputNameBInput != null) {
            sendInputNameBButton.setOnClickListener(new SettingsClickListener("INPUT_B_NAME", inputNameBInput, this, getRecipientStore(), currentRecipient));
        }
        if (sendOutputNameAButton != null && outputNameAInput != null) {
            sendOutputNameAButton.setOnClickListener(new SettingsClickListener("OUTPUT_A_NAME", outputNameAInput, this, getRecipientStore(), currentRecipient));
        }
        if (sendOutputNameBButton != null && outputNameBInput != null) {
            sendOutputNameBButton.setOnClickListener(new SettingsClickListener("OUTPUT_B_NAME", outputNameBInput, this, getRecipientStore(), currentRecipient));
        }
    }

    /**
     * Needs findCustomNameViews to have run first; until then the fields are null and nothing is
     * loaded.
     */
    private void loadCustomNames() {
        if (inputNameAInput != null) {
            inputNameAInput.setText(LabelResolver.getInputAName(getRecipientStore(), this, currentRecipient));
        }
        if (inputNameBInput != null) {
            inputNameBInput.setText(LabelResolver.getInputBName(getRecipientStore(), this, currentRecipient));
        }
        if (outputNameAInput != null) {
            outputNameAInput.setText(LabelResolver.getOutputAName(getRecipientStore(), this, currentRecipient));
        }
        if (outputNameBInput != null) {
            outputNameBInput.setText(LabelResolver.getOutputBName(getRecipientStore(), this, currentRecipient));
        }
    }

    /**
     * Views are looked up first because both later steps skip any control that is still null.
     */
    private void setupCustomNames() {
        findCustomNameViews();
        setupSendListeners();
        addCustomNameWatchers();
    }

    private void findCustomNameViews() {
        inputNameAInput = findViewById(R.id.edit_custom_name_input_a);
        inputNameBInput = findViewById(R.id.edit_custom_name_input_b);
        outputNameAInput = findViewById(R.id.edit_custom_name_output_a);
        outputNameBInput = findViewById(R.id.edit_custom_name_output_b);

        sendInputNameAButton = findViewById(R.id.send_custom_name_input_a);
        sendInputNameBButton = findViewById(R.id.send_custom_name_input_b);
        sendOutputNameAButton = findViewById(R.id.send_custom_name_output_a);
        sendOutputNameBButton = findViewById(R.id.send_custom_name_output_b);

    }

    /**
     * Gives each name field a SettingsTextWatcher with its send button and a new
     * SettingsClickListener for the same key, so an edit can re-arm that button.
     */
    private void addCustomNameWatchers() {
        if (sendInputNameAButton != null && inputNameAInput != null) {
            inputNameAInput.addTextChangedListener(new SettingsTextWatcher(sendInputNameAButton, new SettingsClickListener("INPUT_A_NAME", inputNameAInput, this, getRecipientStore(), currentRecipient), this));
        }
        if (sendInputNameBButton != null && inputNameBInput != null) {
            inputNameBInput.addTextChangedListener(new SettingsTextWatcher(sendInputNameBButton, new SettingsClickListener("INPUT_B_NAME", inputNameBInput, this, getRecipientStore(), currentRecipient), this));
        }
        if (sendOutputNameAButton != null && outputNameAInput != null) {
            outputNameAInput.addTextChangedListener(new SettingsTextWatcher(sendOutputNameAButton, new SettingsClickListener("OUTPUT_A_NAME", outputNameAInput, this, getRecipientStore(), currentRecipient), this));
        }
        if (sendOutputNameBButton != null && outputNameBInput != null) {
            outputNameBInput.addTextChangedListener(new SettingsTextWatcher(sendOutputNameBButton, new SettingsClickListener("OUTPUT_B_NAME", outputNameBInput, this, getRecipientStore(), currentRecipient), this));
        }
    }

    /**
     * Expects one line per user, with the number as the second space-separated token. For example,
     * "x +48111\ny +48222" fills A with "48111" and B with "48222". Any failure, including null
     * data, is caught and logged.
     */
    private void handleSettingsRefresh(String data) {
        ImageButton button;
        // A reply without both numbers fills what it has; the rest of it is only logged.
        try {
            String[] lines = data.split("\n");
            String tempLine = lines[0].split(" ")[1];
            // An empty token makes substring throw; the catch below logs it and leaves the
            // remaining fields unchanged.
            if (tempLine.substring(0,1).equals("+")) {
                tempLine = tempLine.substring(1);
            }
            button = (ImageButton) findViewById(R.id.send_user_num_a);
            userNumberAInput.setText(tempLine);
            phoneNumberA = tempLine;
            // The number now matches what the device reported, so the button is disarmed and shown
            // green.
            button.setOnClickListener(null);
            StatusButtonHelper.showGreenLight(button, this);

            tempLine = lines[1].split(" ")[1];
            if (tempLine.substring(0,1).equals("+")) {
                tempLine = tempLine.substring(1);
            }
            button = (ImageButton) findViewById(R.id.send_user_num_b);
            userNumberBInput.setText(tempLine);
            phoneNumberB = tempLine;
            button.setOnClickListener(null);
            StatusButtonHelper.showGreenLight(button, this);
            // Moves focus to the layout so neither number field keeps it after being filled.
            settingsLayout.requestFocus();
        } catch (Exception e) {
            Log.e(TAG, "Unexpected error occurred...", e);
        }
        // Kept outside the try so the refresh animation stops even when the reply is malformed.
        clearRefreshAnimation();
    }

    protected TextView getDevicesLabel() {
        return devicesDropDownLabel;
    }

    @Override
    protected void refreshDeviceState() {
        if (getDevicesLabel() != null) {
            if (currentRecipient != null) {
                this.getDevicesLabel().setText(currentRecipient.getName());
            }
        }
        // The listener reads the field when tapped, not now, so later edits are what get sent.
        sendUserNumberAButton.setOnClickListener(new NumberClickListener(userNumberAInput));
        sendUserNumberBButton.setOnClickListener(new NumberClickListener(userNumberBInput));
        // phoneNumberA and phoneNumberB are filled by loadSelectedDevice before initViews runs;
        // with no selected device, or no stored number, they are null or empty.
        String tempStr = phoneNumberA;
        if (tempStr != null && tempStr.startsWith("+")) {
            tempStr = tempStr.substring(1);
        }
        // The text is set before this call's watcher is attached, so filling the field does not
        // fire that watcher.
        userNumberAInput.setText(tempStr);
        userNumberAInput.addTextChangedListener(new SendButtonWatcher(sendUserNumberAButton,
                new NumberClickListener(userNumberAInput)));
        tempStr = phoneNumberB;
        if (tempStr != null && tempStr.startsWith("+")) {
            tempStr = tempStr.substring(1);
        }
        userNumberBInput.setText(tempStr);
        userNumberBInput.addTextChangedListener(new SendButtonWatcher(sendUserNumberBButton,
                new NumberClickListener(userNumberBInput)));
        // Custom name controls, built for the device now selected
        setupCustomNames();
        loadCustomNames();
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
        return R.drawable.settings_ico_red;
    }

    @Override
    protected int getSystemIcon() {
        return R.drawable.system_ico;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_settings;
    }

    /**
     * A null ConnectivityManager, no active network or a network that is not connected all count
     * as offline. Offline, only a long toast is shown; otherwise PDFViewer starts with a short
     * toast.
     */
    public void openPdf(){
        ConnectivityManager cm;
        NetworkInfo ni;
        String toastString;
        int toastDuration = Toast.LENGTH_SHORT;
        cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null && (ni = cm.getActiveNetworkInfo()) != null && ni.getState() == NetworkInfo.State.CONNECTED) {
            Intent pdfIntent= new Intent(this, PDFViewer.class);
            startActivity(pdfIntent);
            toastString = this.getResources().getString(R.string.pdf_dowload);
            toastDuration = Toast.LENGTH_SHORT;
        } else {
            toastString = this.getResources().getString(R.string.no_internet);
            toastDuration = Toast.LENGTH_LONG;
        }
        Toast.makeText(this, toastString, toastDuration).show();
    }

    @Override
    protected int getLayoutContainerId() {
        return R.id.settings_layout;
    }

    @Override
    protected String getRefreshType() {
        return "csu";
    }

    /**
     * The field shadows the activity's languageCode; each flag's listener carries its own code.
     */
    private class LanguageClickListener implements View.OnClickListener {
        String languageCode;
        LanguageClickListener(String code) {
            this.languageCode = code;
        }
        @Override
        public void onClick(View v) {
            changeLanguage(this.languageCode);
        }
    }


    /**
     * Saves the choice, applies the locale, then finishes and restarts this screen so its views
     * are created again under the new locale. Any exception is logged and the current screen stays
     * open.
     */
    public final void changeLanguage(String lang) {
        try {
            languageCode = lang;
            getSettingsStore().setLanguage(lang);
            applyLocale();
            Intent restart = new Intent(this, SettingsActivity.class);
            finish();
            startActivity(restart);
        } catch (Exception ex) {
            Log.e(TAG, "Unexpected error occurred...", ex);
        }
    }

    /**
     * Takes a View so it can act as a click handler; the view itself is ignored.
     */
    public void goToPDF(View view){
        openPdf();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);

        // With no recipients it returns before initViews, so no views or listeners are set up.
        if (hasNoRecipients()) {
            return;
        }

        languageCode = getSettingsStore().getLanguage();

        // Only when remembering is on are phoneNumberA and phoneNumberB filled; otherwise they
        // stay null and the fields start empty.
        if (getSettingsStore().isRemember()) {
            this.loadSelectedDevice();
        }

        initViews();
        markSmsQueueIdle();
        settingsLayout.requestFocus();
    }




    @Override
    protected void onPause() {
        // Pairs with the registration in onResume; broadcasts sent while the screen is paused are
        // not received.
        unregisterReceiver(confirmReceiver);
        super.onPause();
    }

    @Override
    protected void onResume() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_SET_CONFIRM_SETTINGS);
        filter.addAction(ACTION_REFRESH_SETTINGS);
        // Not exported: only this app's broadcasts reach the receiver.
        ContextCompat.registerReceiver(this, confirmReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        super.onResume();
        // The spinner comes back only if a refresh is flagged as running and its start time is not
        // stale; otherwise it is cleared.
        if (getSettingsStore().isRefreshSettingsSpinning() && !isStale(getSettingsStore().getRefreshSettingsSpinningFrom())) {
            startRefreshAnimation();
        } else {
            clearRefreshAnimation();
        }
    }

    // Overrides the parent function
    // to refresh also settings-specific entities
    @Override
    protected void loadSelectedDevice() {
        // The parent call runs first so that currentRecipient is the selected device before its
        // numbers are read.
        super.loadSelectedDevice();
        if (currentRecipient != null) {
            phoneNumberA = currentRecipient.getNumberUserA();
            phoneNumberB = currentRecipient.getNumberUserB();
        }
    }

    /**
     * Example: field A holding "48123" is stored as "+48123" and sends the command "sua48123". Any
     * field other than A's is treated as B. An empty field does nothing.
     */
    private class NumberClickListener implements View.OnClickListener {
        private EditText editText;

        NumberClickListener(EditText editText) {
            this.editText = editText;
        }

        @Override
        public void onClick(View v) {
            String s = this.editText.getText().toString();
            if (TextUtils.isEmpty(s)) {
                return;
            }
            if (!s.startsWith("+")) {
                s = "+" + s;
            }
            String command;
            if (editText.getId() == R.id.edit_user_num_a) {
                command = "sua";
                currentRecipient.setTempNumberA(s);
                getRecipientStore().setKeyNumberUserA(currentRecipient, s);
            } else {
                command = "sub";
                currentRecipient.setTempNumberB(s);
                getRecipientStore().setKeyNumberUserB(currentRecipient, s);
            }

            // The number always starts with '+' at this point, so the command carries the digits
            // without it.
            command += s.startsWith("+")  ? s.substring(1) : s;
            sendCommand(currentRecipient.getDeviceNumber(), command, currentRecipient.getPin());

            setYellowLightStyle(v);
            // Disarms the button until the field is edited again, which stops repeat sends of the
            // same number.
            v.setOnClickListener(null);
            settingsLayout.requestFocus();
        }
    }

    /**
     * On any text change it restyles the button and reattaches its listener, re-arming a button
     * that a send or confirmation had cleared.
     */
    private class SendButtonWatcher implements TextWatcher {
        private View button;
        private View.OnClickListener listener;

        SendButtonWatcher(View button, View.OnClickListener listener) {
            this.button = button;
            this.listener = listener;
        }
        @Override
        public void afterTextChanged(Editable s) {
            setSendButtonStyle(button);
            button.setOnClickListener(listener);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    }
}
