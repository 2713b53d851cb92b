/*
 * Fills a number field from, and stores into, a per-device contact slot: a ClipUser keyed by
 * recipient device and clip id and kept in DeviceDatabaseHelper. showContact shows the stored
 * number without a leading "+". saveContact strips a leading "+" before inserting a new record or
 * updating the existing record's number. Both return early on an empty clip id or a null recipient
 * or helper, and saveContact reports its outcome as a boolean.
 */
package com.melmetor.guardio.helpers;

import android.text.TextUtils;
import android.util.Log;
import android.widget.EditText;

import lib.shared.core.model.ClipUser;
import lib.shared.core.model.Device;

public class ContactDbHelper {
    /**
     * Returns null for an empty id or a null device; the record built here is not stored, which
     * saveContact does through insertClipUser.
     */
    private static ClipUser buildContact(String clipId, String number, Device recipient) {

        if (TextUtils.isEmpty(clipId)) {
            return null;
        }

        if (recipient == null) {
            return null;
        }

        ClipUser contact = new ClipUser();
        contact.setSeqLetter(clipId);
        contact.setNumber(number);
        contact.setDeviceId(recipient.getId());

        return contact;
    }

    public static void showContact(String clipId, Device recipient, EditText numberField, DeviceDatabaseHelper db) {
        if (TextUtils.isEmpty(clipId)) {
            return;
        }

        if (recipient == null) {
            return;
        }

        if (numberField == null) {
            return;
        }

        if (db == null) {
            return;
        }

        // A slot the device has no number for is cleared, so no other device's number stays.
        ClipUser existingUser = db.findClipUser(recipient, clipId);
        String currentNumber = existingUser == null ? null : existingUser.getNumber();
        if (TextUtils.isEmpty(currentNumber)) {
            numberField.setText("");
            return;
        }

        // currentNumber is known to be non-empty here, so the one-character substring is in range;
        // for example, "+4912345" is shown as "4912345".
        if (currentNumber.substring(0, 1).equals("+")) {
            currentNumber = currentNumber.substring(1);
        }

        numberField.setText(currentNumber);
    }

    public static boolean saveContact(String clipId, String number, Device recipient, DeviceDatabaseHelper db) {
        try {
            if (TextUtils.isEmpty(clipId)) {
                return false;
            }

            if (db == null) {
                return false;
            }

            if (recipient == null) {
                return false;
            }

            // Strips one leading "+", so "+ok" also reaches the "ok" check below. An empty or null
            // number makes this line throw, and the catch turns that into false.
            if (number.substring(0, 1).equals("+")) {
                number = number.substring(1);
            }

            // "ok" confirms the number sent before, which stays stored.
            if (number.equals("ok")) {
                return true;
            }

            // An existing slot is updated in place and always counts as success; a new slot
            // succeeds only when the insert returns a row id above -1.
            ClipUser existingUser = db.findClipUser(recipient, clipId);
            if (existingUser == null) {
                ClipUser member = buildContact(clipId, number, recipient);
                long newId = db.insertClipUser(member, recipient);
                if (newId > -1) {
                    return true;
                }
            } else {
                db.updateClipUserNumber(existingUser, number);
                return true;
            }
        } catch (Exception er) {
            Log.e("DbHelper", "Unexpected error occurred...", er);
        }

        return false;
    }
}
