/*
 * Follows commands and replies through the SMS layer. Commands queue while a reply is awaited, and
 * switching to another device drops the queue. Sent and delivery results raise toasts. A
 * multi-line status reply, even one split across two SMS parts, is parsed, stored and shown.
 * Sending must work with two SIMs, without the phone-state permission, and with only user B set.
 * Alarm lines raise a high-importance notification, and SMS from other numbers is ignored. setUp
 * gives the device a user A number so that every command waits for a reply.
 */
package com.melmetor.guardio;

import static com.melmetor.guardio.AppTestSupport.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.telephony.SmsManager;
import android.telephony.SubscriptionManager;
import android.widget.TextView;

import com.melmetor.guardio.activities.MainActivity;
import com.melmetor.guardio.helpers.DeviceDatabaseHelper;
import com.melmetor.guardio.helpers.SettingsStore;

import lib.shared.core.model.Device;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSubscriptionManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SmsPipelineTest {
    private static final String NUMBER = "+48111222333";

    @Before
    public void setUp() {
        AppTestSupport.phone();
        Device device = AppTestSupport.storeDevice("Garage", NUMBER, "1234");
        // user numbers of its own make every command urgent: it waits for the device's reply
        new DeviceDatabaseHelper(app()).setKeyNumberUserA(device, "+48500100200");
        AppTestSupport.startSmsService();
    }

    @After
    public void tearDown() {
        AppTestSupport.stopSmsService();
    }

    @Test
    public void queueSendsTheFirstCommandAndTheNextOnTheDevicesReply() {
        MainActivity main = AppTestSupport.open(MainActivity.class);
        main.findViewById(R.id.out_a_on).performLongClick();
        AppTestSupport.idle();
        assertEquals(NUMBER, AppTestSupport.lastSms().getDestinationAddress());
        assertEquals("1234coa1", AppTestSupport.lastSms().getText());

        // Clearing first means the null check below can only see a send made after this point.
        AppTestSupport.clearSms();
        main.findViewById(R.id.out_b_on).performLongClick();
        AppTestSupport.idle();
        // The output B command is held because the device has not yet replied to the first
        // command.
        assertNull(AppTestSupport.lastSms());

        // The device's reply releases the queue, and the held command goes out.
        AppTestSupport.receiveSms(NUMBER, "outputa on");
        assertEquals("1234cob1", AppTestSupport.lastSms().getText());
    }

    @Test
    public void switchingDeviceClearsTheQueueAndOpeningAScreenMarksItIdle() {
        Device barn = AppTestSupport.storeDevice("Barn", "+48999888777", "4321");
        new DeviceDatabaseHelper(app()).setKeyNumberUserA(barn, "+48500100200");
        new SettingsStore(app()).setUsername("Garage");
        MainActivity main = AppTestSupport.open(MainActivity.class);
        main.findViewById(R.id.out_a_on).performLongClick();
        main.findViewById(R.id.out_b_on).performLongClick();
        AppTestSupport.idle();

        // picking the same device again keeps the queue
        AppTestSupport.pick(main, "Garage");
        // Garage's reply still releases the command queued before it was picked again.
        AppTestSupport.receiveSms(NUMBER, "outputa on");
        assertEquals("1234cob1", AppTestSupport.lastSms().getText());

        // This command waits behind the unanswered cob1. Once Barn is picked, a reply must no
        // longer send it.
        main.findViewById(R.id.input_b_off).performLongClick();
        AppTestSupport.idle();
        AppTestSupport.clearSms();
        AppTestSupport.pick(main, "Barn");
        AppTestSupport.receiveSms("+48999888777", "outputa on");
        assertNull(AppTestSupport.lastSms());

        // After the switch, commands go to Barn's number and start with its code "4321".
        main.findViewById(R.id.out_a_on).performLongClick();
        AppTestSupport.idle();
        assertEquals("+48999888777", AppTestSupport.lastSms().getDestinationAddress());
        assertEquals("4321coa1", AppTestSupport.lastSms().getText());
        AppTestSupport.clearSms();
        // Opening MainActivity again marks the queue idle, so the next command goes out without
        // waiting for a reply to coa1.
        AppTestSupport.open(MainActivity.class);
        AppTestSupport.idle();
        main.findViewById(R.id.input_a_off).performLongClick();
        AppTestSupport.idle();
        assertEquals("4321cia0", AppTestSupport.lastSms().getText());
    }

    @Test
    public void sentAndDeliveredResultsShowToasts() throws Exception {
        MainActivity main = AppTestSupport.open(MainActivity.class);
        main.findViewById(R.id.out_a_on).performLongClick();
        AppTestSupport.idle();
        // getSavedIntent returns the intent behind the sent PendingIntent. Broadcasting it with a
        // result code plays the radio's report back to the app.
        Intent sent = shadowOf(AppTestSupport.lastSms().getSentIntent()).getSavedIntent();
        app().sendOrderedBroadcast(sent, null, null, null, Activity.RESULT_OK, null, null);
        AppTestSupport.idle();
        assertEquals(app().getString(R.string.sms_send_info), ShadowToast.getTextOfLatestToast());
        Intent delivered = shadowOf(AppTestSupport.lastSms().getDeliveryIntent()).getSavedIntent();
        // RESULT_CANCELED on the delivery intent must be reported as a failed delivery.
        app().sendOrderedBroadcast(delivered, null, null, null, Activity.RESULT_CANCELED, null, null);
        AppTestSupport.idle();
        assertEquals(app().getString(R.string.sms_send_delivery_failed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void statusReplyIsParsedStoredAndShown() {
        MainActivity main = AppTestSupport.open(MainActivity.class);
        // The voltage "12,5V" uses a comma. It is read as 12.5 and shown as "12.5V".
        AppTestSupport.receiveSms(NUMBER, "outputa on\noutputb off\ninputa open\nvoltage 12,5V\ntemperature 21.5*C\nheater on\ncooler off\nsignal: 4");

        assertEquals("12.5V", ((TextView) main.findViewById(R.id.volt_val)).getText().toString());
        assertEquals(main.getString(R.string.celc_deg, "21.5"), ((TextView) main.findViewById(R.id.temp_val)).getText().toString());
        assertEquals(R.drawable.green_light, shadowOf(((android.widget.ImageView) main.findViewById(R.id.A_switch_l)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.red_light, shadowOf(((android.widget.ImageView) main.findViewById(R.id.B_switch_l)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.signal_4, shadowOf(((android.widget.ImageView) main.findViewById(R.id.gsmSignal)).getDrawable()).getCreatedFromResId());

        Device stored = new DeviceDatabaseHelper(app()).findDeviceByName("Garage");
        assertEquals(1, stored.getSwitchOutA());
        assertEquals(3, stored.getSwitchOutB());
        assertEquals(4, stored.getGsmSignal());
        // Storing a status reply also stamps its refresh time.
        assertTrue(stored.getLastRefreshMain() != null);
        assertEquals(12.5, com.melmetor.guardio.activities.BaseActivity.currentRecipient.getVoltage(), 0.001);
        // a long reply comes in two parts, split inside a line, and is read as one text
        AppTestSupport.receiveSms(NUMBER, "outputa off\noutputb on\nvolt", "age 13,5V\ntemperature 20.5*C");
        assertEquals("13.5V", ((TextView) main.findViewById(R.id.volt_val)).getText().toString());
        assertEquals(1, new DeviceDatabaseHelper(app()).findDeviceByName("Garage").getSwitchOutB());
        // the reply goes to this app's screens only
        for (Intent reply : shadowOf(app()).getBroadcastIntents()) {
            // Only the broadcasts carrying the "message" extra are checked here.
            if (reply.hasExtra("message")) {
                assertEquals(app().getPackageName(), reply.getPackage());
            }
        }
    }

    @Test
    public void aCommandGoesOutOnceOnATwoSimPhone() {
        // Two active subscriptions are set up, and the command must still go out once, not once
        // per SIM.
        shadowOf(app().getSystemService(SubscriptionManager.class)).setActiveSubscriptionInfos(
                ShadowSubscriptionManager.SubscriptionInfoBuilder.newBuilder().setId(1).buildSubscriptionInfo(),
                ShadowSubscriptionManager.SubscriptionInfoBuilder.newBuilder().setId(2).buildSubscriptionInfo());
        AppTestSupport.open(MainActivity.class).findViewById(R.id.out_a_on).performLongClick();
        AppTestSupport.idle();
        assertEquals("1234coa1", AppTestSupport.lastSms().getText());
        // The manager for subscription 2 must have sent nothing.
        assertNull(shadowOf(SmsManager.getSmsManagerForSubscriptionId(2)).getLastSentTextMessageParams());
    }

    @Test
    public void withoutPhoneStateTheDefaultManagerSends() {
        // Without READ_PHONE_STATE the command must go out through the default SmsManager.
        shadowOf(app()).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        AppTestSupport.open(MainActivity.class).findViewById(R.id.out_a_on).performLongClick();
        AppTestSupport.idle();
        assertEquals("1234coa1", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText());
    }

    @Test
    public void aDeviceWithOnlyItsSecondUserNumberStillSends() {
        DeviceDatabaseHelper db = new DeviceDatabaseHelper(app());
        Device garage = db.findDeviceByName("Garage");
        // User A is null and only user B is set, yet the command must still go out.
        db.setKeyNumberUserA(garage, null);
        db.setKeyNumberUserB(garage, "+48500100300");
        AppTestSupport.open(MainActivity.class).findViewById(R.id.out_a_on).performLongClick();
        AppTestSupport.idle();
        assertEquals("1234coa1", AppTestSupport.lastSms().getText());
    }

    @Test
    public void alarmLineRaisesANotificationOnItsChannel() {
        AppTestSupport.open(MainActivity.class);
        AppTestSupport.receiveSms(NUMBER, "Inputa alarm!");
        NotificationManager manager = app().getSystemService(NotificationManager.class);
        // The alarm is posted with id 1, and its text is the alarm line exactly as received.
        Notification alarm = shadowOf(manager).getNotification(1);
        assertEquals("Inputa alarm!", shadowOf(alarm).getContentText().toString());
        // an alarm sounds, vibrates and pops up
        assertEquals(NotificationManager.IMPORTANCE_HIGH, manager.getNotificationChannel(alarm.getChannelId()).getImportance());
    }

    @Test
    public void smsFromOtherNumbersIsIgnored() {
        MainActivity main = AppTestSupport.open(MainActivity.class);
        main.findViewById(R.id.out_a_on).performLongClick();
        main.findViewById(R.id.out_b_on).performLongClick();
        AppTestSupport.idle();
        AppTestSupport.clearSms();
        // An SMS from an unknown number must not release the queued command, and the voltage stays
        // at 0.0.
        AppTestSupport.receiveSms("+48999000111", "voltage 14.0V\noutputa off");
        assertNull(AppTestSupport.lastSms());
        assertEquals(0.0, com.melmetor.guardio.activities.BaseActivity.currentRecipient.getVoltage(), 0.001);
    }
}
