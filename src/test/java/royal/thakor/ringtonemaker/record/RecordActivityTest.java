package royal.thakor.ringtonemaker.record;

import android.content.Intent;
import android.media.MediaRecorder;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;

import host.Phone;
import royal.thakor.ringtonemaker.PhoneTest;
import royal.thakor.ringtonemaker.player.MusicPlayerServices;
import royal.thakor.ringtonemaker.song.SongsEditActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RecordActivityTest extends PhoneTest {

    @Test
    public void recordsThenOpensTheEditorOnTheFile() {
        RecordActivity record = Robolectric.buildActivity(RecordActivity.class).setup().get();
        Phone.answerPermissions(record, true);
        assertFalse(record.isFinishing());
        record.startButton.performClick();
        assertEquals(MusicPlayerServices.class.getName(), shadowOf(record).getNextStoppedService().getComponent().getClassName());
        MediaRecorder recorder = record.recorder;
        assertEquals(MediaRecorder.AudioSource.MIC, shadowOf(recorder).getAudioSource());
        assertEquals(record.recordFile.getAbsolutePath(), shadowOf(recorder).getOutputPath());
        assertTrue(record.recordAnimation.isRunning());
        assertEquals(View.VISIBLE, record.stopButton.getVisibility());
        advance(1150);
        assertEquals("0:01.1", record.timerText.getText().toString());
        assertEquals(11, record.amplitudeIndex);
        record.stopButton.performClick();
        assertFalse(record.recordAnimation.isRunning());
        Intent edit = shadowOf(record).getNextStartedActivity();
        assertEquals(SongsEditActivity.class.getName(), edit.getComponent().getClassName());
        assertTrue(edit.getData().toString().endsWith("/record/record.m4a"));
        assertTrue(record.isFinishing());
    }

    @Test
    public void aRefusalClosesTheScreen() {
        RecordActivity record = Robolectric.buildActivity(RecordActivity.class).setup().get();
        Phone.answerPermissions(record, false);
        assertTrue(record.isFinishing());
    }
}
