package royal.thakor.ringtonemaker.edit;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

/**
 * Cuts the slice that VideoEditActivity asks for, off the main thread, through VideoTrimmer:
 * userChoice 1 keeps the audio alone, 2 the video with its audio. start and duration come in
 * seconds. The answer goes back through the messenger with VideoTrimmer's result, 0 on success,
 * in arg1.
 */
public class VideoTrimmingService extends Service {

    static {
        System.loadLibrary("videotrimmer");
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        new Thread() {
            @Override
            public void run() {
                String inputFileName = intent.getStringExtra("inputFileName");
                String outputFileName = intent.getStringExtra("outputFileName");
                int startMs = intent.getIntExtra("start", 0) * 1000;
                int endMs = startMs + intent.getIntExtra("duration", 0) * 1000;
                Message message = Message.obtain();
                if (intent.getIntExtra("userChoice", 1) == 1) {
                    message.arg1 = VideoTrimmer.trim(inputFileName, outputFileName, startMs, endMs);
                } else {
                    message.arg1 = VideoTrimmer.TrimVideoToVideo(inputFileName, outputFileName, startMs, endMs);
                }
                Messenger messenger = intent.getParcelableExtra("messenger");
                try {
                    messenger.send(message);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }.start();
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
