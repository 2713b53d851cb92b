/*
 * Shows eight user-number fields, each paired with a send button, and keeps them in step with the
 * stored contacts of the current recipient and with replies that arrive as broadcasts. onCreate
 * binds the views, wires navigation and the send listeners, then fills each field from
 * ContactDbHelper under its slot key. While the screen is in the foreground, a receiver handles
 * two actions: a single confirmed number, or a multi-line refresh reply. Both paths save the
 * number under the slot key, update the field and detach that slot's send listener. Only
 * refreshDeviceState re-attaches the listeners. The recipient, the stores and the refresh
 * animation come from BaseAdvancedSettingsActivity.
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

import java.util.ArrayList;
import java.util.List;

public class SettingsAdvancedSecondPartActivity extends BaseAdvancedSettingsActivity {

    /**
     * The receiver compares actions with equals, so a sender must use exactly this string for the
     * single-number path to run.
     */
    public static String confirmSettingsAction = "custom.action.SET_CONFRIM_SETTINGS_ADVANCED_SECOND";
    private ImageView devicesDropDown;
    private EditText userNumK;
    private EditText userNumL;
    private EditText userNumM;
    private EditText userNumN;
    private EditText userNumO;
    private EditText userNumP;
    private EditText userNumQ;
    private EditText userNumR;
    private ImageButton sendUserNumK;
    private ImageButton sendUserNumL;
    private ImageButton sendUserNumM;
    private ImageButton sendUserNumN;
    private ImageButton sendUserNumO;
    private ImageButton sendUserNumP;
    private ImageButton sendUserNumQ;
    private ImageButton sendUserNumR;
    private Button nextButton;
    private Button prevButton;
    private TextView devicesDropDownLabel;
    /**
     * Rebuilt from scratch on every dropdown tap, so it never keeps names from an earlier tap.
     */
    private List<String> selectedDevices;

    /**
     * The two action checks are separate ifs rather than else-if, but an intent carries one
     * action, so at most one branch runs per broadcast.
     */
    BroadcastReceiver confirmReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A null intent or a null action is ignored, which keeps the equals calls below from
            // throwing.
            if (intent == null)
                return;
            if (intent.getAction() == null)
                return;

            // onDataRefreshed runs before parsing, so it runs even when the message extra is
            // missing or too short to use.
            if (intent.getAction().equals(confirmSettingsAction)) {
                onDataRefreshed();
                String message = intent.getStringExtra("message");
                applyConfirmedNumber(message);
            }

            // A refresh reply may hold many lines, one per slot, so it goes through the
            // line-by-line parser instead of the single-number one.
            if (intent.getAction().equals(refreshSettingsAction)) {
                onDataRefreshed();
                String message = intent.getStringExtra("message");
                applyMessageLines(message);
            }

        }
    };

    /**
     * Uses fixed positions: the character at index 8 picks the slot and everything from index 10
     * on is the number. For example, a 14-character message with "k" at index 8 saves its last
     * four characters under "suk" and updates userNumK. Any other character at index 8 changes
     * nothing.
     */
    private void applyConfirmedNumber(String message) {
        if (TextUtils.isEmpty(message))
            return;

        // At least 10 characters are needed so that substring(8,9) and substring(10) cannot throw.
        // A message of exactly 10 characters saves an empty number.
        if (message.length() < 10)
            return;

        // The character at index 8 selects the user number slot, the number starts at index 10
        switch (message.substring(8,9)) {
            case "k":
                ContactDbHelper.saveContact("suk", message.substring(10), currentRecipient, getRecipientStore());
                checkConfirmedNumber(message, userNumK, sendUserNumK);
                // With the listener removed, tapping this button does nothing until
                // refreshDeviceState calls setSendClickListeners again.
                sendUserNumK.setOnClickListener(null);
                break;
            case "l":
                ContactDbHelper.saveContact("sul", message.substring(10), currentRecipient, getRecipientStore());
                checkConfirmedNumber(message, userNumL, sendUserNumL);
                sendUserNumL.setOnClickListener(null);
                break;
            case "m":
                ContactDbHelper.saveContact("sum", message.substring(10), currentRecipient, getRecipientStore());
                checkConfirmedNumber(message, userNumM, sendUserNumM);
                sendUserNumM.setOnClickListener(null);
                break;
            case "n":
                ContactDbHelper.saveContact("sun", message.substring(10), currentRecipient, getRecipientStore());
                checkConfirmedNumber(message, userNumN, sendUserNumN);
                sendUserNumN.setOnClickListener(null);
                break;
            case "o":
                ContactDbHelper.saveContact("suo", message.substring(10), currentRecipient, getRecipientStore());
                checkConfirmedNumber(message, userNumO, sendUserNumO);
                sendUserNumO.setOnClickListener(null);
                break;
            case "p":
                ContactDbHelper.saveContact("sup", message.substring(10), currentRecipient, getRecipientStore());
                checkConfirmedNumber(message, userNumP, sendUserNumP);
                sendUserNumP.setOnClickListener(null);
                break;
            case "q":
                ContactDbHelper.saveContact("suq", message.substring(10), currentRecipient, getRecipientStore());
                checkConfirmedNumber(message, userNumQ, sendUserNumQ);
                sendUserNumQ.setOnClickListener(null);
                break;
            case "r":
                ContactDbHelper.saveContact("sur", message.substring(10), currentRecipient, getRecipientStore());
                checkConfirmedNumber(message, userNumR, sendUserNumR);
                sendUserNumR.setOnClickListener(null);
                break;
        }
    }

    /**
     * These casts and lookups must run before any method that dereferences the user-number fields.
     * bindNavViews calls this first for that reason.
     */
    private void bindUserNumFields() {
        userNumK = (EditText) findViewById(R.id.clip_user_num_k);
        userNumL = (EditText) findViewById(R.id.clip_user_num_l);
        userNumM = (EditText) findViewById(R.id.clip_user_num_m);
        userNumN = (EditText) findViewById(R.id.clip_user_num_n);
        userNumO = (EditText) findViewById(R.id.clip_user_num_o);
        userNumP = (EditText) findViewById(R.id.clip_user_num_p);
        userNumQ = (EditText) findViewById(R.id.clip_user_num_q);
        userNumR = (EditText) findViewById(R.id.clip_user_num_r);
    }

    /**
     * Each button is later paired with the EditText of the same letter and the same slot key. Keep
     * the letters aligned when adding a slot.
     */
    private void bindSendButtons() {
        sendUserNumK = (ImageButton) findViewById(R.id.send_clip_user_num_k);
        sendUserNumL = (ImageButton) findViewById(R.id.send_clip_user_num_l);
        sendUserNumM = (ImageButton) findViewById(R.id.send_clip_user_num_m);
        sendUserNumN = (ImageButton) findViewById(R.id.send_clip_user_num_n);
        sendUserNumO = (ImageButton) findViewById(R.id.send_clip_user_num_o);
        sendUserNumP = (ImageButton) findViewById(R.id.send_clip_user_num_p);
        sendUserNumQ = (ImageButton) findViewById(R.id.send_clip_user_num_q);
        sendUserNumR = (ImageButton) findViewById(R.id.send_clip_user_num_r);
    }

    /**
     * The navigation views are null-checked because the layout may omit them. The user-number
     * views get no such check anywhere.
     */
    private void setupNavigation2() {
        if (nextButton != null)
            nextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openActivity(SettingsAdvancedThirdPartActivity.class);
                }
            });

        if (prevButton != null)
            prevButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openActivity(SettingsAdvancedFirstPartActivity.class);
                }
            });

        if (devicesDropDown != null)
            devicesDropDown.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Lists every device name in the store, in the order getAllDevices returns
                    // them. The popup gets the full list, not only the current recipient.
                    selectedDevices = new ArrayList<String>();
                    // getRecipientStore is read at tap time, so devices added after the screen
                    // opened still appear.
                    for (Device d : getRecipientStore().getAllDevices()) {
                        selectedDevices.add(d.getName());
                    }
                    showDevicePopup(selectedDevices);
                }
            });
    }

    /**
     * Each watcher gets its own ClipClickListener for the same slot key, field and recipient as
     * the matching send button.
     */
    private void addNumberWatchers() {
        userNumK.addTextChangedListener(new ClipTextWatcher(sendUserNumK, new ClipClickListener("suk", userNumK, this, currentRecipient, getRecipientStore()), this));
        userNumL.addTextChangedListener(new ClipTextWatcher(sendUserNumL, new ClipClickListener("sul", userNumL, this, currentRecipient, getRecipientStore()), this));
        userNumM.addTextChangedListener(new ClipTextWatcher(sendUserNumM, new ClipClickListener("sum", userNumM, this, currentRecipient, getRecipientStore()), this));
        userNumN.addTextChangedListener(new ClipTextWatcher(sendUserNumN, new ClipClickListener("sun", userNumN, this, currentRecipient, getRecipientStore()), this));
        userNumO.addTextChangedListener(new ClipTextWatcher(sendUserNumO, new ClipClickListener("suo", userNumO, this, currentRecipient, getRecipientStore()), this));
        userNumP.addTextChangedListener(new ClipTextWatcher(sendUserNumP, new ClipClickListener("sup", userNumP, this, currentRecipient, getRecipientStore()), this));
        userNumQ.addTextChangedListener(new ClipTextWatcher(sendUserNumQ, new ClipClickListener("suq", userNumQ, this, currentRecipient, getRecipientStore()), this));
        userNumR.addTextChangedListener(new ClipTextWatcher(sendUserNumR, new ClipClickListener("sur", userNumR, this, currentRecipient, getRecipientStore()), this));
    }

    /**
     * Builds a fresh listener per button from the recipient at call time. This is also the only
     * place that restores listeners cleared by the broadcast paths.
     */
    private void setSendClickListeners() {
        sendUserNumK.setOnClickListener(new ClipClickListener("suk", userNumK, this, currentRecipient, getRecipientStore()));
        sendUserNumL.setOnClickListener(new ClipClickListener("sul", userNumL, this, currentRecipient, getRecipientStore()));
        sendUserNumM.setOnClickListener(new ClipClickListener("sum", userNumM, this, currentRecipient, getRecipientStore()));
        sendUserNumN.setOnClickListener(new ClipClickListener("sun", userNumN, this, currentRecipient, getRecipientStore()));
        sendUserNumO.setOnClickListener(new ClipClickListener("suo", userNumO, this, currentRecipient, getRecipientStore()));
        sendUserNumP.setOnClickListener(new ClipClickListener("sup", userNumP, this, currentRecipient, getRecipientStore()));
        sendUserNumQ.setOnClickListener(new ClipClickListener("suq", userNumQ, this, currentRecipient, getRecipientStore()));
        sendUserNumR.setOnClickListener(new ClipClickListener("sur", userNumR, this, currentRecipient, getRecipientStore()));
    }

    /**
     * Runs before a refresh reply is applied, so slots absent from the reply are left in their
     * reset state rather than showing stale confirmation.
     */
    private void resetSendButtonStates() {
        resetNumberField(userNumK, sendUserNumK);
        resetNumberField(userNumL, sendUserNumL);
        resetNumberField(userNumM, sendUserNumM);
        resetNumberField(userNumN, sendUserNumN);
        resetNumberField(userNumO, sendUserNumO);
        resetNumberField(userNumP, sendUserNumP);
        resetNumberField(userNumQ, sendUserNumQ);
        resetNumberField(userNumR, sendUserNumR);
    }

    /**
     * Views are bound first because setupNavigation2 and refreshDeviceState both read the bound
     * fields.
     */
    private void initViews() {
        bindNavViews();
        setupNavigation2();

        refreshDeviceState();
    }

    private void bindNavViews() {
        nextButton = (Button) findViewById(R.id.btn_next);
        prevButton = (Button) findViewById(R.id.btn_prev);
        devicesDropDown = (ImageView) findViewById(R.id.imgDevicesDropDown);
        devicesDropDownLabel = (TextView) findViewById(R.id.spinnerDevicesDropDown);

        bindUserNumFields();
        bindSendButtons();
    }

    /**
     * Splits the reply on newlines and handles each line on its own. In every line, index 4 picks
     * the slot and the number starts at index 6. For example, a 9-character line with "m" at index
     * 4 saves its last three characters under "sum".
     */
    private void applyMessageLines(String message) {
        try {
            if (TextUtils.isEmpty(message))
                return;

            // split drops trailing empty strings, so a message made only of newlines yields an
            // empty array and is caught by the next check.
            String[] messageLines = message.split("\n");

            if (messageLines.length == 0)
                return;

            // Resets all eight slots once, before the loop, and only when the reply has at least
            // one line.
            resetSendButtonStates();

            for (String line : messageLines) {
                if (StringHelper.isBlank(line))
                    continue;

                // Six characters are the minimum for substring(4,5) and substring(6) to be valid.
                // A line of exactly six characters saves an empty number.
                if (line.length() < 6)
                    continue;

                // The character at index 4 selects the user number slot, the number starts at index 6
                switch (line.substring(4,5)) {
                    case "k":
                        ContactDbHelper.saveContact("suk", line.substring(6), currentRecipient, getRecipientStore());
                        applyNumberFromMessage(line, userNumK, sendUserNumK);
                        sendUserNumK.setOnClickListener(null);
                        break;
                    case "l":
                        ContactDbHelper.saveContact("sul", line.substring(6), currentRecipient, getRecipientStore());
                        applyNumberFromMessage(line, userNumL, sendUserNumL);
                        sendUserNumL.setOnClickListener(null);
                        break;
                    case "m":
                        ContactDbHelper.saveContact("sum", line.substring(6), currentRecipient, getRecipientStore());
                        applyNumberFromMessage(line, userNumM, sendUserNumM);
                        sendUserNumM.setOnClickListener(null);
                        break;
                    case "n":
                        ContactDbHelper.saveContact("sun", line.substring(6), currentRecipient, getRecipientStore());
                        applyNumberFromMessage(line, userNumN, sendUserNumN);
                        sendUserNumN.setOnClickListener(null);
                        break;
                    case "o":
                        ContactDbHelper.saveContact("suo", line.substring(6), currentRecipient, getRecipientStore());
                        applyNumberFromMessage(line, userNumO, sendUserNumO);
                        sendUserNumO.setOnClickListener(null);
                        break;
                    case "p":
                        ContactDbHelper.saveContact("sup", line.substring(6), currentRecipient, getRecipientStore());
                        applyNumberFromMessage(line, userNumP, sendUserNumP);
                        sendUserNumP.setOnClickListener(null);
                        break;
                    case "q":
                        ContactDbHelper.saveContact("suq", line.substring(6), currentRecipient, getRecipientStore());
                        applyNumberFromMessage(line, userNumQ, sendUserNumQ);
                        sendUserNumQ.setOnClickListener(null);
                        break;
                    case "r":
                        ContactDbHelper.saveContact("sur", line.substring(6), currentRecipient, getRecipientStore());
                        applyNumberFromMessage(line, userNumR, sendUserNumR);
                        sendUserNumR.setOnClickListener(null);
                        break;
                }
            }
        }  catch (Exception ex) {
            // Any exception, whether from parsing or from saving, stops the loop. Lines handled
            // before the failure stay saved, and later lines are skipped.
            Log.e("receive", Log.getStackTraceString(ex));
        }

        // Reached both after a normal pass and after a caught exception, so a failed line does not
        // leave the refresh animation running.
        clearRefreshAnimation();
    }

    /**
     * Called by initViews and whenever the recipient changes. It re-arms the send listeners and
     * watchers, shows the recipient's name, then loads each slot's stored number into its field.
     */
    @Override
    protected void refreshDeviceState() {
        // The send listeners are built for the current recipient.
        setSendClickListeners();
        addNumberWatchers();
        // The label is skipped when the layout lacks it or no recipient is selected, so the label
        // keeps its previous text.
        if (getDevicesDropDownLabel() != null && currentRecipient != null) {
            getDevicesDropDownLabel().setText(currentRecipient.getName());
        }

        // The keys here must match those used by saveContact and ClipClickListener for the same
        // letter, or a saved number would show in the wrong field.
        ContactDbHelper.showContact("suk", currentRecipient, userNumK, getRecipientStore());
        ContactDbHelper.showContact("sul", currentRecipient, userNumL, getRecipientStore());
        ContactDbHelper.showContact("sum", currentRecipient, userNumM, getRecipientStore());
        ContactDbHelper.showContact("sun", currentRecipient, userNumN, getRecipientStore());
        ContactDbHelper.showContact("suo", currentRecipient, userNumO, getRecipientStore());
        ContactDbHelper.showContact("sup", currentRecipient, userNumP, getRecipientStore());
        ContactDbHelper.showContact("suq", currentRecipient, userNumQ, getRecipientStore());
        ContactDbHelper.showContact("sur", currentRecipient, userNumR, getRecipientStore());
    }

    /**
     * Puts every send button through setGreenLight, the same for all eight slots.
     */
    @Override
    protected void refreshSettings() {
        setGreenLight(sendUserNumK);
        setGreenLight(sendUserNumL);
        setGreenLight(sendUserNumM);
        setGreenLight(sendUserNumN);
        setGreenLight(sendUserNumO);
        setGreenLight(sendUserNumP);
        setGreenLight(sendUserNumQ);
        setGreenLight(sendUserNumR);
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
        return R.layout.activity_settings_advanced_second_part;
    }

    @Override
    protected int getLayoutContainerId() {
        return R.id.settings_advanced_second_part_layout;
    }

    protected TextView getDevicesDropDownLabel() {
        return devicesDropDownLabel;
    }

    @Override
    protected String getRefreshType() {
        return "ccu";
    }

    /**
     * When hasNoRecipients is true, nothing is bound or wired, and the activity shows only what
     * the base class set up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!hasNoRecipients()) {
            if(getSettingsStore().isRemember()) {
                // Runs before initViews, so whatever it loads is in place when refreshDeviceState
                // reads currentRecipient.
                loadSelectedDevice();
            }
            initViews();
            applyLocale();
            // Comes after initViews, so the view fields are already bound by the time any refresh
            // runs.
            refreshIfRecent();
            markSmsQueueIdle();
        }
    }

    @Override
    protected void onPause() {
        // Pairs with the registration in onResume. Broadcasts that arrive while paused are not
        // delivered to this screen.
        unregisterReceiver(confirmReceiver);
        super.onPause();
    }

    @Override
    protected void onResume() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(confirmSettingsAction);
        intentFilter.addAction(refreshSettingsAction);
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app. The receiver is
        // registered before super.onResume so it is active before the spinner state is decided.
        ContextCompat.registerReceiver(this, confirmReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        super.onResume();

        // Shows the spinner only when a refresh is marked as running and its start time is not
        // stale. If the flag is false, the spinner is cleared no matter what the start time is.
        if (!getSettingsStore().isRefreshSettingsAdvancedSecondSpinning() || isStale(getSettingsStore().getRefreshSettingsAdvancedSecondSpinningFrom())) {
            clearRefreshAnimation();
        } else {
            startRefreshAnimation();
        }
    }
}
