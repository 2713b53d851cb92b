/*
 * Drives a Robolectric phone for the tests. phone() sets up permissions, one SIM and shared
 * statics, storeDevice() plants a selected device, and the SMS helpers read the shadow SmsManager
 * of that same SIM. receiveSms() builds real SMS-DELIVER PDUs, so the app's receiver decodes
 * replies as it would on a device. Helpers that post work call idle(), so assertions see the
 * result.
 */
package com.melmetor.guardio;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.telephony.SmsManager;
import android.telephony.SubscriptionManager;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.melmetor.guardio.activities.BaseActivity;
import com.melmetor.guardio.helpers.DeviceDatabaseHelper;
import com.melmetor.guardio.helpers.SettingsStore;
import com.melmetor.guardio.service.SMSService;

import java.io.ByteArrayOutputStream;

import lib.shared.core.config.AppConfig;
import lib.shared.core.model.Device;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowSubscriptionManager;

/** Test helpers: a phone with one SIM, stored devices, sent SMS and device replies. */
public final class AppTestSupport {
    /**
     * Each startSmsService overwrites this without destroying the previous service.
     */
    private static ServiceController<SMSService> smsService;

    private AppTestSupport() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Grants the SMS permissions, gives the phone one active SIM and clears shared state. */
    public static void phone() {
        shadowOf(app()).grantPermissions(Manifest.permission.SEND_SMS, Manifest.permission.RECEIVE_SMS,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.BROADCAST_SMS);
        SubscriptionManager manager = app().getSystemService(SubscriptionManager.class);
        // Subscription id 1 is the one lastSms and clearSms read, so sends and checks meet on the
        // same shadow SmsManager.
        shadowOf(manager).setActiveSubscriptionInfos(
                ShadowSubscriptionManager.SubscriptionInfoBuilder.newBuilder().setId(1).buildSubscriptionInfo());
        // Statics outlive a single test, so the selected recipient and owner number are reset here
        // before each one.
        BaseActivity.currentRecipient = null;
        AppConfig.ownerNumber = "+00000000000";
    }

    /** Stores a device and makes it the selected one, as the devices screen leaves it. */
    public static Device storeDevice(String name, String number, String pin) {
        DeviceDatabaseHelper db = new DeviceDatabaseHelper(app());
        db.insertDevice(name, number, pin);
        SettingsStore settings = new SettingsStore(app());
        // Each call overwrites the username, so after several calls the last stored device is the
        // selected one.
        settings.setUsername(name);
        settings.setRemember(true);
        return db.findDeviceByName(name);
    }

    public static <T extends Activity> T open(Class<T> activity) {
        // setup() runs create, start and resume, so the returned screen is already showing.
        return Robolectric.buildActivity(activity).setup().get();
    }

    /** The drawable resource an ImageView shows. */
    public static int image(Activity screen, int id) {
        return shadowOf(((ImageView) screen.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    public static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    public static void idle() {
        // Runs every task queued on the main looper, so work posted by clicks or broadcasts is
        // done before the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static ShadowSmsManager.TextSmsParams lastSms() {
        // Only the latest send is kept, so a test that sends twice sees just the second.
        return shadowOf(SmsManager.getSmsManagerForSubscriptionId(1)).getLastSentTextMessageParams();
    }

    public static void clearSms() {
        shadowOf(SmsManager.getSmsManagerForSubscriptionId(1)).clearLastSentTextMessageParams();
    }

    /** Starts SMSService the way the Application does. */
    public static void startSmsService() {
        // Takes the start intent the Application already issued, so this must run after app start
        // and before anything else consumes it. startCommand passes flags 0 and start id 1.
        Intent started = shadowOf(app()).getNextStartedService();
        smsService = Robolectric.buildService(SMSService.class, started).create().startCommand(0, 1);
    }

    /** Stops the started SMSService, so its queue leaves the shared local broadcasts. */
    public static void stopSmsService() {
        if (smsService != null) {
            smsService.destroy();
            smsService = null;
        }
    }

    /** Picks the named device in the screen's device picker. */
    @SuppressWarnings("unchecked")
    public static void pick(Activity screen, String name) {
        screen.findViewById(R.id.imgDevicesDropDown).performClick();
        ListView devices = ShadowDialog.getLatestDialog().findViewById(R.id.lvDevices);
        // getPosition gives -1 for a name not in the list, and getView then fails, so the device
        // must be stored first.
        int row = ((ArrayAdapter<String>) devices.getAdapter()).getPosition(name);
        devices.getAdapter().getView(row, null, devices).findViewById(R.id.imgSelectDevice).performClick();
        idle();
    }

    /** Delivers an SMS from the given number as Android does: SMS_RECEIVED with a GSM deliver PDU a part. */
    public static void receiveSms(String from, String... parts) {
        Intent intent = new Intent("android.provider.Telephony.SMS_RECEIVED");
        Object[] pdus = new Object[parts.length];
        for (int i = 0; i < parts.length; i++) {
            pdus[i] = deliverPdu(from, parts[i]);
        }
        intent.putExtra("pdus", pdus);
        intent.putExtra("format", "3gpp");
        app().sendBroadcast(intent);
        idle();
    }

    private static byte[] deliverPdu(String from, String body) {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.write(0x00); // no SMSC
        pdu.write(0x04); // SMS-DELIVER
        String digits = from.startsWith("+") ? from.substring(1) : from;
        // The address length counts digits, not bytes, so "+4812345" gives 7.
        pdu.write(digits.length());
        // The type-of-address byte differs for numbers with and without a leading plus.
        pdu.write(from.startsWith("+") ? 0x91 : 0x81);
        // Digits go two per byte in swapped order, with F filling an odd count. For example,
        // "48123" becomes "48123F" and writes 0x84, 0x21, 0xF3.
        String padded = digits.length() % 2 == 0 ? digits : digits + "F";
        for (int i = 0; i < padded.length(); i += 2) {
            pdu.write(Integer.parseInt("" + padded.charAt(i + 1) + padded.charAt(i), 16));
        }
        pdu.write(0x00); // protocol id
        pdu.write(0x00); // GSM 7-bit
        byte[] stamp = {0x62, 0x21, 0x51, 0x61, 0x00, 0x00, 0x00};
        pdu.write(stamp, 0, stamp.length);
        // The user data length is the character count, because 7-bit bodies count septets.
        pdu.write(body.length());
        int bits = 0;
        int buffer = 0;
        for (char c : body.toCharArray()) {
            // Each character's low seven bits are appended after the pending bits, and whole bytes
            // are flushed. "hi" packs to 0xE8 then 0x34, with the last partial byte written below.
            buffer |= (c & 0x7F) << bits;
            bits += 7;
            while (bits >= 8) {
                pdu.write(buffer & 0xFF);
                buffer >>= 8;
                bits -= 8;
            }
        }
        if (bits > 0) {
            pdu.write(buffer & 0xFF);
        }
        return pdu.toByteArray();
    }
}
