/*
 * Lets the user view and send phone numbers for eight slots, lettered c through j, of the
 * currently selected recipient device, and records numbers that come back confirmed by broadcast.
 * onCreate binds views and attaches listeners through initViews, and refreshDeviceState fills each
 * field from the recipient store under the key "su" plus its letter. A receiver, registered in
 * onResume and unregistered in onPause, sends a single-number confirmation to handleMessage and a
 * multi-line refresh result to handleClipMessages. Both parsers save the number under the slot's
 * key, update the field through base-class helpers and detach that slot's send listener, so one
 * letter ties together a field, a button and a store key.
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

import lib.shared.core.model.Device;
import com.melmetor.guardio.R;
import com.melmetor.guardio.helpers.ContactDbHelper;
import com.melmetor.guardio.helpers.StringHelper;
import com.melmetor.guardio.helpers.listeners.ClipClickListener;
import com.melmetor.guardio.helpers.listeners.ClipTextWatcher;

import java.util.ArrayList;
import java.util.List;

/**
 * Supplies the layout, icons, refresh type and the refreshDeviceState and refreshSettings hooks to
 * BaseAdvancedSettingsActivity, and reads currentRecipient, the stores and the refresh animation
 * helpers from it.
 */
public class SettingsAdvancedFirstPartActivity extends BaseAdvancedSettingsActivity {

    /**
     * Action string matched in the receiver and added to the filter in onResume; a broadcast
     * carrying it must put its text in the "message" extra for handleMessage to act.
     */
    public static String CONFIRM_ACTION = "custom.action.SET_CONFRIM_SETTINGS_ADVANCED_FIRST";

