/*
 * Boots the app in Robolectric the way a launch from the home screen would and follows one screen
 * change. The package manager's launch intent builds and sets up the splash activity. Four seconds
 * of main-looper time let the splash start its follow-up activity. The intent it started is then
 * built into a second activity, whose decor view is drawn into a bitmap and written out as a PNG.
 */
package com.melmetor.guardio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app under Robolectric as Android does (the manifest's Application, then the launcher
 * activity from its launcher intent), lets the splash pass, prints the screen it reached and saves
 * a picture of it. Run with: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {
    @Test
    public void start() throws Exception {
        // The SMS service is started before any activity exists, so screens that depend on it find
        // it running.
        AppTestSupport.startSmsService();
        Intent launch = AppTestSupport.app().getPackageManager().getLaunchIntentForPackage(AppTestSupport.app().getPackageName());
        Activity splash = Robolectric.buildActivity(launcherClass(launch), launch).setup().get();
        // The splash's delayed start only runs when the paused main looper is idled past its
        // delay. Otherwise getNextStartedActivity finds no intent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        Intent next = shadowOf(splash).getNextStartedActivity();
        Activity screen = Robolectric.buildActivity(launcherClass(next), next).setup().get();
        View root = screen.getWindow().getDecorView();
        // setup() has already laid the decor view out at the configured 360x640 dp, xhdpi size, so
        // width and height are non-zero here.
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        // Setting the "picture" system property overrides the default output path.
        String file = System.getProperty("picture", "target/screen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Reached " + screen.getClass().getSimpleName() + "; picture: " + file);
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> launcherClass(Intent intent) throws ClassNotFoundException {
        // The class comes from the explicit component of the intent, so an intent without one
        // cannot be built. The cast is unchecked and trusts the component to name an Activity.
        return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
    }
}
