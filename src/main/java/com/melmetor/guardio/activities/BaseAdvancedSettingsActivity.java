/*
 * Base for advanced-settings screens that read phone numbers out of incoming SMS text into
 * EditText fields and set status-light buttons green or red. Subclasses supply refreshSettings.
 * refreshIfRecent calls it only when the current recipient's last advanced-settings refresh falls
 * inside the ten-minute isRecent window inherited from DeviceBaseActivity. Confirmation replies
 * carry the number after a 10-character header, and assignment messages after a 6-character one.
 */
package com.melmetor.guardio.activities;

import android.text.TextUtils;
import android.widget.EditText;
import android.widget.ImageButton;

import com.melmetor.guardio.R;
import com.melmetor.guardio.helpers.StatusButtonHelper;

public abstract class BaseAdvancedSettingsActivity extends DeviceBaseActivity {

    public static String refreshSettingsAction = "custom.action.REFRESH_SETTINGS_ADVANCED";

    protected abstract void refreshSettings();

    protected void resetNumberField(EditText phoneToSet, ImageButton statusButton) {

        if (phoneToSet == null) {
            return;
        }
        if (statusButton == null) {
            return;
        }

        phoneToSet.setText(getString(R.string.settings_default_num));
        StatusButtonHelper.showGreenLight(statusButton, this);
    }

    protected void checkConfirmedNumber(String sms, EditText phone, ImageButton statusButton) {

        if (TextUtils.isEmpty(sms)) {
            return;
        }
        // A reply of exactly 10 characters passes this check but leaves an empty remainder, which
        // the next check stops; for a 16-character reply ending in "+12345", the remainder is
        // "+12345".
        if (sms.length() < 10) {
            return;
        }

        if (phone == null) {
            return;
        }

        if (statusButton == null) {
            return;
        }

        // The number follows a 10-character header
        String confirmedPhone = sms.substring(10);
        if (TextUtils.isEmpty(confirmedPhone)) {
            return;
        }

        // Only one leading plus is removed, so "+12345" becomes "12345"; the field text is
        // compared as it stands, so a field holding "+12345" never matches.
        if (confirmedPhone.substring(0, 1).equals("+")) {
            confirmedPhone = confirmedPhone.substring(1);
        }
        // The literal reply "ok" also counts as a confirmation; any other mismatch turns the light
        // red.
        if (confirmedPhone.equals("ok") || confirmedPhone.equals(phone.getText().toString())) {
            StatusButtonHelper.showGreenLight(statusButton, this);
        } else {
            StatusButtonHelper.showRedLight(statusButton, this);

        }

    }

    protected void applyNumberFromMessage(String message, EditText phoneToAssign, ImageButton statusButton) {

        if (TextUtils.isEmpty(message)) {
            return;
        }
        if (message.length() < 6) {
            return;
        }
        if (phoneToAssign == null) {
            return;
        }
        if (statusButton == null) {
            return;
        }

        // The number follows a 6-character header
        String assignedPhone = message.substring(6);
        if (TextUtils.isEmpty(assignedPhone)) {
            return;
        }

        if (assignedPhone.substring(0, 1).equals("+")) {
            assignedPhone = assignedPhone.substring(1);
        }
        // No comparison is made here: the stripped number overwrites the field and the light goes
        // green.
        phoneToAssign.setText(assignedPhone);
        StatusButtonHelper.showGreenLight(statusButton, this);
    }

    protected void setGreenLight(ImageButton button) {
        if (button == null) {
            return;
        }
        button.setImageResource(R.drawable.green_light);
        button.setBackgroundColor(getResources().getColor(R.color.colorTransparent));
        // The light is drawn directly rather than through StatusButtonHelper, and clearing the
        // listener leaves the button inert.
        button.setOnClickListener(null);
    }

    protected void refreshIfRecent() {
        // A missing recipient, or a missing or stale refresh timestamp, skips the refresh.
        if (BaseActivity.currentRecipient != null) {
            if (isRecent(BaseActivity.currentRecipient.getLastRefreshSettingsAdvanced())) {
                refreshSettings();
            }
        }
    }
}
