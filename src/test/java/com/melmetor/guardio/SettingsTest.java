/*
 * Covers the settings screens. User numbers and CLIP numbers go out as commands, and a yellow,
 * green or red light then shows whether the device's reply confirmed them. Custom output names are
 * stored per device. Language flags restart the screen and are kept through SettingsStore. The
 * basic page and the three advanced pages link to each other, and the manual button opens
 * PDFViewer only when a network is active. Each test stores "Garage" and runs the SMS service.
 * reopen switches the selected device, and opened reports which screen a button started.
 */
package com.melmetor.guardio;

import static com.melmetor.guardio.AppTestSupport.app;
import static com.melmetor.guardio.AppTestSupport.image;
import static com.melmetor.guardio.AppTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.ConnectivityManager;
import android.webkit.WebView;
import android.widget.EditText;

import com.melmetor.guardio.activities.BaseActivity;
import com.melmetor.guardio.activities.MainActivity;
import com.melmetor.guardio.activities.PDFViewer;
import com.melmetor.guardio.activities.SettingsActivity;
import com.melmetor.guardio.activities.SettingsAdvancedFirstPartActivity;
import com.melmetor.guardio.activities.SettingsAdvancedSecondPartActivity;
import com.melmetor.guardio.activities.SettingsAdvancedThirdPartActivity;
import com.melmetor.guardio.helpers.ContactDbHelper;
import com.melmetor.guardio.helpers.DeviceDatabaseHelper;
import com.melmetor.guardio.helpers.LabelResolver;
import com.melmetor.guardio.helpers.SettingsStore;

