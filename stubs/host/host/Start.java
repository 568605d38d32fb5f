/*
 * Runs the launch test under JUnit, exiting 1 on failure; the test idles the looper for the splash
 * delay, opens the activity the splash started and prints its title and labels.
 */
package host;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import royal.thakor.ringtonemaker.HomeActivity;
import royal.thakor.ringtonemaker.MainActivity;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: launches the app in the host as a phone's launcher would, lets the splash pass and
 * prints the screen that then shows, its title and its labels.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    public static void main(String[] args) {
        Result result = new JUnitCore().run(Start.class);
        result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void launch() {
        Phone.setUp();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity splash = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(MainActivity.SPLASH_DELAY));
        Intent next = shadowOf(splash).getNextStartedActivity();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
        System.out.println("Screen: " + home.getClass().getSimpleName() + " (splash finished: " + splash.isFinishing() + ")");
        System.out.println("Title: " + home.getTitle());
        for (TextView label : new TextView[]{home.musicText, home.myRingtonesText, home.microphoneText,
                home.videoText, home.myVideoText, home.settingsText}) {
            System.out.println("  " + label.getText());
        }
    }
}
