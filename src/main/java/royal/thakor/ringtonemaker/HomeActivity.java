/*
 * Home screen of the app. It locks portrait, colors the title, loads two banner ads and one
 * interstitial, and wires six icon and label pairs that each open another screen and then finish
 * this one. Six handlers show the interstitial first when it has loaded and move navigation into
 * its close callback: the ringtones and microphone icon and label, and the my-video and settings
 * icons. The other six navigate at once. The options menu offers sharing and an about dialog, and
 * back asks for confirmation before closing.
 */
package royal.thakor.ringtonemaker;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.MobileAds;

import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.FileOutputStream;

import royal.thakor.ringtonemaker.edit.SettingsActivity;
import royal.thakor.ringtonemaker.record.RecordActivity;
import royal.thakor.ringtonemaker.ringtone.MyRingtoneLists;
import royal.thakor.ringtonemaker.ringtone.MyVideoLists;
import royal.thakor.ringtonemaker.song.SongsListActivity;
import royal.thakor.ringtonemaker.video.VideoListActivity;

public class HomeActivity extends AppCompatActivity
{
  /**
   * Tappable labels under the icons; each opens the same screen as its matching icon.
   */
  public TextView musicText;
  public TextView myRingtonesText;
  public TextView microphoneText;
  public TextView videoText;
  public TextView myVideoText;
  public TextView settingsText;

  /**
   * Banner wrappers whose visibility is changed only by the banners' onAdLoaded callbacks below.
   */
  public LinearLayout topAdContainer;
  public LinearLayout bottomAdContainer;
  public AdView topAdView;
  public AdView bottomAdView;
  /**
   * One interstitial shared by all click handlers; each handler that shows it also replaces its ad
   * listener.
   */
  public InterstitialAd interstitialAd;

  public ImageView musicButton;
  public ImageView myRingtonesButton;
  public ImageView microphoneButton;
  public ImageView videoButton;
  public ImageView myVideoButton;
  public ImageView settingsButton;

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    // Fixed to portrait whatever the device rotation.
    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    setContentView(R.layout.activity_home);
    // The title string is wrapped in a font tag and parsed as HTML so that it shows in a fixed
    // color.
    CharSequence name = Html.fromHtml("<font color='#29E348'>" + getResources().getString(R.string.lbl_home_title) + "</font>");
    setTitle(name);

    // These ids must exist in activity_home; a missing one leaves null here and the
    // setOnClickListener call below throws NullPointerException.
    musicButton = (ImageView) findViewById(R.id.music_btn);
    myRingtonesButton = (ImageView) findViewById(R.id.myrintones_btn);
    microphoneButton = (ImageView) findViewById(R.id.microphone_btn);
    videoButton = (ImageView) findViewById(R.id.video_btn);
    myVideoButton = (ImageView) findViewById(R.id.myvideo_btn);
    settingsButton = (ImageView) findViewById(R.id.setting_btn);

    musicText = (TextView) findViewById(R.id.music_txt_btn);
    myRingtonesText = (TextView) findViewById(R.id.myrintones_txt_btn);
    microphoneText = (TextView) findViewById(R.id.microphone_txt_btn);
    videoText = (TextView) findViewById(R.id.video_txt_btn);
    myVideoText = (TextView) findViewById(R.id.myvideo_txt_btn);
    settingsText = (TextView) findViewById(R.id.setting_txt_btn);

    // The completion listener is empty, and the ad loads below are started without waiting for
    // initialization to finish.
    OnInitializationCompleteListener initializationListener = new OnInitializationCompleteListener() {};
    MobileAds.initialize(this, initializationListener);


    // These containers are made visible only from the onAdLoaded() callbacks of the listeners below. Until
    // those run, they keep the visibility set in the layout.
    topAdContainer = (LinearLayout)findViewById(R.id.home_top_list_adViews);
    bottomAdContainer = (LinearLayout)findViewById(R.id.home_bottom_list_adViews);

    topAdView = (AdView)findViewById(R.id.home_top_adViews);
    // The listener is attached before loadAd so it is in place when loading completes; only
    // success is handled, so a failed load leaves the container as the layout set it.
    topAdView.setAdListener(new AdListener() {
        @Override
        public void onAdLoaded()
        {
          topAdContainer.setVisibility(View.VISIBLE);
        }
      });
    AdRequest topAdRequest = new AdRequest.Builder().build();
    topAdView.loadAd(topAdRequest);

    bottomAdView = (AdView)findViewById(R.id.home_bottom_adViews);
    bottomAdView.setAdListener(new AdListener() {
        @Override
        public void onAdLoaded()
        {
          bottomAdContainer.setVisibility(View.VISIBLE);
        }
      });
    AdRequest bottomAdRequest = new AdRequest.Builder().build();
    bottomAdView.loadAd(bottomAdRequest);

