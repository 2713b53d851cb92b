/*
 * Exercises the devices screen, the device picker, the navigation bar, the back dialog and
 * rotation through Robolectric. Results are read from the real database, SettingsStore,
 * BaseActivity.currentRecipient, AppConfig.ownerNumber, toasts and the shadow SmsManager. setUp
 * resets shared phone state and opens a fresh DeviceDatabaseHelper, and each test plants its
 * devices with AppTestSupport.storeDevice before opening the screen under test.
 */
package com.melmetor.guardio;

import static com.melmetor.guardio.AppTestSupport.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.melmetor.guardio.activities.BaseActivity;
import com.melmetor.guardio.activities.CategoryActivity;
import com.melmetor.guardio.activities.MainActivity;
import com.melmetor.guardio.activities.SettingsActivity;
import com.melmetor.guardio.activities.SystemActivity;
import com.melmetor.guardio.controls.PrefixEditText;
import com.melmetor.guardio.helpers.DeviceDatabaseHelper;
import com.melmetor.guardio.helpers.SettingsStore;

import lib.shared.core.config.AppConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DevicesTest {
    private DeviceDatabaseHelper db;

    @Before
    public void setUp() {
        AppTestSupport.phone();
        db = new DeviceDatabaseHelper(app());
    }

    @Test
    public void listsStoredDevicesOrWarnsWhenThereAreNone() {
        CategoryActivity empty = AppTestSupport.open(CategoryActivity.class);
        // With no rows stored the warning shows. The store happens afterwards, so a second screen
        // is opened to see the new row.
        assertEquals(View.VISIBLE, empty.findViewById(R.id.tvNoDevicesWarning).getVisibility());

        AppTestSupport.storeDevice("Garage", "+48111222333", "1234");
        CategoryActivity screen = AppTestSupport.open(CategoryActivity.class);
        ViewGroup list = screen.findViewById(R.id.list_devices);
        // There is exactly one row per stored device.
        assertEquals(1, list.getChildCount());
        assertEquals("Garage", text(list.getChildAt(0), R.id.sigle_row_device_name));
        // The list shows the number without its leading plus.
        assertEquals("48111222333", text(list.getChildAt(0), R.id.sigle_row_device_number));
        assertEquals(View.GONE, screen.findViewById(R.id.tvNoDevicesWarning).getVisibility());
    }

    @Test
    public void addDeviceStoresSelectsAndSendsPin() {
        CategoryActivity screen = AppTestSupport.open(CategoryActivity.class);
        screen.findViewById(R.id.button_add_device).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The PIN field opens prefilled with AppConfig.defaultPin, while number and name start
        // empty.
        assertEquals(AppConfig.defaultPin, field(dialog, R.id.edit_device_pin_details).getText().toString());

        // each empty field is refused with its own toast
        dialog.findViewById(R.id.accept_button).performClick();
        // Fields are checked in the order number, name, PIN, and each refusal names only the first
        // empty field.
        assertEquals(screen.getString(R.string.device_number_empty), ShadowToast.getTextOfLatestToast());
        field(dialog, R.id.edit_device_number_details).setText("48111222333");
        dialog.findViewById(R.id.accept_button).performClick();
        assertEquals(screen.getString(R.string.device_name_empty), ShadowToast.getTextOfLatestToast());
        field(dialog, R.id.edit_device_name_details).setText("Garage");
        field(dialog, R.id.edit_device_pin_details).setText("");
        dialog.findViewById(R.id.accept_button).performClick();
        assertEquals(screen.getString(R.string.device_pin_empty), ShadowToast.getTextOfLatestToast());
        // No row is written while any field is refused.
        assertTrue(db.getAllDevices().isEmpty());

        field(dialog, R.id.edit_device_pin_details).setText("4321");
        dialog.findViewById(R.id.accept_button).performClick();

        assertEquals("4321", db.findDeviceByName("Garage").getPin());
        long id = db.findDeviceByName("Garage").getId();
        // All four label keys must already exist for the new id.
        for (String label : new String[]{"INPUT_A_NAME", "INPUT_B_NAME", "OUTPUT_A_NAME", "OUTPUT_B_NAME"}) {
            assertTrue(db.updateSetting(label, "x", id)); // the cleared label exists and is updated in place
        }
        // Adding also selects the device: the stored username, the remember flag and the current
        // recipient all name it.
        assertEquals("Garage", new SettingsStore(app()).getUsername());
        assertTrue(new SettingsStore(app()).isRemember());
        assertEquals("Garage", BaseActivity.currentRecipient.getName());
        // The typed number gains a plus for sending, so "48111222333" goes to "+48111222333". The
        // text is the prefix, the PIN, "spin", then the PIN again.
        assertEquals("+48111222333", AppTestSupport.lastSms().getDestinationAddress());
        assertEquals(AppConfig.messagePrefix + "4321spin4321", AppTestSupport.lastSms().getText());
        ViewGroup list = screen.findViewById(R.id.list_devices);
        assertEquals(1, list.getChildCount());
        assertEquals("Garage", text(list.getChildAt(0), R.id.sigle_row_device_name));
    }

    @Test
    public void numberFieldKeepsItsPaddingsBesideThePrefix() {
        // Built directly on an open screen's context, so only the control's own padding handling
        // is exercised. Only top and right padding are checked after measuring with the "+" tag
        // set.
        PrefixEditText number = new PrefixEditText(AppTestSupport.open(CategoryActivity.class), null);
        number.setTag("+");
        number.setPadding(0, 3, 9, 0);
        number.measure(0, 0);
        assertEquals(3, number.getPaddingTop());
        assertEquals(9, number.getPaddingRight());
    }

    @Test
    public void addIsRefusedPastTheDeviceLimit() {
        // Fills exactly AppConfig.maxDevices rows (3), so the next add is one past the limit.
        for (int i = 0; i < AppConfig.maxDevices; i++) {
            AppTestSupport.storeDevice("Device " + i, "+4811122233" + i, "1234");
        }
        CategoryActivity screen = AppTestSupport.open(CategoryActivity.class);
        // Clearing the dialog records first lets the null check prove the add click opened no
        // dialog.
        ShadowDialog.reset();
        screen.findViewById(R.id.button_add_device).performClick();
        assertEquals(screen.getString(R.string.max_devices_warn), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void editStoresTheDeviceAndSendsThePin() {
        AppTestSupport.storeDevice("Garage", "+48111222333", "1234");
        CategoryActivity screen = AppTestSupport.open(CategoryActivity.class);
        ViewGroup list = screen.findViewById(R.id.list_devices);
        list.getChildAt(0).findViewById(R.id.btnEditNumber).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The edit dialog shows the stored number without its plus.
        assertEquals("48111222333", field(dialog, R.id.edit_device_number_details).getText().toString());
        field(dialog, R.id.edit_device_name_details).setText("Barn");
        field(dialog, R.id.edit_device_number_details).setText("48999888777");
        field(dialog, R.id.edit_device_pin_details).setText("5555");
        dialog.findViewById(R.id.accept_button).performClick();

        // Editing renames the same row rather than adding one, so the old name no longer finds a
        // device.
        assertNull(db.findDeviceByName("Garage"));
        assertEquals("48999888777", db.findDeviceByName("Barn").getDeviceNumber());
        assertEquals("5555", db.findDeviceByName("Barn").getPin());
        assertEquals("+48999888777", AppTestSupport.lastSms().getDestinationAddress());
        assertTrue(AppTestSupport.lastSms().getText().endsWith("spin5555"));
        // The list row is redrawn in place with the new name.
        assertEquals("Barn", text(list.getChildAt(0), R.id.sigle_row_device_name));
        // the selected device carries the new PIN
        AppTestSupport.open(MainActivity.class).findViewById(R.id.refresh).performLongClick();
        // A long press on refresh sends the PIN followed by "csi", so "5555csi" shows the selected
        // device took the edited PIN.
        assertEquals("5555csi", AppTestSupport.lastSms().getText());
    }

    @Test
    public void deleteRemovesTheRowAndSelectsTheFirstRemainingDevice() {
        AppTestSupport.storeDevice("Garage", "+48111222333", "1234");
        AppTestSupport.storeDevice("Barn", "+48999888777", "1234");
        CategoryActivity screen = AppTestSupport.open(CategoryActivity.class);
        ViewGroup list = screen.findViewById(R.id.list_devices);
        // storeDevice left Barn, the second row, selected, so deleting it forces a new selection.
        list.getChildAt(1).findViewById(R.id.btnEditNumber).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.delete_button).performClick();

        assertEquals(1, list.getChildCount());
        assertNull(db.findDeviceByName("Barn"));
        assertEquals("Garage", new SettingsStore(app()).getUsername());
        assertEquals("Garage", BaseActivity.currentRecipient.getName());
        // The first remaining device's number becomes the owner number, alongside the username and
        // current recipient.
        assertEquals("+48111222333", AppConfig.ownerNumber);
    }

    @Test
    public void navigationBarOpensScreensAndMarksTheCurrentOne() {
        AppTestSupport.storeDevice("Garage", "+48111222333", "1234");
        MainActivity main = AppTestSupport.open(MainActivity.class);
        // The current screen's icon uses the red variant, while the others keep their plain icon.
        assertEquals(R.drawable.main_ico_red, shadowOf(((android.widget.ImageView) main.findViewById(R.id.main)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.system_ico, shadowOf(((android.widget.ImageView) main.findViewById(R.id.system)).getDrawable()).getCreatedFromResId());

        main.findViewById(R.id.main).performClick();
        // Tapping the current screen starts nothing; tapping another starts it and finishes this
        // one.
        assertNull(shadowOf(main).getNextStartedActivity());
        main.findViewById(R.id.system).performClick();
        assertEquals(SystemActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());

        // A new MainActivity is opened because the first one is finishing.
        MainActivity other = AppTestSupport.open(MainActivity.class);
        other.findViewById(R.id.settings).performClick();
        assertEquals(SettingsActivity.class.getName(), shadowOf(other).getNextStartedActivity().getComponent().getClassName());
        other.findViewById(R.id.category).performClick();
        assertEquals(CategoryActivity.class.getName(), shadowOf(other).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backAsksLeaveBackgroundOrCancel() {
        CategoryActivity screen = AppTestSupport.open(CategoryActivity.class);
        screen.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The positive button carries the leave string. Negative dismisses the dialog and keeps
        // the screen, while neutral finishes it.
        assertEquals(screen.getString(R.string.leave), dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppTestSupport.idle();
        assertFalse(dialog.isShowing());
        assertFalse(screen.isFinishing());

        screen.onBackPressed();
        // A second back press opens a new dialog, so the latest one is fetched again.
        AlertDialog second = ShadowAlertDialog.getLatestAlertDialog();
        second.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        AppTestSupport.idle();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void devicePickerSelectsAnotherDeviceAndRedraws() {
        AppTestSupport.storeDevice("Garage", "+48111222333", "1234");
        AppTestSupport.storeDevice("Barn", "+48999888777", "1234");
        // storeDevice left Barn selected, so the username is set back to Garage before the screen
        // opens.
        new SettingsStore(app()).setUsername("Garage");
        MainActivity main = AppTestSupport.open(MainActivity.class);
        assertEquals("Garage", text(main.getWindow().getDecorView(), R.id.spinnerDevicesDropDown));

        main.findViewById(R.id.imgDevicesDropDown).performClick();
        ListView devices = ShadowDialog.getLatestDialog().findViewById(R.id.lvDevices);
        // Row 1 is Barn, matching the order the devices were stored in.
        View barn = devices.getAdapter().getView(1, null, devices);
        assertEquals("Barn", text(barn, R.id.txtRowName));
        barn.findViewById(R.id.imgSelectDevice).performClick();
        // idle() lets any posted redraw run before the checks.
        AppTestSupport.idle();

        assertEquals("Barn", text(main.getWindow().getDecorView(), R.id.spinnerDevicesDropDown));
        assertEquals("Barn", new SettingsStore(app()).getUsername());
        // Picking also moves AppConfig.ownerNumber to the chosen device's number, with its plus.
        assertEquals("+48999888777", AppConfig.ownerNumber);
    }

    @Test
    public void devicePickerToastsWhenThereAreNoDevices() {
        AppTestSupport.storeDevice("Garage", "+48111222333", "1234");
        SystemActivity system = AppTestSupport.open(SystemActivity.class);
        // Deleting after the screen is open shows the picker reads the stored devices at click
        // time, not when the screen was built.
        db.deleteDevice((int) db.findDeviceByName("Garage").getId());
        system.findViewById(R.id.imgDevicesDropDown).performClick();
        assertEquals(system.getString(R.string.no_devices_to_show), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Native graphics mode gives real bitmaps, so pixel() can read their colours.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void rotationSwapsBackgroundAndRestartsTheScreen() {
        AppTestSupport.storeDevice("Garage", "+48111222333", "1234");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Adding the land qualifier and then calling configurationChange delivers a rotation to
        // the running screen.
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();

        MainActivity main = controller.get();
        assertEquals(R.drawable.background_l, shadowOf(main.findViewById(R.id.main_layout).getBackground()).getCreatedFromResId());
        // Besides swapping its background, the rotated screen starts a new copy of itself and
        // finishes.
        Intent restart = shadowOf(main).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue(main.isFinishing());

        // the restarted screen shows the landscape background too
        MainActivity restarted = Robolectric.buildActivity(MainActivity.class, restart).setup().get();
        // Compares the top-left pixel of the two bitmaps, since the restarted screen's background
        // is another drawable object.
        assertEquals(pixel(main.getDrawable(R.drawable.background_l)), pixel(restarted.findViewById(R.id.main_layout).getBackground()));
    }

    private static int pixel(Drawable drawable) {
        // Throws ClassCastException unless the drawable is a BitmapDrawable.
        return ((BitmapDrawable) drawable).getBitmap().getPixel(0, 0);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static EditText field(Dialog dialog, int id) {
        // The generic findViewById result is cast to EditText at return, so an id naming another
        // view type fails with ClassCastException.
        return dialog.findViewById(id);
    }
}