import lib.shared.core.model.Device;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private static final String NUMBER = "+48111222333";
    /** One slot of each CLIP page: the page, its slot letter, the number field and its send button. */
    private static final Object[][] CLIP_PAGES = {
            {SettingsAdvancedFirstPartActivity.class, "c", R.id.clip_user_num_c, R.id.send_clip_user_num_c},
            {SettingsAdvancedSecondPartActivity.class, "k", R.id.clip_user_num_k, R.id.send_clip_user_num_k},
            {SettingsAdvancedThirdPartActivity.class, "z", R.id.clip_user_num_z, R.id.send_clip_user_num_z}};

    @Before
    public void setUp() {
        AppTestSupport.phone();
        AppTestSupport.storeDevice("Garage", NUMBER, "1234");
        AppTestSupport.startSmsService();
    }

    @After
    public void tearDown() {
        AppTestSupport.stopSmsService();
    }

    @Test
    public void userNumbersAreSentAndConfirmed() {
        SettingsActivity settings = AppTestSupport.open(SettingsActivity.class);
        ((EditText) settings.findViewById(R.id.edit_user_num_a)).setText("48500100200");
        // The click sends "1234sua" followed by the field text, without a leading "+".
        settings.findViewById(R.id.send_user_num_a).performClick();
        AppTestSupport.idle();
        assertEquals("1234sua48500100200", AppTestSupport.lastSms().getText());
        // Yellow means the number was sent and is waiting for the device's confirmation.
        assertEquals(R.drawable.yellow_light, image(settings, R.id.send_user_num_a));
        // The number is stored with a leading "+" even before any reply arrives.
        assertEquals("+48500100200", new DeviceDatabaseHelper(app()).findDeviceByName("Garage").getNumberUserA());
        // A reply that repeats the sent number turns the light green. A reopened screen shows the
        // number without its "+".
        AppTestSupport.receiveSms(NUMBER, "set usera +48500100200");
        assertEquals(R.drawable.green_light, image(settings, R.id.send_user_num_a));
        assertEquals("48500100200", text(AppTestSupport.open(SettingsActivity.class), R.id.edit_user_num_a));

        ((EditText) settings.findViewById(R.id.edit_user_num_b)).setText("48500100300");
        settings.findViewById(R.id.send_user_num_b).performClick();
        AppTestSupport.idle();
        assertEquals("1234sub48500100300", AppTestSupport.lastSms().getText());
        // A reply carrying a number other than the one sent turns the light red.
        AppTestSupport.receiveSms(NUMBER, "set userb +48999999999");
        assertEquals(R.drawable.red_light, image(settings, R.id.send_user_num_b));
    }

    @Test
    public void customChannelNamesAreStoredPerDeviceAndShownOnMain() {
        SettingsActivity settings = AppTestSupport.open(SettingsActivity.class);
        ((EditText) settings.findViewById(R.id.edit_custom_name_output_a)).setText("Gate");
        // Saving a name waits for no reply: the light is green right after the click.
        settings.findViewById(R.id.send_custom_name_output_a).performClick();
        assertEquals(R.drawable.green_light, image(settings, R.id.send_custom_name_output_a));

        MainActivity main = AppTestSupport.open(MainActivity.class);
        assertEquals("Gate", text(main, R.id.txt_output_a_name));
        // Barn is a new device with no custom name, so its output A resolves to the default
        // string.
        lib.shared.core.model.Device barn = AppTestSupport.storeDevice("Barn", "+48999888777", "1234");
        assertEquals(app().getString(R.string.output_A), LabelResolver.getOutputAName(new DeviceDatabaseHelper(app()), app(), barn));
    }

    @Test
    public void languageFlagSwitchesTheTextsAndIsRemembered() {
        SettingsActivity settings = AppTestSupport.open(SettingsActivity.class);
        assertEquals(R.drawable.fl_eng_red, image(settings, R.id.fl_en));
        // Each row pairs a language code with the btn_next text expected in it. flags follows the
        // same order and ends with English.
        String[][] languages = {{"pl", "Dalej"}, {"es", "Siguiente"}, {"de", "Weiter"}, {"en", "Next"}};
        int[] flags = {R.id.fl_pl, R.id.fl_es, R.id.fl_de, R.id.fl_en};
        for (int i = 0; i < flags.length; i++) {
            settings.findViewById(flags[i]).performClick();
            // Clicking a flag starts SettingsActivity again so the texts reload.
            assertEquals(SettingsActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
            assertEquals(languages[i][0], new SettingsStore(app()).getLanguage());
            // The reopened screen must pick up the language that was just saved.
            settings = AppTestSupport.open(SettingsActivity.class);
            assertEquals(languages[i][1], text(settings, R.id.btn_next));
        }
    }

    @Test
    public void savedLanguageShowsOnTheFirstScreenOpened() {
        // A language saved before any screen opens must already apply to the first screen shown.
        new SettingsStore(app()).setLanguage("pl");
        assertEquals("Dalej", text(AppTestSupport.open(SettingsActivity.class), R.id.btn_next));
    }

    @Test
    public void userNumberRepliesMissingAValueOrALineKeepTheScreen() {
        SettingsActivity settings = AppTestSupport.open(SettingsActivity.class);
        // A reply with no value and a reply with a blank value must both be handled without
        // failing. The blank reply for user B turns its light red.
        AppTestSupport.receiveSms(NUMBER, "set usera");
        AppTestSupport.receiveSms(NUMBER, "set userb ");
        assertEquals(R.drawable.red_light, image(settings, R.id.send_user_num_b));

        // A line without "set" is still read as a user A number. Both the field and the in-memory
        // device get it without the "+".
        AppTestSupport.receiveSms(NUMBER, "usera +48500100200");
        assertEquals("48500100200", text(settings, R.id.edit_user_num_a));
        assertEquals("48500100200", BaseActivity.currentRecipient.getNumberUserA());
    }

    @Test
    public void opensForADeviceWithoutAUserNumber() {
        DeviceDatabaseHelper db = new DeviceDatabaseHelper(app());
        // An empty stored user number must open as an empty field.
        db.setKeyNumberUserA(db.findDeviceByName("Garage"), "");
        assertEquals("", text(AppTestSupport.open(SettingsActivity.class), R.id.edit_user_num_a));
    }

    @Test
    public void nextOpensTheAdvancedPagesAndTheyMoveBetweenEachOther() {
        // Next leads from the basic page to the first, second and third advanced pages in turn,
        // and Prev goes back one step from each.
        assertEquals(SettingsAdvancedFirstPartActivity.class, opened(AppTestSupport.open(SettingsActivity.class), R.id.btn_next));
        assertEquals(SettingsAdvancedSecondPartActivity.class, opened(AppTestSupport.open(SettingsAdvancedFirstPartActivity.class), R.id.btn_next));
        assertEquals(SettingsActivity.class, opened(AppTestSupport.open(SettingsAdvancedFirstPartActivity.class), R.id.btn_prev));
        assertEquals(SettingsAdvancedThirdPartActivity.class, opened(AppTestSupport.open(SettingsAdvancedSecondPartActivity.class), R.id.btn_next));
        assertEquals(SettingsAdvancedFirstPartActivity.class, opened(AppTestSupport.open(SettingsAdvancedSecondPartActivity.class), R.id.btn_prev));
        assertEquals(SettingsAdvancedSecondPartActivity.class, opened(AppTestSupport.open(SettingsAdvancedThirdPartActivity.class), R.id.btn_prev));
    }

    @Test
    public void clipNumbersAreSentStoredShownAndConfirmed() {
        for (Object[] page : CLIP_PAGES) {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) page[0];
            // The field and button ids come out of the Object row boxed, so they are unboxed here.
            int field = (int) page[2];
            int send = (int) page[3];
            Activity screen = AppTestSupport.open(type);
            ((EditText) screen.findViewById(field)).setText("48600700800");
            screen.findViewById(send).performClick();
            AppTestSupport.idle();
            // The command is "1234su", then the slot letter, then the number. For slot c that
            // gives "1234suc48600700800".
            assertEquals("1234su" + page[1] + "48600700800", AppTestSupport.lastSms().getText());
            assertEquals(R.drawable.yellow_light, image(screen, send));

            AppTestSupport.receiveSms(NUMBER, "set user" + page[1] + " +48600700800");
            assertEquals(R.drawable.green_light, image(screen, send));
            // "ok" confirms: the sent number stays
            AppTestSupport.receiveSms(NUMBER, "set user" + page[1] + " ok");
            assertEquals(R.drawable.green_light, image(screen, send));
            // After the "ok" reply, a reopened page still shows the number that was sent.
            assertEquals("48600700800", text(AppTestSupport.open(type), field));
            // A reply with a different number turns the light red. The reopened page then shows
            // the reply's number, so the reply replaces the stored value.
            AppTestSupport.receiveSms(NUMBER, "set user" + page[1] + " 48000000000");
            assertEquals(R.drawable.red_light, image(screen, send));

            Activity reopened = AppTestSupport.open(type);
            assertEquals("48000000000", ((EditText) reopened.findViewById(field)).getText().toString());
        }
    }

    @Test
    public void pickedDeviceGetsTheNamesAndClipNumbers() {
        DeviceDatabaseHelper db = new DeviceDatabaseHelper(app());
        Device garage = db.findDeviceByName("Garage");
        Device barn = AppTestSupport.storeDevice("Barn", "+48999888777", "4321");
        // Garage is selected when the screen opens, and picking Barn afterwards changes the device
        // that edits apply to.
        new SettingsStore(app()).setUsername("Garage");
        SettingsActivity settings = AppTestSupport.open(SettingsActivity.class);
        AppTestSupport.pick(settings, "Barn");
        ((EditText) settings.findViewById(R.id.edit_custom_name_output_a)).setText("Pump");
        settings.findViewById(R.id.send_custom_name_output_a).performClick();
        // The name goes to Barn only, and Garage keeps the default label.
        assertEquals("Pump", LabelResolver.getOutputAName(db, app(), barn));
        assertEquals(app().getString(R.string.output_A), LabelResolver.getOutputAName(db, app(), garage));

        for (Object[] page : CLIP_PAGES) {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) page[0];
            int field = (int) page[2];
            // Garage's CLIP number is saved straight through ContactDbHelper under the key "su"
            // plus the slot letter, so Garage has a value and Barn has none.
            ContactDbHelper.saveContact("su" + page[1], "48600700800", garage, db);
            Activity screen = reopen(type, "Garage");
            assertEquals("48600700800", text(screen, field));
            AppTestSupport.pick(screen, "Barn");
            // Picking Barn empties the field because Barn has no saved number for this slot.
            assertEquals("", text(screen, field));

            ((EditText) screen.findViewById(field)).setText("48700");
            screen.findViewById((int) page[3]).performClick();
            AppTestSupport.idle();
            // After the pick, commands go to Barn's number and start with its code "4321".
            assertEquals("+48999888777", AppTestSupport.lastSms().getDestinationAddress());
            assertEquals("4321su" + page[1] + "48700", AppTestSupport.lastSms().getText());
            // Each device keeps its own CLIP number: Barn's new value does not overwrite Garage's.
            assertEquals("48700", text(reopen(type, "Barn"), field));
            assertEquals("48600700800", text(reopen(type, "Garage"), field));
        }
    }

    @Test
    public void clipListReplyFillsEverySlot() {
        SettingsAdvancedFirstPartActivity page = AppTestSupport.open(SettingsAdvancedFirstPartActivity.class);
        ((EditText) page.findViewById(R.id.clip_user_num_e)).setText("48777");
        // Two reply lines, one with a "+" and one without. Both are shown without the "+".
        AppTestSupport.receiveSms(NUMBER, "userc +48100\nuserd 48200");
        assertEquals("48100", text(page, R.id.clip_user_num_c));
        assertEquals("48200", text(page, R.id.clip_user_num_d));
        assertEquals(page.getString(R.string.settings_default_num), text(page, R.id.clip_user_num_e));
        // Slots filled by the reply turn green.
        assertEquals(R.drawable.green_light, image(page, R.id.send_clip_user_num_d));
        assertEquals("48200", ((EditText) AppTestSupport.open(SettingsAdvancedFirstPartActivity.class).findViewById(R.id.clip_user_num_d)).getText().toString());
    }

    @Test
    public void manualOpensTheViewerOnlyWhenConnected() {
        SettingsActivity settings = AppTestSupport.open(SettingsActivity.class);
        settings.findViewById(R.id.btn_manual).performClick();
        // Robolectric starts with an active network, so the viewer opens and the download toast is
        // shown.
        assertEquals(PDFViewer.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        assertEquals(settings.getString(R.string.pdf_dowload), ShadowToast.getTextOfLatestToast());

        // Clearing the active network info makes the next click take the offline path.
        shadowOf(app().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        settings.findViewById(R.id.btn_manual).performClick();
        assertEquals(null, shadowOf(settings).getNextStartedActivity());
        assertEquals(settings.getString(R.string.no_internet), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void viewerLoadsTheManual() {
        PDFViewer viewer = Robolectric.buildActivity(PDFViewer.class).setup().get();
        // The viewer loads the manual into its WebView, and the test reads the last URL that the
        // WebView was asked to load.
        String url = shadowOf((WebView) viewer.findViewById(R.id.pdfView)).getLastLoadedUrl();
        assertEquals("https://docs.google.com/gview?embedded=true&url=https://docs.vendor.example/manuals/App_Manual_EN.pdf", url);
    }

    /** Opens the screen afresh with the named device selected. */
    private static Activity reopen(Class<? extends Activity> type, String device) {
        // Clearing currentRecipient and saving the device name means the opened screen selects
        // that device from the settings store.
        BaseActivity.currentRecipient = null;
        new SettingsStore(app()).setUsername(device);
        return AppTestSupport.open(type);
    }

    /**
     * Clicks the button and returns the class of the activity it started, so tests can compare
     * classes directly.
     */
    private static Class<?> opened(Activity from, int button) {
        from.findViewById(button).performClick();
        return classOf(shadowOf(from).getNextStartedActivity().getComponent().getClassName());
    }

    private static Class<?> classOf(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            // A class name that cannot be resolved fails the test as an assertion instead of a
            // checked exception.
            throw new AssertionError(e);
        }
    }
}
