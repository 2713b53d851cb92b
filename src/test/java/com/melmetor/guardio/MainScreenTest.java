/*
 * Exercises MainActivity against a single stored device named "Garage". Long presses on the switch
 * and input buttons must send a command SMS to the device number, prefixed with the code given to
 * storeDevice, and must update the status lights and the stored state. Replies received while the
 * SMS service runs must update both the database and the open screen. setUp stores the device and
 * starts the service, and tearDown stops it, so every test gets a fresh service. The stored states
 * asserted here are 1 after an "on" and 3 after an "off".
 */
package com.melmetor.guardio;

import static com.melmetor.guardio.AppTestSupport.app;
import static com.melmetor.guardio.AppTestSupport.image;
import static com.melmetor.guardio.AppTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.melmetor.guardio.activities.BaseActivity;
import com.melmetor.guardio.activities.MainActivity;
import com.melmetor.guardio.helpers.DeviceDatabaseHelper;

import java.time.Duration;

import lib.shared.core.model.Device;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * The device's number: outgoing commands must be addressed to it, and the replies in these
     * tests come from it.
     */
    private static final String NUMBER = "+48111222333";
    private DeviceDatabaseHelper db;
    private Device device;

    @Before
    public void setUp() {
        AppTestSupport.phone();
        // A separate helper on the application context reads back what the screens and the service
        // stored.
        db = new DeviceDatabaseHelper(app());
        device = AppTestSupport.storeDevice("Garage", NUMBER, "1234");
        // The service is started here and stopped in tearDown, so it never outlives a single test.
        AppTestSupport.startSmsService();
    }

    @After
    public void tearDown() {
        AppTestSupport.stopSmsService();
    }

    @Test
    public void showsTheStoredStateOnOpening() {
        AppTestSupport.open(MainActivity.class);
        // The first open selects the device. This status reply then stores "heater on" as heating
        // 1 and "cooler off" as cooling 3, as the next two assertions check.
        AppTestSupport.receiveSms(NUMBER, "outputa on\noutputb off\ninputa off\ninputb closed\nheater on\ncooler off\nsignal: 3");
        assertEquals(1, db.findDeviceByName("Garage").getHeating());
        assertEquals(3, db.findDeviceByName("Garage").getCooling());
        db.updateSetting("OUTPUT_A_NAME", "Gate", device.getId());
        // Clearing currentRecipient makes the next open load the device again, so the screen has
        // to show the stored state, including the renamed output A.
        BaseActivity.currentRecipient = null;

        MainActivity main = AppTestSupport.open(MainActivity.class);
        // Output A on shows green and output B off shows red. Input A "off" and input B "closed"
        // both show red.
        assertEquals(R.drawable.green_light, image(main, R.id.A_switch_l));
        assertEquals(R.drawable.red_light, image(main, R.id.B_switch_l));
        assertEquals(R.drawable.red_light, image(main, R.id.A_input_l));
        assertEquals(R.drawable.red_light, image(main, R.id.B_input_l));
        assertEquals(R.drawable.green_light, image(main, R.id.heat_l));
        assertEquals(R.drawable.signal_3, image(main, R.id.gsmSignal));
        // The reply carried no voltage line, so the stored default shows as "0.0V".
        assertEquals("0.0V", text(main, R.id.volt_val));
        assertEquals("Gate", text(main, R.id.txt_output_a_name));
        // Output B has no custom name, so the default string resource is shown.
        assertEquals(main.getString(R.string.output_B), text(main, R.id.txt_output_b_name));
        assertEquals("Garage", text(main, R.id.spinnerDevicesDropDown));
    }

    @Test
    public void longPressSendsEachSwitchCommandAndStoresIt() {
        MainActivity main = AppTestSupport.open(MainActivity.class);
        // views and commands are parallel arrays: the button at index i must send "1234" +
        // commands[i]. For example, out_a_on must send "1234coa1".
        int[] views = {R.id.out_a_on, R.id.out_a_off, R.id.out_b_on, R.id.out_b_off,
                R.id.input_a_off, R.id.input_a_on, R.id.input_b_off, R.id.input_b_on};
        String[] commands = {"coa1", "coa0", "cob1", "cob0", "cia0", "cia1", "cib0", "cib1"};
        for (int i = 0; i < views.length; i++) {
            main.findViewById(views[i]).performLongClick();
            // Idling lets the queued send run before the last SMS is read.
            AppTestSupport.idle();
            assertEquals(NUMBER, AppTestSupport.lastSms().getDestinationAddress());
            assertEquals("1234" + commands[i], AppTestSupport.lastSms().getText());
        }
        // confirm mode: the light waits in yellow for the device
        assertEquals(R.drawable.yellow_light, image(main, R.id.B_input_l));
        Device stored = db.findDeviceByName("Garage");
        // The last press on each output was an off, so both outputs store 3. The last press on
        // input A was input_a_on, so it stores 1.
        assertEquals(3, stored.getSwitchOutA());
        assertEquals(3, stored.getSwitchOutB());
        assertEquals(1, stored.getInputAState());
    }

    @Test
    public void inputOffSetsTheInputNotTheOutput() {
        MainActivity main = AppTestSupport.open(MainActivity.class);
        main.findViewById(R.id.out_a_on).performLongClick();
        main.findViewById(R.id.input_a_off).performLongClick();
        main.findViewById(R.id.input_b_off).performLongClick();
        // input_a_off must change only the input state: output A keeps the 1 that out_a_on set.
        assertEquals(1, BaseActivity.currentRecipient.getSwitchOutA());
        assertEquals(3, BaseActivity.currentRecipient.getInputAState());
        assertEquals(3, BaseActivity.currentRecipient.getInputBState());
        assertEquals(3, db.findDeviceByName("Garage").getInputBState());
    }

    @Test
    public void withoutConfirmModeTheFinalLightShowsAtOnce() {
        // A value of 0 here switches off the yellow waiting light, so a press shows its final
        // light at once without waiting for a reply.
        db.setSystemKeyOutInfo(device, 0);
        MainActivity main = AppTestSupport.open(MainActivity.class);
        main.findViewById(R.id.out_a_on).performLongClick();
        AppTestSupport.idle();
        assertEquals(R.drawable.green_light, image(main, R.id.A_switch_l));
        assertEquals("1234coa1", AppTestSupport.lastSms().getText());
    }

    @Test
    public void switchedOnOutputsTurnOffAfterTheirConfiguredTime() {
        db.setSystemKeyOutInfo(device, 0);
        // Output A gets 5 and output B gets 8. The label reads "5 sec", so the values are seconds.
        db.setSystemKeyOutA(device, 5);
        db.setSystemKeyOutB(device, 8);
        MainActivity main = AppTestSupport.open(MainActivity.class);
        main.findViewById(R.id.out_a_on).performLongClick();
        main.findViewById(R.id.out_b_on).performLongClick();
        assertEquals("5 sec", text(main, R.id.output_a_time));
        // The timeline: at 4 s output A is still on. At 6 s A has gone off after its 5 s while B,
        // set to 8 s, is still on. At 9 s B is off too and is stored as 3.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(R.drawable.green_light, image(main, R.id.A_switch_l));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(R.drawable.red_light, image(main, R.id.A_switch_l));
        assertEquals(R.drawable.green_light, image(main, R.id.B_switch_l));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(R.drawable.red_light, image(main, R.id.B_switch_l));
        assertEquals(3, db.findDeviceByName("Garage").getSwitchOutB());
    }

    @Test
    public void outputsBlockedByAlarmModeOrThermostatSendNothing() {
        // With both alarm mode and thermostat mode set to 1, the output presses below must send
        // nothing, while an input command still goes out.
        db.setAutomationAlarmMode(device, 1);
        db.setSystemKeyTermoMode(device, 1);
        MainActivity main = AppTestSupport.open(MainActivity.class);
        main.findViewById(R.id.out_a_on).performLongClick();
        main.findViewById(R.id.out_b_on).performLongClick();
        AppTestSupport.idle();
        assertNull(AppTestSupport.lastSms());
        main.findViewById(R.id.input_a_off).performLongClick();
        AppTestSupport.idle();
        assertEquals("1234cia0", AppTestSupport.lastSms().getText());
    }

    @Test
    public void singleLineRepliesUpdateTheOpenScreen() {
        MainActivity main = AppTestSupport.open(MainActivity.class);
        main.findViewById(R.id.out_b_on).performLongClick();
        // One line carries both the output B state and the heater word. It must turn both lights
        // green and store heating as 1.
        AppTestSupport.receiveSms(NUMBER, "outputb on heater");
        assertEquals(R.drawable.green_light, image(main, R.id.B_switch_l));
        assertEquals(R.drawable.green_light, image(main, R.id.heat_l));
        assertEquals(1, db.findDeviceByName("Garage").getHeating());
        // An alarm line for input B turns input B's light green.
        AppTestSupport.receiveSms(NUMBER, "inputb alarm!");
        assertEquals(R.drawable.green_light, image(main, R.id.B_input_l));
    }
}
