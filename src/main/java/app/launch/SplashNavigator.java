/*
 * Runnable that moves from the launch screen to the home screen: it builds an intent from the
 * activity's context, finishes that activity, then starts the next one.
 */
package app.launch;

import android.content.Intent;

import royal.thakor.ringtonemaker.HomeActivity;
import royal.thakor.ringtonemaker.MainActivity;

public class SplashNavigator implements Runnable {
    public final MainActivity activity;

    public SplashNavigator(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        Intent intent = new Intent(activity.context, HomeActivity.class);
        activity.finish();
        activity.startActivity(intent);
    }
}
