/*
 * Shows eight contact number slots, lettered s to z, for the current recipient; each slot pairs an
 * EditText with a send ImageButton and is stored under a key made of "su" plus its letter. On
 * create the fields are filled from ContactDbHelper, and each field gets a ClipClickListener with
 * its key on both its button and its text watcher. Device replies arrive as broadcasts in two
 * forms: a multi-line status handled by handleReceivedMessages, or a single confirmation handled
 * by applySlotMessage. Both save the number, update the field and remove that slot's send listener
 * until refreshDeviceState sets them again. The refresh command "ccu" drives the long press
 * handled in BaseActivity.
 */
package com.melmetor.guardio.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.melmetor.guardio.R;
import com.melmetor.guardio.helpers.ContactDbHelper;
import com.melmetor.guardio.helpers.StringHelper;
import com.melmetor.guardio.helpers.listeners.ClipClickListener;
import com.melmetor.guardio.helpers.listeners.ClipTextWatcher;

import lib.shared.core.model.Device;

public class SettingsAdvancedThirdPartActivity extends BaseAdvancedSettingsActivity {

    /**
     * Action the settings receiver filters on; senders of the single-slot confirmation must use
     * this exact string.
     */
    public static String ACTION_CONFIRM_SETTINGS = "custom.action.SET_CONFRIM_SETTINGS_ADVANCED_THIRD";

    private Button prevButton;
    private ImageView devicesDropDown;
    private TextView devicesText;
    private EditText numS;
    private EditText numT;
    private EditText numU;
    private EditText numV;
    private EditText numW;
    private EditText numX;
    private EditText numY;
    private EditText numZ;
    private ImageButton sendS;
    private ImageButton sendT;
    private ImageButton sendU;
    private ImageButton sendV;
    private ImageButton sendW;
    private ImageButton sendX;
    private ImageButton sendY;
    private ImageButton sendZ;
    /**
     * Rebuilt from the database on each dropdown click.
     */
    private java.util.List<String> devicesList;

    @Override
    protected int getMainIcon() {
        return R.drawable.main_ico;
    }

    @Override
    protected int getSystemIcon() {
        return R.drawable.system_ico;
    }

    @Override
    protected int getSettingsIcon() {
        // Returns the red settings icon while the other sections use their plain icons.
        return R.drawable.settings_ico_red;
    }

    @Override
    protected int getCategoryIcon() {
        return R.drawable.category_ico;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_settings_advanced_third_part;
    }

    @Override
    protected int getLayoutContainerId() {
        // BaseActivity swaps this layout's background on orientation change.
        return R.id.settings_advanced_third_part_layout;
    }

    protected TextView getDevicesText() {
        return devicesText;
    }

    @Override
    protected String getRefreshType(){
        // In BaseActivity's long press this marks all three advanced settings parts as refreshing
        // and hides refresh_bar_settings.
        return "ccu";
    }

