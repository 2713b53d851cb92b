/*
 * Checks start-up under Robolectric. The application object must start SMSService, and that
 * service must go to the foreground with an ongoing notification. The LoaderActivity splash must
 * wait about four seconds, finish itself and then start either CategoryActivity or MainActivity,
 * depending on whether a device is stored. Each test begins from AppTestSupport.phone().
 * nextScreenAfterSplash moves the main looper past the splash delay and returns the class name of
 * the screen that was started.
 */
package com.melmetor.guardio;

import static com.melmetor.guardio.AppTestSupport.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.os.Looper;

import com.melmetor.guardio.activities.CategoryActivity;
import com.melmetor.guardio.activities.LoaderActivity;
import com.melmetor.guardio.activities.MainActivity;
import com.melmetor.guardio.app.GuardioApplication;
import com.melmetor.guardio.service.SMSService;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    @Before
    public void setUp() {
        // Runs before each test so every case starts from the same phone setup that the helper
        // provides.
        AppTestSupport.phone();
    }

    @Test
    public void applicationStartsSmsServiceWithOngoingNotification() {
        assertTrue(app() instanceof GuardioApplication);
        // Nothing but the application start can have queued a service here, so the first started
        // service must be SMSService.
        Intent started = shadowOf(app()).getNextStartedService();
        assertEquals(SMSService.class.getName(), started.getComponent().getClassName());

        // Robolectric does not run the service on its own, so the test builds it from the captured
        // intent and drives onStartCommand with flags 0 and start id 1 to reach the foreground
        // call.
        SMSService service = Robolectric.buildService(SMSService.class, started).create().startCommand(0, 1).get();
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertNotNull(notification);
        // FLAG_ONGOING_EVENT is one bit of flags, so the test masks it out and compares against
        // zero, which ignores any other bits that are set.
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
    }

    @Test
    public void splashOpensDevicesScreenWhenNoDeviceIsSetUp() {
        assertEquals(CategoryActivity.class.getName(), nextScreenAfterSplash());
    }

    @Test
    public void splashOpensMainScreenWhenADeviceIsSetUp() {
        AppTestSupport.storeDevice("Garage", "+48111222333", "1234");
        assertEquals(MainActivity.class.getName(), nextScreenAfterSplash());
    }

    @Test
    public void rotatedSplashOpensTheNextScreenOnce() {
        // recreate() stands in for a rotation: the splash is destroyed and rebuilt, which gives
        // the delayed launch a chance to be scheduled twice.
        Robolectric.buildActivity(LoaderActivity.class).setup().recreate();
        // 4100 ms is enough to get past the splash delay, which the other tests place between 3900
        // and 4100 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4100));
        assertNotNull(shadowOf(app()).getNextStartedActivity());
        // The first started activity is taken off the queue above, so null here proves the rebuilt
        // splash did not launch a second one.
        assertEquals(null, shadowOf(app()).getNextStartedActivity());
    }

    private String nextScreenAfterSplash() {
        LoaderActivity loader = Robolectric.buildActivity(LoaderActivity.class).setup().get();
        // Nothing may start by 3900 ms. The extra 200 ms below crosses the delay, so the splash
        // timer must fall between 3.9 and 4.1 seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3900));
        assertEquals(null, shadowOf(loader).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // The splash must have finished itself by the time it hands over to the next screen.
        assertTrue(loader.isFinishing());
        return shadowOf(loader).getNextStartedActivity().getComponent().getClassName();
    }
}
