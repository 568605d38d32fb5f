package royal.thakor.ringtonemaker;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;

import app.launch.SplashNavigator;

/**
 * Splash screen. After a short delay SplashNavigator replaces it with HomeActivity.
 */
public class MainActivity extends AppCompatActivity {
    // Splash time in ms
    public static final int SPLASH_DELAY = 1500;
    public Context context;
    public Handler handler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        context = this;
        handler = new Handler();
        handler.postDelayed(new SplashNavigator(this), SPLASH_DELAY);
    }
}