    // Up to two requests are made here. The first is sent right after setting the id from
    // R.string.add_interstitial_id. The second is sent only if isLoaded() still returns false.
    interstitialAd = new InterstitialAd(this);
    // The unit id comes from a string resource and is set before the first loadAd call.
    interstitialAd.setAdUnitId(getString(R.string.add_interstitial_id));
    interstitialAd.loadAd(new AdRequest.Builder().build());
    if(!interstitialAd.isLoaded()){
      AdRequest adRequest = new AdRequest.Builder().build();
      interstitialAd.loadAd(adRequest);
    }

    // Songs navigation never shows the interstitial, from either the icon or the label.
    musicButton.setOnClickListener(new OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        // An explicit intent starts the target screen, and finish() removes home from the back
        // stack, so back from the target does not return to this instance.
        Intent intent = new Intent();
        intent.setClass(HomeActivity.this, SongsListActivity.class);
        startActivity(intent);
        finish();
      }
    });
    musicText.setOnClickListener(new OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        Intent intent = new Intent();
        intent.setClass(HomeActivity.this, SongsListActivity.class);
        startActivity(intent);
        finish();
      }
    });

    myRingtonesButton.setOnClickListener(new OnClickListener() {
        public void onClick(View v)
        {
          // When isLoaded() returns true, show() is called and navigation moves into the listener's onAdClosed()
          // callback; if that callback never runs, the screen stays here. Otherwise navigation
          // happens at once.
          if (interstitialAd != null && interstitialAd.isLoaded()) {
            // show() is called before the listener is set. The new listener replaces any one set
            // by an earlier click, so onAdClosed opens the screen of the click that showed the ad.
            interstitialAd.show();
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed()
                {
                  // Navigation waits until the ad is dismissed; nothing here handles a failure to
                  // show, so in that case this screen stays open.
                  Intent intent = new Intent();
                  intent.setClass(HomeActivity.this, MyRingtoneLists.class);
                  startActivity(intent);
                  finish();
                }
              });
          }
          else {
            Intent intent = new Intent();
            intent.setClass(HomeActivity.this, MyRingtoneLists.class);
            startActivity(intent);
            finish();
          }
        }
      });
    myRingtonesText.setOnClickListener(new OnClickListener() {
        public void onClick(View v)
        {
          // Same ad-then-navigate flow as the ringtones icon, so both entry points behave alike.
          if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed()
                {
                  Intent intent = new Intent();
                  intent.setClass(HomeActivity.this, MyRingtoneLists.class);
                  startActivity(intent);
                  finish();
                }
              });
          }
          else {
            Intent intent = new Intent();
            intent.setClass(HomeActivity.this, MyRingtoneLists.class);
            startActivity(intent);
            finish();
          }
        }
      });

    microphoneButton.setOnClickListener(new OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        // The recording screen is reached through the same deferred flow when an interstitial is
        // ready.
        if (interstitialAd != null && interstitialAd.isLoaded()) {
          interstitialAd.show();
          interstitialAd.setAdListener(new AdListener() {
              @Override
              public void onAdClosed() {
                Intent intent = new Intent();
                intent.setClass(HomeActivity.this, RecordActivity.class);
                startActivity(intent);
                finish();
              }
            });
        }else {
          Intent intent = new Intent();
          intent.setClass(HomeActivity.this, RecordActivity.class);
          startActivity(intent);
          finish();
        }
      }
    });
    microphoneText.setOnClickListener(new OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        if (interstitialAd != null && interstitialAd.isLoaded()) {
          interstitialAd.show();
          interstitialAd.setAdListener(new AdListener() {
              @Override
              public void onAdClosed() {
                Intent intent = new Intent();
                intent.setClass(HomeActivity.this, RecordActivity.class);
                startActivity(intent);
                finish();
              }
            });
        }else {
          Intent intent = new Intent();
          intent.setClass(HomeActivity.this, RecordActivity.class);
          startActivity(intent);
          finish();
        }
      }
    });

    // Video list navigation skips the interstitial from both icon and label.
    videoButton.setOnClickListener(new OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        Intent intent = new Intent();
        intent.setClass(HomeActivity.this, VideoListActivity.class);
        startActivity(intent);
        finish();
      }
    });
    videoText.setOnClickListener(new OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        Intent intent = new Intent();
        intent.setClass(HomeActivity.this, VideoListActivity.class);
        startActivity(intent);
        finish();
      }
    });

    myVideoButton.setOnClickListener(new OnClickListener() {
        public void onClick(View v)
        {
          // The my-video icon uses the ad flow, while its label below always navigates at once.
          if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                  Intent intent = new Intent();
                  intent.setClass(HomeActivity.this, MyVideoLists.class);
                  startActivity(intent);
                  finish();
                }
              });
          }else {
            Intent intent = new Intent();
            intent.setClass(HomeActivity.this, MyVideoLists.class);
            startActivity(intent);
            finish();
          }
        }
      });
    // No interstitial check here: the label opens the list immediately.
    myVideoText.setOnClickListener(new OnClickListener() {
        public void onClick(View v)
        {
          Intent intent = new Intent();
          intent.setClass(HomeActivity.this, MyVideoLists.class);
          startActivity(intent);
          finish();
        }
      });

    settingsButton.setOnClickListener(new OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        // The settings icon shows the ad when ready, whereas the settings label below goes
        // straight to settings.
        if (interstitialAd != null && interstitialAd.isLoaded()) {
          interstitialAd.show();
          interstitialAd.setAdListener(new AdListener() {
              @Override
              public void onAdClosed() {
                Intent intent = new Intent();
                intent.setClass(HomeActivity.this, SettingsActivity.class);
                startActivity(intent);
                finish();
              }
            });
        }else {
          Intent intent = new Intent();
          intent.setClass(HomeActivity.this, SettingsActivity.class);
          startActivity(intent);
          finish();
        }
      }
    });
    settingsText.setOnClickListener(new OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        Intent intent = new Intent();
        intent.setClass(HomeActivity.this, SettingsActivity.class);
        startActivity(intent);
        finish();
      }
    });
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu)
  {
    MenuInflater inflater = getMenuInflater();
    // The items come from home_options; returning true makes the menu show.
    inflater.inflate(R.menu.home_options, menu);
    return true;
  }

  @Override
  public boolean onPrepareOptionsMenu(Menu menu)
  {
    super.onPrepareOptionsMenu(menu);
    // Both items are made visible each time the menu is prepared, so any visibility set in the
    // menu resource is overridden.
    menu.findItem(R.id.about_app).setVisible(true);
    menu.findItem(R.id.share_app).setVisible(true);
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    // default returns false, so any item other than share and about is reported as not handled.
    switch (item.getItemId())
    {
    default:
      return false;
    case R.id.share_app:
      // Share flow: decode a drawable and write it as PNG under external storage, then send that
      // file with a title, text and subject through a chooser.
      Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.share_icon);

      File sdCardDirectory = Environment.getExternalStorageDirectory();
      File image = new File(sdCardDirectory.getAbsolutePath() + "/android/data/royal.thakor.ringtonemaker/royal/");
      // mkdirs creates any missing parent folders; its result is ignored, and a failure shows up
      // as an exception when the file is opened.
      image.mkdirs();

      File imagePath = new File(image, "RingtoneMaker.png");
      try
      {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/png");
        FileOutputStream fout = new FileOutputStream(imagePath);
        // PNG is lossless, so the quality value of 100 has no effect on the output.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, fout);
        // The stream is flushed and closed before the URI is built, so the file is complete when
        // the receiving app reads it.
        fout.flush();
        fout.close();
        Uri imageUri = Uri.fromFile(imagePath);
        shareIntent.putExtra(Intent.EXTRA_TITLE, "Ringtone Maker");
        shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
        shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=royal.thakor.ringtonemaker");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Ringtone Maker App ");
        startActivity(Intent.createChooser(shareIntent, "Share Ringtone Maker "));
      }
      catch (Exception e)
      {
        // Any failure while writing or sharing is only printed; the menu still reports the item as
        // handled.
        e.printStackTrace();
      }
      return true;
    case R.id.about_app:
      // Not cancelable, so back or an outside tap leaves it open and only the OK button, whose
      // null listener just dismisses, closes it.
      new AlertDialog.Builder(this)
        .setTitle(R.string.about_title)
        .setMessage(R.string.about_text)
        .setPositiveButton(R.string.alert_ok_button, null)
        .setCancelable(false).show();
      return true;
    }
  }

  @Override
  public void onBackPressed()
  {
    // Back no longer closes the screen directly; super.onBackPressed() is never called, so only
    // YES finishes the activity.
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setTitle(getResources().getString(R.string.ringtone_app_name));
    builder.setMessage(getResources().getString(R.string.close_app_dialog));
    builder.setIcon(android.R.drawable.ic_dialog_alert);
    builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int id)
        {
          HomeActivity.this.finish();
        }
      });
    builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
        // NO only dismisses the dialog and leaves home open.
        public void onClick(DialogInterface dialog, int id) {}
      });
    // No cancel handler is set, so cancelling the dialog with back just dismisses it and keeps the
    // activity.
    builder.setOnCancelListener(null);
    builder.show();
  }
}