    /**
     * Registered in onResume and unregistered in onPause; both action checks run independently on
     * each broadcast.
     */
    BroadcastReceiver settingsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent == null) {
                return;
            }

            if (intent.getAction() == null) {
                return;
            }

            if (intent.getAction().equals(ACTION_CONFIRM_SETTINGS)) {
                // Calls the data hook before the slots are updated.
                onDataRefreshed();
                String message = intent.getStringExtra("message");
                applySlotMessage(message);
            }

            if(intent.getAction().equals(refreshSettingsAction)) {
                onDataRefreshed();
                String message = intent.getStringExtra("message");
                handleReceivedMessages(message);
            }

        }
    };

    /**
     * The base onCreate has already set the layout, navigation and locale before this runs.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Without devices this returns before any view is looked up, so the slot fields stay null.
        if (hasNoRecipients()){
            return;
        }

        // Loads the saved device before initViews, whose refreshDeviceState reads
        // currentRecipient.
        if(getSettingsStore().isRemember()){
            loadSelectedDevice();
        }

        initViews();

        applyLocale();

        // Then calls refreshIfRecent and markSmsQueueIdle, in that order, after the views are
        // filled.
        refreshIfRecent();

        markSmsQueueIdle();
    }

    @Override
    protected void onPause() {
        // Removed before the base onPause removes the SMS receivers; it must stay paired with the
        // registration in onResume.
        unregisterReceiver(settingsReceiver);
        super.onPause();
    }

    @Override
    protected void onResume() {

        IntentFilter statusFilter = new IntentFilter();
        statusFilter.addAction(SettingsAdvancedThirdPartActivity.ACTION_CONFIRM_SETTINGS);
        statusFilter.addAction(refreshSettingsAction);
        // Not exported, so only broadcasts from inside this app reach the receiver.
        ContextCompat.registerReceiver(this, settingsReceiver, statusFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

        super.onResume();

        // Keeps spinning only when this part's flag is set and its start time is under 30 seconds
        // old. Example: started 10 seconds ago spins, started 40 seconds ago is cleared.
        if (getSettingsStore().isRefreshSettingsAdvancedThirdSpinning() && !isStale(getSettingsStore().getRefreshSettingsAdvancedThirdSpinningFrom())){
            startRefreshAnimation();
        } else{
            clearRefreshAnimation();
        }
    }

    private void initViews() {
        // Views must be found before listeners are set and before refreshDeviceState writes into
        // the fields.
        findViews();
        setupClickListeners();
        refreshDeviceState();
    }

    private void findViews() {
        prevButton= findViewById(R.id.btn_prev);
        devicesDropDown = findViewById(R.id.imgDevicesDropDown);
        devicesText = findViewById(R.id.spinnerDevicesDropDown);
        findNumberViews();
        findSendViews();
    }

    private void findNumberViews() {
        numS = findViewById(R.id.clip_user_num_s);
        numT = findViewById(R.id.clip_user_num_t);
        numU = findViewById(R.id.clip_user_num_u);
        numV = findViewById(R.id.clip_user_num_v);
        numW = findViewById(R.id.clip_user_num_w);
        numX = findViewById(R.id.clip_user_num_x);
        numY = findViewById(R.id.clip_user_num_y);
        numZ = findViewById(R.id.clip_user_num_z);
    }

    private void findSendViews() {
        sendS = findViewById(R.id.send_clip_user_num_s);
        sendT = findViewById(R.id.send_clip_user_num_t);
        sendU = findViewById(R.id.send_clip_user_num_u);
        sendV = findViewById(R.id.send_clip_user_num_v);
        sendW = findViewById(R.id.send_clip_user_num_w);
        sendX = findViewById(R.id.send_clip_user_num_x);
        sendY = findViewById(R.id.send_clip_user_num_y);
        sendZ = findViewById(R.id.send_clip_user_num_z);
    }

    private void setupClickListeners() {
        // The previous button and device dropdown are optional in the layout, so each is wired
        // only if found.
        if (prevButton != null) {
            prevButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openActivity(SettingsAdvancedSecondPartActivity.class);
                }
            });
        }

        if (devicesDropDown != null) {
            devicesDropDown.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Rebuilt on each click so devices added since the last click are listed, in
                    // the order the store returns them.
                    devicesList = new java.util.ArrayList<>();
                    for (Device device : getRecipientStore().getAllDevices()) {
                        devicesList.add(device.getName());
                    }
                    showDevicePopup(devicesList);
                }
            });
        }
    }

    private void addTextWatchers() {
        // Each watcher gets its own slot's button and a ClipClickListener built for the same slot
        // key and the recipient current at this moment.
        numS.addTextChangedListener(new ClipTextWatcher(sendS, new ClipClickListener("sus", numS, this, currentRecipient, getRecipientStore()), this));
        numT.addTextChangedListener(new ClipTextWatcher(sendT, new ClipClickListener("sut", numT, this, currentRecipient, getRecipientStore()), this));
        numU.addTextChangedListener(new ClipTextWatcher(sendU, new ClipClickListener("suu", numU, this, currentRecipient, getRecipientStore()), this));
        numV.addTextChangedListener(new ClipTextWatcher(sendV, new ClipClickListener("suv", numV, this, currentRecipient, getRecipientStore()), this));
        numW.addTextChangedListener(new ClipTextWatcher(sendW, new ClipClickListener("suw", numW, this, currentRecipient, getRecipientStore()), this));
        numX.addTextChangedListener(new ClipTextWatcher(sendX, new ClipClickListener("sux", numX, this, currentRecipient, getRecipientStore()), this));
        numY.addTextChangedListener(new ClipTextWatcher(sendY, new ClipClickListener("suy", numY, this, currentRecipient, getRecipientStore()), this));
        numZ.addTextChangedListener(new ClipTextWatcher(sendZ, new ClipClickListener("suz", numZ, this, currentRecipient, getRecipientStore()), this));
    }

    private void setSendListeners() {
        // Replaces any listener on the buttons, including the null set after a reply, so this
        // restores sending. Listeners capture currentRecipient now, so they must be rebuilt when
        // it changes.
        sendS.setOnClickListener(new ClipClickListener("sus", numS, this, currentRecipient, getRecipientStore()));
        sendT.setOnClickListener(new ClipClickListener("sut", numT, this, currentRecipient, getRecipientStore()));
        sendU.setOnClickListener(new ClipClickListener("suu", numU, this, currentRecipient, getRecipientStore()));
        sendV.setOnClickListener(new ClipClickListener("suv", numV, this, currentRecipient, getRecipientStore()));
        sendW.setOnClickListener(new ClipClickListener("suw", numW, this, currentRecipient, getRecipientStore()));
        sendX.setOnClickListener(new ClipClickListener("sux", numX, this, currentRecipient, getRecipientStore()));
        sendY.setOnClickListener(new ClipClickListener("suy", numY, this, currentRecipient, getRecipientStore()));
        sendZ.setOnClickListener(new ClipClickListener("suz", numZ, this, currentRecipient, getRecipientStore()));
    }

    // Each status line carries the slot letter at index 4 and the number from index 6.
    private void handleReceivedMessages(String status) {
        try {
            if (TextUtils.isEmpty(status)) {
                return;
            }
            String[] splitStatusByNewLine = status.split("\n");

            // Reachable when the status is only newlines, since split drops trailing empty
            // strings; this and the empty check above return without clearing the animation.
            if (splitStatusByNewLine.length == 0) {
                return;
            }

            // All eight slots are reset before any line is applied, so slots not named in this
            // status stay reset.
            bindSlots();

            for (String str : splitStatusByNewLine) {
                // Lines shorter than 6 characters are skipped; a 6-character line passes and saves
                // an empty number.
                if (StringHelper.isBlank(str) || str.length() < 6) {
                    continue;
                }
                String slot = str.substring(4, 5);

                // A letter outside s to z, or an uppercase one, leaves this at -1, which matches
                // no case, so that line is ignored.
                int number = -1;

                switch (slot){
                    case "s":
                        number = 0;
                        break;
                    case "t":
                        number = 1;
                        break;
                    case "u":
                        number = 2;
                        break;
                    case "v":
                        number = 3;
                        break;
                    case "w":
                        number = 4;
                        break;
                    case "x":
                        number = 5;
                        break;
                    case "y":
                        number = 6;
                        break;
                    case "z":
                        number = 7;
                        break;
                }

                switch (number) {
                    case 0: {

                        // Saves the number, applies it to the field and button, then drops the
                        // button's listener so tapping it sends nothing until setSendListeners
                        // runs again.
                        ContactDbHelper.saveContact("sus", str.substring(6), currentRecipient, getRecipientStore());
                        applyNumberFromMessage(str, numS, sendS);
                        sendS.setOnClickListener(null);
                        break;
                    }
                    case 1: {

                        ContactDbHelper.saveContact("sut", str.substring(6), currentRecipient, getRecipientStore());
                        applyNumberFromMessage(str, numT, sendT);
                        sendT.setOnClickListener(null);
                        break;
                    }
                    case 2: {

                        ContactDbHelper.saveContact("suu", str.substring(6), currentRecipient, getRecipientStore());
                        applyNumberFromMessage(str, numU, sendU);
                        sendU.setOnClickListener(null);
                        break;
                    }
                    case 3: {

                        ContactDbHelper.saveContact("suv", str.substring(6), currentRecipient, getRecipientStore());
                        applyNumberFromMessage(str, numV, sendV);
                        sendV.setOnClickListener(null);
                        break;
                    }
                    case 4: {

                        ContactDbHelper.saveContact("suw", str.substring(6), currentRecipient, getRecipientStore());
                        applyNumberFromMessage(str, numW, sendW);
                        sendW.setOnClickListener(null);
                        break;
                    }
                    case 5: {

                        ContactDbHelper.saveContact("sux", str.substring(6), currentRecipient, getRecipientStore());
                        applyNumberFromMessage(str, numX, sendX);
                        sendX.setOnClickListener(null);
                        break;
                    }
                    case 6: {

                        ContactDbHelper.saveContact("suy", str.substring(6), currentRecipient, getRecipientStore());
                        applyNumberFromMessage(str, numY, sendY);
                        sendY.setOnClickListener(null);
                        break;
                    }
                    case 7: {

                        ContactDbHelper.saveContact("suz", str.substring(6), currentRecipient, getRecipientStore());
                        applyNumberFromMessage(str, numZ, sendZ);
                        sendZ.setOnClickListener(null);
                        break;
                    }
                }
            }
        } catch(Exception e){
            // A failing line stops the rest of the loop, but the error is logged and the animation
            // below is still cleared.
            Log.e("receive",  Log.getStackTraceString(e));
        }

        clearRefreshAnimation();
    }

    /**
     * Passes each slot's field and button pair to resetNumberField, in order s to z.
     */
    private void bindSlots() {
        resetNumberField(numS, sendS);
        resetNumberField(numT, sendT);
        resetNumberField(numU, sendU);
        resetNumberField(numV, sendV);
        resetNumberField(numW, sendW);
        resetNumberField(numX, sendX);
        resetNumberField(numY, sendY);
        resetNumberField(numZ, sendZ);
    }

    @Override
    protected void refreshDeviceState() {
        // The send listeners are built for the current recipient. The device name is shown only
        // when both the view and a recipient exist. The eight fields are filled from storage for
        // the current recipient in either case.
        setSendListeners();
        addTextWatchers();
        // The recipient and the device name view are both checked before the name is shown.
        if (getDevicesText() != null && currentRecipient != null){
            getDevicesText().setText(currentRecipient.getName());
        }
        ContactDbHelper.showContact("sus", currentRecipient, numS, getRecipientStore());
        ContactDbHelper.showContact("sut", currentRecipient, numT, getRecipientStore());
        ContactDbHelper.showContact("suu", currentRecipient, numU, getRecipientStore());
        ContactDbHelper.showContact("suv", currentRecipient, numV, getRecipientStore());
        ContactDbHelper.showContact("suw", currentRecipient, numW, getRecipientStore());
        ContactDbHelper.showContact("sux", currentRecipient, numX, getRecipientStore());
        ContactDbHelper.showContact("suy", currentRecipient, numY, getRecipientStore());
        ContactDbHelper.showContact("suz", currentRecipient, numZ, getRecipientStore());
    }

    // A confirmation carries the slot letter at index 8 and the number from index 10.
    private void applySlotMessage(String message) {
        if (TextUtils.isEmpty(message)){
            return;
        }
        // A 10-character message is the shortest accepted; its number from index 10 is empty.
        if (message.length() < 10){
            return;
        }
        String slot = message.substring(8, 9);

        // An unknown letter changes nothing, and unlike the multi-line status this never resets
        // the other slots.
        switch (slot) {
            case "s":

                ContactDbHelper.saveContact("sus", message.substring(10), currentRecipient, getRecipientStore());
                checkConfirmedNumber(message, numS, sendS);
                sendS.setOnClickListener(null);
                break;
            case "t":

                ContactDbHelper.saveContact("sut", message.substring(10), currentRecipient, getRecipientStore());
                checkConfirmedNumber(message, numT, sendT);
                sendT.setOnClickListener(null);
                break;
            case "u":

                ContactDbHelper.saveContact("suu", message.substring(10), currentRecipient, getRecipientStore());
                checkConfirmedNumber(message, numU, sendU);
                sendU.setOnClickListener(null);
                break;
            case "v":

                ContactDbHelper.saveContact("suv", message.substring(10), currentRecipient, getRecipientStore());
                checkConfirmedNumber(message, numV, sendV);
                sendV.setOnClickListener(null);
                break;
            case "w":

                ContactDbHelper.saveContact("suw", message.substring(10), currentRecipient, getRecipientStore());
                checkConfirmedNumber(message, numW, sendW);
                sendW.setOnClickListener(null);
                break;
            case "x":

                ContactDbHelper.saveContact("sux", message.substring(10), currentRecipient, getRecipientStore());
                checkConfirmedNumber(message, numX, sendX);
                sendX.setOnClickListener(null);
                break;
            case "y":

                ContactDbHelper.saveContact("suy", message.substring(10), currentRecipient, getRecipientStore());
                checkConfirmedNumber(message, numY, sendY);
                sendY.setOnClickListener(null);
                break;
            case "z":

                ContactDbHelper.saveContact("suz", message.substring(10), currentRecipient, getRecipientStore());
                checkConfirmedNumber(message, numZ, sendZ);
                sendZ.setOnClickListener(null);
                break;
        }
    }

    @Override
    protected void refreshSettings() {
        setGreenLight(sendS);
        setGreenLight(sendT);
        setGreenLight(sendU);
        setGreenLight(sendV);
        setGreenLight(sendW);
        setGreenLight(sendX);
        setGreenLight(sendY);
        setGreenLight(sendZ);
    }
}