    /**
     * Delivers only while registered, between onResume and onPause. Each branch calls
     * onDataRefreshed before parsing, so it runs even when the message is then dropped as empty or
     * too short.
     */
    BroadcastReceiver messageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent == null) return;

            // Needed because equals is called on the action in both checks below.
            if (intent.getAction() == null) return;

            if (intent.getAction().equals(SettingsAdvancedFirstPartActivity.CONFIRM_ACTION)) {
                SettingsAdvancedFirstPartActivity.this.onDataRefreshed();

                String message = intent.getStringExtra("message");
                SettingsAdvancedFirstPartActivity.this.handleMessage(message);
            }

            if (intent.getAction().equals(BaseAdvancedSettingsActivity.refreshSettingsAction)) {
                SettingsAdvancedFirstPartActivity.this.onDataRefreshed();

                String message = intent.getStringExtra("message");
                SettingsAdvancedFirstPartActivity.this.handleClipMessages(message);
            }
        }
    };

    /**
     * Expects one line with the slot letter at index 8 and the number running from index 10 to the
     * end. A message of exactly 10 characters passes the checks and saves an empty number, and a
     * letter outside c to j matches no case, so nothing is saved and no view changes.
     */
    private void handleMessage(String message) {

        if (TextUtils.isEmpty(message)) return;

        // Ten is the least length for which substring(10) does not throw; substring(8, 9) needs
        // only nine.
        if (message.length() < 10) return;

        // The slot letter sits at index 8, the number starts at index 10.
        String slot = message.substring(8, 9);

        switch (slot) {

            case "c":
                // The contact is saved before the field is updated, so the store already holds the
                // new number. Clearing the listener afterwards leaves the button inert until an
                // edit or refreshDeviceState reattaches one.
                ContactDbHelper.saveContact("suc", message.substring(10), currentRecipient, getRecipientStore());
                checkConfirmedNumber(message, clipNumberC, sendClipNumberC);
                sendClipNumberC.setOnClickListener(null);
                break;

            case "d":
                ContactDbHelper.saveContact("sud", message.substring(10), currentRecipient, getRecipientStore());
                checkConfirmedNumber(message, clipNumberD, sendClipNumberD);
                sendClipNumberD.setOnClickListener(null);
                break;

            case "e":
                ContactDbHelper.saveContact("sue", message.substring(10), currentRecipient, getRecipientStore());
                checkConfirmedNumber(message, clipNumberE, sendClipNumberE);
                sendClipNumberE.setOnClickListener(null);
                break;

            case "f":
                ContactDbHelper.saveContact("suf", message.substring(10), currentRecipient, getRecipientStore());
                checkConfirmedNumber(message, clipNumberF, sendClipNumberF);
                sendClipNumberF.setOnClickListener(null);
                break;

            case "g":
                ContactDbHelper.saveContact("sug", message.substring(10), currentRecipient, getRecipientStore());
                checkConfirmedNumber(message, clipNumberG, sendClipNumberG);
                sendClipNumberG.setOnClickListener(null);
                break;

            case "h":
                ContactDbHelper.saveContact("suh", message.substring(10), currentRecipient, getRecipientStore());
                checkConfirmedNumber(message, clipNumberH, sendClipNumberH);
                sendClipNumberH.setOnClickListener(null);
                break;

            case "i":
                ContactDbHelper.saveContact("sui", message.substring(10), currentRecipient, getRecipientStore());
                checkConfirmedNumber(message, clipNumberI, sendClipNumberI);
                sendClipNumberI.setOnClickListener(null);
                break;

            case "j":
                ContactDbHelper.saveContact("suj", message.substring(10), currentRecipient, getRecipientStore());
                checkConfirmedNumber(message, clipNumberJ, sendClipNumberJ);
                sendClipNumberJ.setOnClickListener(null);
                break;
        }
    }

    /**
     * One field per slot letter, bound by bindClipNumberFields and refilled from the store by
     * refreshDeviceState.
     */
    private EditText clipNumberC;
    private EditText clipNumberD;
    private EditText clipNumberE;
    private EditText clipNumberF;
    private EditText clipNumberG;
    private EditText clipNumberH;
    private EditText clipNumberI;
    private EditText clipNumberJ;

    /**
     * One send button per slot. Its listener is set in setSendClickListeners and cleared once a
     * number for that slot is confirmed by either parser.
     */
    private ImageButton sendClipNumberC;
    private ImageButton sendClipNumberD;
    private ImageButton sendClipNumberE;
    private ImageButton sendClipNumberF;
    private ImageButton sendClipNumberG;
    private ImageButton sendClipNumberH;
    private ImageButton sendClipNumberI;
    private ImageButton sendClipNumberJ;

    /**
     * Must run before any parser or refresh touches these fields, because none of those paths
     * null-checks them; each layout id pairs with exactly one letter.
     */
    private void bindClipNumberFields() {
        clipNumberC = (EditText) findViewById(R.id.clip_user_num_c);
        clipNumberD = (EditText) findViewById(R.id.clip_user_num_d);
        clipNumberE = (EditText) findViewById(R.id.clip_user_num_e);
        clipNumberF = (EditText) findViewById(R.id.clip_user_num_f);
        clipNumberG = (EditText) findViewById(R.id.clip_user_num_g);
        clipNumberH = (EditText) findViewById(R.id.clip_user_num_h);
        clipNumberI = (EditText) findViewById(R.id.clip_user_num_i);
        clipNumberJ = (EditText) findViewById(R.id.clip_user_num_j);
    }

    private void bindSendButtons() {
        sendClipNumberC = (ImageButton) findViewById(R.id.send_clip_user_num_c);
        sendClipNumberD = (ImageButton) findViewById(R.id.send_clip_user_num_d);
        sendClipNumberE = (ImageButton) findViewById(R.id.send_clip_user_num_e);
        sendClipNumberF = (ImageButton) findViewById(R.id.send_clip_user_num_f);
        sendClipNumberG = (ImageButton) findViewById(R.id.send_clip_user_num_g);
        sendClipNumberH = (ImageButton) findViewById(R.id.send_clip_user_num_h);
        sendClipNumberI = (ImageButton) findViewById(R.id.send_clip_user_num_i);
        sendClipNumberJ = (ImageButton) findViewById(R.id.send_clip_user_num_j);
    }

    private Button nextButton;
    private Button prevButton;
    private ImageView devicesDropDown;
    private TextView devicesLabel;

    /**
     * The navigation views are null-checked. The clip send listeners are built in
     * refreshDeviceState, which initViews runs next.
     */
    private void setupClickListeners() {

        if (nextButton != null) nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openActivity(SettingsAdvancedSecondPartActivity.class);
            }
        });

        if (prevButton != null) prevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openActivity(SettingsActivity.class);
            }
        });

        // Rebuilds selectedDevices from the store's current device names on each tap, so the popup
        // lists devices added since the previous tap.
        if (devicesDropDown != null) devicesDropDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                selectedDevices = new ArrayList<>();
                for (Device device : getRecipientStore().getAllDevices())
                    selectedDevices.add(device.getName());

                showDevicePopup(SettingsAdvancedFirstPartActivity.this.selectedDevices);
            }
        });
    }

    /**
     * Each ClipClickListener is built with the value currentRecipient holds at this call. Since
     * refreshDeviceState runs this, the watchers follow whichever recipient was selected when the
     * refresh happened.
     */
    private void addTextWatchers() {
        clipNumberC.addTextChangedListener(new ClipTextWatcher(sendClipNumberC, new ClipClickListener("suc", clipNumberC, this, currentRecipient, getRecipientStore()), this));

        clipNumberD.addTextChangedListener(new ClipTextWatcher(sendClipNumberD, new ClipClickListener("sud", clipNumberD, this, currentRecipient, getRecipientStore()), this));

        clipNumberE.addTextChangedListener(new ClipTextWatcher(sendClipNumberE, new ClipClickListener("sue", clipNumberE, this, currentRecipient, getRecipientStore()), this));

        clipNumberF.addTextChangedListener(new ClipTextWatcher(sendClipNumberF, new ClipClickListener("suf", clipNumberF, this, currentRecipient, getRecipientStore()), this));

        clipNumberG.addTextChangedListener(new ClipTextWatcher(sendClipNumberG, new ClipClickListener("sug", clipNumberG, this, currentRecipient, getRecipientStore()), this));

        clipNumberH.addTextChangedListener(new ClipTextWatcher(sendClipNumberH, new ClipClickListener("suh", clipNumberH, this, currentRecipient, getRecipientStore()), this));

        clipNumberI.addTextChangedListener(new ClipTextWatcher(sendClipNumberI, new ClipClickListener("sui", clipNumberI, this, currentRecipient, getRecipientStore()), this));

        clipNumberJ.addTextChangedListener(new ClipTextWatcher(sendClipNumberJ, new ClipClickListener("suj", clipNumberJ, this, currentRecipient, getRecipientStore()), this));
    }

    /**
     * setOnClickListener replaces any earlier listener, so calling this again rebinds all eight
     * buttons to the current recipient and undoes the null listeners left by the parsers.
     */
    private void setSendClickListeners() {

        sendClipNumberC.setOnClickListener(new ClipClickListener("suc", clipNumberC, this, currentRecipient, getRecipientStore()));

        sendClipNumberD.setOnClickListener(new ClipClickListener("sud", clipNumberD, this, currentRecipient, getRecipientStore()));

        sendClipNumberE.setOnClickListener(new ClipClickListener("sue", clipNumberE, this, currentRecipient, getRecipientStore()));

        sendClipNumberF.setOnClickListener(new ClipClickListener("suf", clipNumberF, this, currentRecipient, getRecipientStore()));

        sendClipNumberG.setOnClickListener(new ClipClickListener("sug", clipNumberG, this, currentRecipient, getRecipientStore()));

        sendClipNumberH.setOnClickListener(new ClipClickListener("suh", clipNumberH, this, currentRecipient, getRecipientStore()));

        sendClipNumberI.setOnClickListener(new ClipClickListener("sui", clipNumberI, this, currentRecipient, getRecipientStore()));

        sendClipNumberJ.setOnClickListener(new ClipClickListener("suj", clipNumberJ, this, currentRecipient, getRecipientStore()));
    }


    /**
     * Runs before a refresh batch is applied, so every slot is reset, including slots the batch
     * does not mention.
     */
    private void clearSendButtons() {
        resetNumberField(clipNumberC, sendClipNumberC);
        resetNumberField(clipNumberD, sendClipNumberD);
        resetNumberField(clipNumberE, sendClipNumberE);
        resetNumberField(clipNumberF, sendClipNumberF);
        resetNumberField(clipNumberG, sendClipNumberG);
        resetNumberField(clipNumberH, sendClipNumberH);
        resetNumberField(clipNumberI, sendClipNumberI);
        resetNumberField(clipNumberJ, sendClipNumberJ);
    }

    /**
     * bindViews must come first: setupClickListeners and refreshDeviceState both use the bound
     * views, and refreshDeviceState does so without null checks.
     */
    private void initViews() {
        bindViews();
        setupClickListeners();
        refreshDeviceState();
    }

    private void bindViews() {
        nextButton = (Button) findViewById(R.id.btn_next);
        prevButton = (Button) findViewById(R.id.btn_prev);
        devicesDropDown = (ImageView) findViewById(R.id.imgDevicesDropDown);
        devicesLabel = (TextView) findViewById(R.id.spinnerDevicesDropDown);

        bindClipNumberFields();
        bindSendButtons();
    }

    /**
     * Takes a newline-separated batch in which each line has the slot letter at index 4 and the
     * number from index 6. The early returns leave from inside the try and skip
     * clearRefreshAnimation, while an exception is logged and still reaches it.
     */
    private void handleClipMessages(String message) {

        try {

            if (TextUtils.isEmpty(message)) return;

            // split drops trailing empty strings, so a message made only of newlines gives an
            // empty array and returns at the next check, before clearSendButtons.
            String[] messages = message.split("\\n");

            if (messages.length == 0) return;

            clearSendButtons();

            for (String item : messages) {

                if (StringHelper.isBlank(item)) continue;

                // Six is the least length for which substring(6) succeeds; a line of exactly six
                // characters saves an empty number, and a letter outside c to j is skipped by the
                // switch.
                if (item.length() < 6) continue;

                // The slot letter sits at index 4, the number starts at index 6.
                String slot = item.substring(4, 5);

                switch (slot) {

                    case "c":
                        ContactDbHelper.saveContact("suc", item.substring(6), currentRecipient, getRecipientStore());
                        applyNumberFromMessage(item, clipNumberC, sendClipNumberC);
                        sendClipNumberC.setOnClickListener(null);
                        break;

                    case "d":
                        ContactDbHelper.saveContact("sud", item.substring(6), currentRecipient, getRecipientStore());
                        applyNumberFromMessage(item, clipNumberD, sendClipNumberD);
                        sendClipNumberD.setOnClickListener(null);
                        break;

                    case "e":
                        ContactDbHelper.saveContact("sue", item.substring(6), currentRecipient, getRecipientStore());
                        applyNumberFromMessage(item, clipNumberE, sendClipNumberE);
                        sendClipNumberE.setOnClickListener(null);
                        break;

                    case "f":
                        ContactDbHelper.saveContact("suf", item.substring(6), currentRecipient, getRecipientStore());
                        applyNumberFromMessage(item, clipNumberF, sendClipNumberF);
                        sendClipNumberF.setOnClickListener(null);
                        break;

                    case "g":
                        ContactDbHelper.saveContact("sug", item.substring(6), currentRecipient, getRecipientStore());
                        applyNumberFromMessage(item, clipNumberG, sendClipNumberG);
                        sendClipNumberG.setOnClickListener(null);
                        break;

                    case "h":
                        ContactDbHelper.saveContact("suh", item.substring(6), currentRecipient, getRecipientStore());
                        applyNumberFromMessage(item, clipNumberH, sendClipNumberH);
                        sendClipNumberH.setOnClickListener(null);
                        break;

                    case "i":
                        ContactDbHelper.saveContact("sui", item.substring(6), currentRecipient, getRecipientStore());
                        applyNumberFromMessage(item, clipNumberI, sendClipNumberI);
                        sendClipNumberI.setOnClickListener(null);
                        break;

                    case "j":
                        ContactDbHelper.saveContact("suj", item.substring(6), currentRecipient, getRecipientStore());
                        applyNumberFromMessage(item, clipNumberJ, sendClipNumberJ);
                        sendClipNumberJ.setOnClickListener(null);
                        break;
                }
            }
        }
        catch (Exception e) {
            // Catches any failure from parsing, the store or the views and logs it under the tag
            // "receive"; lines already applied before the failure stay saved and shown.
            Log.e("receive", Log.getStackTraceString(e));
        }

        // Reached after the loop finishes or after an exception is caught, but not after the early
        // returns above.
        clearRefreshAnimation();
    }

    /**
     * The label is set only when both it and the current recipient exist. The send listeners are
     * built for the current recipient, and all eight fields are then refilled from the recipient
     * store, each under its own key.
     */
    @Override
    protected void refreshDeviceState() {
        setSendClickListeners();
        addTextWatchers();

        if (getDevicesLabel() != null && currentRecipient != null) {
            getDevicesLabel().setText(currentRecipient.getName());
        }

        ContactDbHelper.showContact("suc", currentRecipient, clipNumberC, getRecipientStore());
        ContactDbHelper.showContact("sud", currentRecipient, clipNumberD, getRecipientStore());
        ContactDbHelper.showContact("sue", currentRecipient, clipNumberE, getRecipientStore());
        ContactDbHelper.showContact("suf", currentRecipient, clipNumberF, getRecipientStore());
        ContactDbHelper.showContact("sug", currentRecipient, clipNumberG, getRecipientStore());
        ContactDbHelper.showContact("suh", currentRecipient, clipNumberH, getRecipientStore());
        ContactDbHelper.showContact("sui", currentRecipient, clipNumberI, getRecipientStore());
        ContactDbHelper.showContact("suj", currentRecipient, clipNumberJ, getRecipientStore());
    }

    /**
     * Touches only the eight send buttons; the fields and the recipient store are left as they
     * are.
     */
    @Override
    protected void refreshSettings() {
        setGreenLight(sendClipNumberC);
        setGreenLight(sendClipNumberD);
        setGreenLight(sendClipNumberE);
        setGreenLight(sendClipNumberF);
        setGreenLight(sendClipNumberG);
        setGreenLight(sendClipNumberH);
        setGreenLight(sendClipNumberI);
        setGreenLight(sendClipNumberJ);
    }


    @Override
    protected int getCategoryIcon() {
        return R.drawable.category_ico;
    }

    @Override
    protected int getMainIcon() {
        return R.drawable.main_ico;
    }

    /**
     * Of the four icon getters, only the settings icon returns a red drawable.
     */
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
        return R.layout.activity_settings_advanced_first_part;
    }

    @Override
    protected int getLayoutContainerId() {
        return R.id.settings_advanced_first_part_layout;
    }

    protected TextView getDevicesLabel() {
        return devicesLabel;
    }

    /**
     * Identifies this screen's refresh to the base class.
     */
    @Override
    protected String getRefreshType() {
        return "ccu";
    }

    /**
     * Null until the dropdown is first tapped, then replaced with a fresh list on each tap.
     */
    private List<String> selectedDevices;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With no recipients, onCreate stops before any view is bound, so every view field stays
        // null.
        if (hasNoRecipients()) return;


        if (this.getSettingsStore().isRemember()) {
            // Runs before initViews, so whatever selection it restores is what refreshDeviceState
            // reads from currentRecipient.
            loadSelectedDevice();
        }

        initViews();
        applyLocale();
        refreshIfRecent();
        markSmsQueueIdle();
    }

    @Override
    protected void onPause() {
        // Unregistered before super.onPause to pair with the registration in onResume;
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered.
        unregisterReceiver(messageReceiver);
        super.onPause();
    }

    @Override
    protected void onResume() {

        // Both actions share one receiver, which tells them apart by action string.
        IntentFilter filter = new IntentFilter();
        filter.addAction(SettingsAdvancedFirstPartActivity.CONFIRM_ACTION);
        filter.addAction(refreshSettingsAction);

        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts sent from inside this app. Before
        // API 33 ContextCompat sets the same limit through the app's own signature permission.
        ContextCompat.registerReceiver(this, messageReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);

        super.onResume();

        // The spinner comes back only when the stored spinning flag is set and its start time is
        // not stale by isStale; otherwise any leftover animation is cleared.
        if (getSettingsStore().isRefreshSettingsAdvancedFirstSpinning() && !this.isStale(getSettingsStore().getRefreshSettingsAdvancedFirstSpinningFrom())) {
            startRefreshAnimation();
        } else {
            clearRefreshAnimation();
        }
    }

}
