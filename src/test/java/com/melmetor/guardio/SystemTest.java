/*
 * Drives SystemActivity and SystemAdvancedActivity under Robolectric against a device stored as
 * "Garage" with PIN "1234". Each test changes the screen by clicking options, touching stepper
 * arrows or delivering an incoming SMS. It then checks three things: the SMS text sent (PIN, a
 * command code, then the value), the drawable on the send button, and the row read back through
 * DeviceDatabaseHelper. setUp stores the device before starting the SMS service, and tearDown
 * stops the service after every test. The private helpers turn a press, a send or an option's
 * highlight into a single call.
 */
package com.melmetor.guardio;

import static com.melmetor.guardio.AppTestSupport.app;
import static com.melmetor.guardio.AppTestSupport.image;
import static com.melmetor.guardio.AppTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;

import com.melmetor.guardio.activities.BaseActivity;
import com.melmetor.guardio.activities.SystemActivity;
import com.melmetor.guardio.activities.SystemAdvancedActivity;
import com.melmetor.guardio.helpers.DeviceDatabaseHelper;

import java.time.Duration;

import lib.shared.core.model.Device;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SystemTest {
    /**
     * The same number stores the device and is the sender passed to receiveSms, so replies are
     * matched to this device.
     */
    private static final String NUMBER = "+48111222333";
    private DeviceDatabaseHelper db;
    /**
     * Kept only as the handle for db setters before a screen opens. Assertions go through
     * stored(), which rereads the row.
     */
    private Device device;

    @Before
    public void setUp() {
        AppTestSupport.phone();
        db = new DeviceDatabaseHelper(app());
        // "1234" is the PIN that prefixes every expected message, e.g. "1234sia01".
        device = AppTestSupport.storeDevice("Garage", NUMBER, "1234");
        AppTestSupport.startSmsService();
    }

    @After
    public void tearDown() {
        AppTestSupport.stopSmsService();
    }

    @Test
    public void inputDelayStepsSendsAndIsStored() {
        SystemActivity system = AppTestSupport.open(SystemActivity.class);
        step(system, R.id.set_a_up);
        step(system, R.id.set_a_up);
        step(system, R.id.set_a_down);
        assertEquals("01", text(system, R.id.set_a_value));
        assertEquals(R.drawable.send, image(system, R.id.send_set_input_A));
        // Sending writes the same value to the database, which stores 1 for "01".
        assertEquals("1234sia01", send(system, R.id.send_set_input_A));
        assertEquals(1, stored().getSystemKeyAValue());

        step(system, R.id.set_b_up);
        assertEquals("1234sib01", send(system, R.id.send_set_input_B));
        assertEquals(1, stored().getSystemKeyBValue());

        // an empty field sends the bare command and keeps the stored delay
        ((EditText) system.findViewById(R.id.set_a_value)).setText("");
        assertEquals("1234sia", send(system, R.id.send_set_input_A));
        assertEquals(1, stored().getSystemKeyAValue());
    }

    @Test
    public void outputTimeOrSolidIsSentAndStored() {
        SystemActivity system = AppTestSupport.open(SystemActivity.class);
        ((EditText) system.findViewById(R.id.edit_out_A)).setText("30");
        assertEquals("1234soa30", send(system, R.id.send_edit_out_a));
        assertEquals(30, stored().getSystemOutA());
        assertEquals(0, stored().getSystemKeyAStatic());

        ((EditText) system.findViewById(R.id.edit_out_B)).setText(system.getString(R.string.solid));
        // Choosing solid is encoded as "00" in the message and stored as static flag 1 instead of
        // a time.
        assertEquals("1234sob00", send(system, R.id.send_edit_out_b));
        assertEquals(1, stored().getSystemKeyBStatic());

        // what the user types or clears stays as typed; an empty field goes out as solid
        EditText outA = system.findViewById(R.id.edit_out_A);
        // Focusing first makes the clear act like a user edit. The field then stays empty, yet is
        // still sent as solid "00".
        outA.requestFocus();
        outA.setText("");
        assertEquals("", outA.getText().toString());
        assertEquals("1234soa00", send(system, R.id.send_edit_out_a));
        assertEquals(1, stored().getSystemKeyAStatic());
    }

    @Test
    public void outputTimeStepsStopAtTheFieldsMaximum() {
        // The time is stored before the screen opens so the screen loads 240. One step up leaves
        // both display and database at 240, the stepper's upper bound.
        db.setSystemKeyOutA(device, 240);
        SystemActivity system = AppTestSupport.open(SystemActivity.class);
        step(system, R.id.set_output_a_up);
        assertEquals("240", text(system, R.id.edit_out_A));
        assertEquals(240, stored().getSystemOutA());
    }

    @Test
    public void infoOutputAndAlarmModesAreSentAndStored() {
        SystemActivity system = AppTestSupport.open(SystemActivity.class);
        system.findViewById(R.id.out_info_off).performClick();
        assertEquals("1234soi0", send(system, R.id.send_info_out));
        assertEquals(0, stored().getSystemOutInfo());

        // Alarm choices map to digits: both is 3, sms is 2, off is 0. The in-memory
        // BaseActivity.currentRecipient is updated along with the database.
        system.findViewById(R.id.alarm_a_both).performClick();
        assertEquals("1234saa3", send(system, R.id.send_set_alarm_A));
        assertEquals(3, stored().getSystemAlarmA());
        assertEquals(3, BaseActivity.currentRecipient.getSystemAlarmA());
        system.findViewById(R.id.alarm_a_sms).performClick();
        assertEquals("1234saa2", send(system, R.id.send_set_alarm_A));

        system.findViewById(R.id.alarm_b_off).performClick();
        assertEquals("1234sab0", send(system, R.id.send_set_alarm_B));
        assertEquals(0, stored().getSystemAlarmB());
    }

    @Test
    public void confirmationsTurnTheLightGreenOrRed() {
        SystemActivity system = AppTestSupport.open(SystemActivity.class);
        system.findViewById(R.id.alarm_a_sms).performClick();
        send(system, R.id.send_set_alarm_A);
        // The reply names the same choice that was sent, so the button turns green.
        AppTestSupport.receiveSms(NUMBER, "set alerta sms");
        assertEquals(R.drawable.green_light, image(system, R.id.send_set_alarm_A));

        step(system, R.id.set_b_up);
        send(system, R.id.send_set_input_B);
        // Input B was sent as 01 but the reply reports 7 seconds. That mismatch turns the button
        // red.
        AppTestSupport.receiveSms(NUMBER, "set inputb 7sec");
        assertEquals(R.drawable.red_light, image(system, R.id.send_set_input_B));
    }

    @Test
    public void statusReplyFillsEverySystemField() {
        SystemActivity system = AppTestSupport.open(SystemActivity.class);
        // One status SMS carries a line per setting. "stat" maps to solid (static flag 1), "none"
        // to info off, "alertb sms" to stored 2, and "10s" and "5sec" both fill their delay
        // fields.
        AppTestSupport.receiveSms(NUMBER, "outputa 30sec\noutputb stat\ninfo none\nalerta call\nalertb sms\ninputa 5sec\ninputb 10s");
        assertEquals("30", text(system, R.id.edit_out_A));
        assertEquals(system.getString(R.string.solid), text(system, R.id.edit_out_B));
        assertEquals("05", text(system, R.id.set_a_value));
        assertEquals("10", text(system, R.id.set_b_value));
        assertTrue(chosen(system, R.id.out_info_off));
        assertTrue(chosen(system, R.id.alarm_a_call));
        assertTrue(chosen(system, R.id.alarm_b_sms));
        assertEquals(2, stored().getSystemAlarmB());
        assertEquals(1, stored().getSystemKeyBStatic());
    }

    @Test
    public void thermostatAndAlertChoicesAreSentAndStored() {
        // 12.3 V goes out as tenths with no decimal point, padded to three digits: "123".
        db.setVoltageMax(device, 12.3);
        SystemAdvancedActivity advanced = AppTestSupport.open(SystemAdvancedActivity.class);
        advanced.findViewById(R.id.termo_mode_heater).performClick();
        assertEquals("1234stm1", send(advanced, R.id.send_set_termo_mod));
        assertEquals(1, stored().getTermoMode());

        assertEquals("1234svh123", send(advanced, R.id.send_voltage_max));
        assertEquals(12.3, stored().getVoltageMax(), 0.001);

        // The off, n-c, pulse, max and min options map to the digits 0, 1, 2, 1 and 2 in their
        // commands and stored fields.
        advanced.findViewById(R.id.clip_output_a_of).performClick();
        assertEquals("1234sca0", send(advanced, R.id.clip_output_a_color));
        assertEquals(0, stored().getSwitchClipOutA());
        advanced.findViewById(R.id.clip_output_b_of).performClick();
        assertEquals("1234scb0", send(advanced, R.id.clip_output_b_color));

        advanced.findViewById(R.id.sensor_mode_output_a_nc).performClick();
        assertEquals("1234sima1", send(advanced, R.id.sensor_mode_output_a_color));
        assertEquals(1, stored().getSensorTypeInputA());
        advanced.findViewById(R.id.sensor_mode_output_b_nc).performClick();
        assertEquals("1234simb1", send(advanced, R.id.sensor_mode_output_b_color));

        advanced.findViewById(R.id.alert_mode_pulse).performClick();
        assertEquals("1234sam2", send(advanced, R.id.send_alert_mode));
        assertEquals(2, stored().getAutomationAlarmMode());
        advanced.findViewById(R.id.temp_alert_max).performClick();
        assertEquals("1234sta1", send(advanced, R.id.send_temp_alert));
        assertEquals(1, stored().getTempAlarmMode());
        advanced.findViewById(R.id.voltage_alert_min).performClick();
        assertEquals("1234sva2", send(advanced, R.id.send_voltage_alert));
        assertEquals(2, stored().getVoltageAlarmMode());
    }

    @Test
    public void thermostatLimitsStepWithinEachOther() {
        SystemAdvancedActivity advanced = AppTestSupport.open(SystemAdvancedActivity.class);
        // One step down stores 99 for the maximum. The following steps leave the maximum at 98 and
        // the minimum at 97, so the minimum stays below the maximum as both move.
        step(advanced, R.id.set_term_max_down);
        assertEquals(99, stored().getSystemTempMax());
        step(advanced, R.id.set_term_min_down);
        step(advanced, R.id.set_term_max_down);
        assertEquals(advanced.getString(R.string.celc_deg, "98"), text(advanced, R.id.set_term_max_value));
        assertEquals("1234sth98", send(advanced, R.id.send_term_max));
        assertEquals("1234stl97", send(advanced, R.id.send_term_min));
        assertEquals(97, stored().getSystemTempMin());

        // One step up from the stored voltage maximum gives 0.1 V, sent as "001".
        step(advanced, R.id.set_voltage_max_up);
        assertEquals("1234svh001", send(advanced, R.id.send_voltage_max));
    }

    @Test
    public void aQuickSecondPressStepsAsOneHold() {
        SystemAdvancedActivity advanced = AppTestSupport.open(SystemAdvancedActivity.class);
        // The 50 ms gap between the two presses is short enough that they act together as one
        // longer hold. After the final idle the stored minimum is 96.
        hold(advanced, R.id.set_term_min_down, 150);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        hold(advanced, R.id.set_term_min_down, 150);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(96, stored().getSystemTempMin());
    }

    @Test
    public void voltageStepsStayOnTenthsWithinTheirLimits() {
        db.setVoltageMax(device, 14.7);
        SystemAdvancedActivity advanced = AppTestSupport.open(SystemAdvancedActivity.class);
        // Stepping down from the stored minimum stops at 0.0 V, sent as "000". Ten steps up then
        // land exactly on 1.0 V ("010"), with no drift off the tenths.
        step(advanced, R.id.set_voltage_min_down);
        assertEquals("0.0V", text(advanced, R.id.set_voltage_min_value));
        assertEquals("1234svl000", send(advanced, R.id.send_voltage_min));
        for (int i = 0; i < 10; i++) {
            step(advanced, R.id.set_voltage_min_up);
        }
        assertEquals("1.0V", text(advanced, R.id.set_voltage_min_value));
        assertEquals("1234svl010", send(advanced, R.id.send_voltage_min));

        // 14.7 V plus four steps of 0.1 would be 15.1 V. The display and message stop at 15.0 V
        // ("150"), the upper limit.
        for (int i = 0; i < 4; i++) {
            step(advanced, R.id.set_voltage_max_up);
        }
        assertEquals("15.0V", text(advanced, R.id.set_voltage_max_value));
        assertEquals("1234svh150", send(advanced, R.id.send_voltage_max));
    }

    @Test
    public void advancedConfirmationsTurnTheLightGreenOrRed() {
        SystemAdvancedActivity advanced = AppTestSupport.open(SystemAdvancedActivity.class);
        advanced.findViewById(R.id.termo_mode_heater).performClick();
        send(advanced, R.id.send_set_termo_mod);
        AppTestSupport.receiveSms(NUMBER, "set thermomode heater");
        assertEquals(R.drawable.green_light, image(advanced, R.id.send_set_termo_mod));

        advanced.findViewById(R.id.temp_alert_max).performClick();
        send(advanced, R.id.send_temp_alert);
        // The reply reports min while max was sent, so that button turns red. The n-c reply below
        // matches and turns its button green.
        AppTestSupport.receiveSms(NUMBER, "set tempalert min");
        assertEquals(R.drawable.red_light, image(advanced, R.id.send_temp_alert));

        advanced.findViewById(R.id.sensor_mode_output_a_nc).performClick();
        send(advanced, R.id.sensor_mode_output_a_color);
        AppTestSupport.receiveSms(NUMBER, "set inputa mode n-c");
        assertEquals(R.drawable.green_light, image(advanced, R.id.sensor_mode_output_a_color));
    }

    @Test
    public void statusReplyFillsAndStoresEveryAdvancedField() {
        SystemAdvancedActivity advanced = AppTestSupport.open(SystemAdvancedActivity.class);
        // "tmin -4*C" is parsed to -4. "cooler" is stored as thermostat mode 2, and "alarmmode
        // flash" selects the pulse option, stored as 2.
        AppTestSupport.receiveSms(NUMBER, "thermomode cooler\ntempmax 30\ntmin -4*C\nvoltmax 14.5\nvoltmin 11.0\nclipa off\nclipb on\n"
                + "inputa mode n-c\ninputb mode n-o\nalarmmode flash\ntempalert max\nvoltalert min");
        assertTrue(chosen(advanced, R.id.termo_mode_cooler));
        assertEquals(advanced.getString(R.string.celc_deg, "30"), text(advanced, R.id.set_term_max_value));
        assertEquals(advanced.getString(R.string.celc_deg, "-4"), text(advanced, R.id.set_term_min_value));
        assertEquals("14.5V", text(advanced, R.id.set_voltage_max_value));
        assertTrue(chosen(advanced, R.id.clip_output_a_of));
        assertTrue(chosen(advanced, R.id.sensor_mode_output_a_nc));
        assertTrue(chosen(advanced, R.id.alert_mode_pulse));
        assertTrue(chosen(advanced, R.id.voltage_alert_min));
        // n-c and n-o land on the in-memory recipient as 1 and 0.
        assertEquals(1, BaseActivity.currentRecipient.getSensorTypeInputA());
        assertEquals(0, BaseActivity.currentRecipient.getSensorTypeInputB());

        Device stored = stored();
        assertEquals(2, stored.getTermoMode());
        assertEquals(30, stored.getSystemTempMax());
        assertEquals(-4, stored.getSystemTempMin());
        assertEquals(14.5, stored.getVoltageMax(), 0.001);
        assertEquals(11.0, stored.getVoltageMin(), 0.001);
        assertEquals(1, stored.getSensorTypeInputA());
        assertEquals(2, stored.getAutomationAlarmMode());
        assertEquals(1, stored.getTempAlarmMode());
        assertEquals(2, stored.getVoltageAlarmMode());

        // CLIP A is stored as off (3) and shows as off when the screen opens again
        BaseActivity.currentRecipient = null;
        SystemAdvancedActivity reopened = AppTestSupport.open(SystemAdvancedActivity.class);
        assertTrue(chosen(reopened, R.id.clip_output_a_of));
        assertFalse(chosen(reopened, R.id.clip_output_a_on));
    }

    /**
     * Each call rereads the row by name, so assertions see what the screen wrote, not a cached
     * Device.
     */
    private Device stored() {
        return db.findDeviceByName("Garage");
    }

    /** One short press on a stepper arrow: one step. */
    private static void step(Activity screen, int arrow) {
        // The 500 ms of main-looper idle lets work the arrow posted after release run before the
        // next action, so consecutive steps do not merge.
        hold(screen, arrow, 150);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** Touches a stepper arrow for the given time and lets go. */
    private static void hold(Activity screen, int arrow, long millis) {
        // Both events carry the same timestamps. The hold length comes only from the looper time
        // idled between down and up.
        long now = SystemClock.uptimeMillis();
        screen.findViewById(arrow).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        screen.findViewById(arrow).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    private static String send(Activity screen, int button) {
        // The outbox is cleared first so lastSms reflects only this click. If the click sends
        // nothing, the result is null.
        AppTestSupport.clearSms();
        screen.findViewById(button).performClick();
        AppTestSupport.idle();
        return AppTestSupport.lastSms() == null ? null : AppTestSupport.lastSms().getText();
    }

    private static boolean chosen(Activity screen, int option) {
        // An option counts as chosen when its background color equals colorLightGray. The cast
        // requires the background to be a ColorDrawable, and anything else throws
        // ClassCastException.
        return ((ColorDrawable) screen.findViewById(option).getBackground()).getColor()
                == screen.getResources().getColor(R.color.colorLightGray);
    }
}
