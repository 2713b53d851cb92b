/*
 * Checks the long-press refresh button on every screen. It must send that screen's status request
 * to the device and start a spinning animation. The animation must still run when the screen is
 * reopened, and it must stop once a reply arrives. Each test begins with one stored device.
 */
package com.melmetor.guardio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import com.melmetor.guardio.activities.MainActivity;
import com.melmetor.guardio.activities.SettingsActivity;
import com.melmetor.guardio.activities.SettingsAdvancedFirstPartActivity;
import com.melmetor.guardio.activities.SettingsAdvancedSecondPartActivity;
import com.melmetor.guardio.activities.SettingsAdvancedThirdPartActivity;
import com.melmetor.guardio.activities.SystemActivity;
import com.melmetor.guardio.activities.SystemAdvancedActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RefreshTest {
    private static final String NUMBER = "+48111222333";

    @Before
    public void setUp() {
        AppTestSupport.phone();
        AppTestSupport.storeDevice("Garage", NUMBER, "1234");
    }

    @Test
    public void eachScreenSendsItsRefreshCommand() {
        // Each row pairs a screen class with the command suffix its refresh sends. All three
        // advanced settings pages send "ccu".
        Object[][] screens = {{MainActivity.class, "csi"}, {SystemActivity.class, "css"}, {SettingsActivity.class, "csu"},
                {SettingsAdvancedFirstPartActivity.class, "ccu"}, {SettingsAdvancedSecondPartActivity.class, "ccu"},
                {SettingsAdvancedThirdPartActivity.class, "ccu"}, {SystemAdvancedActivity.class, "csa"}};
        for (Object[] screen : screens) {
            // The rows are plain Objects, so this cast cannot be checked at compile time.
            @SuppressWarnings("unchecked")
            Activity activity = AppTestSupport.open((Class<? extends Activity>) screen[0]);
            activity.findViewById(R.id.refresh).performLongClick();
            assertEquals(NUMBER, AppTestSupport.lastSms().getDestinationAddress());
            assertEquals("1234" + screen[1], AppTestSupport.lastSms().getText());
            // A non-null animation on the refresh view is how the spinning state is detected.
            assertNotNull(activity.findViewById(R.id.refresh).getAnimation());
            // the screen opened again goes on spinning until the reply
            Activity reopened = AppTestSupport.open((Class<? extends Activity>) screen[0]);
            // A new activity instance still spins, so the pending refresh outlives the activity
            // that sent it.
            assertNotNull(reopened.findViewById(R.id.refresh).getAnimation());
        }
    }

    @Test
    public void refreshSpinsUntilTheReplyFillsTheScreen() {
        MainActivity main = AppTestSupport.open(MainActivity.class);
        main.findViewById(R.id.refresh).performLongClick();
        assertNotNull(main.findViewById(R.id.refresh).getAnimation());
        // The shadow exposes the intent inside the sent PendingIntent. Broadcasting it again with
        // RESULT_OK plays the radio reporting a successful send, which must raise the "sent"
        // toast.
        android.content.Intent sent = shadowOf(AppTestSupport.lastSms().getSentIntent()).getSavedIntent();
        main.sendOrderedBroadcast(sent, null, null, null, android.app.Activity.RESULT_OK, null, null);
        AppTestSupport.idle();
        assertEquals(main.getString(R.string.sms_send_info), ShadowToast.getTextOfLatestToast());

        // The reply must stop the spinner and write its voltage into volt_val.
        AppTestSupport.receiveSms(NUMBER, "outputa off\nvoltage 13.1V\ntemperature 18.0*C");
        assertNull(main.findViewById(R.id.refresh).getAnimation());
        assertEquals("13.1V", ((TextView) main.findViewById(R.id.volt_val)).getText().toString());
    }
}
