package royal.thakor.ringtonemaker.edit;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import royal.thakor.ringtonemaker.R;

/**
 * Bar with a left and a right handle over 0..maxValue milliseconds. Dragging a handle (unless the
 * slice is blocked) and every set of a handle tell the listener both ends. While showTime is set
 * the played position, playPosition in pixels, is drawn too.
 */
public class VideoSliceSeekBar extends View {

    public interface SeekBarChangeListener {
        public void onSeekBarValueChanged(int leftProgress, int rightProgress);
    }

    // Half the width of a handle, in pixels
    public static final int HANDLE = 12;

    public int maxValue;
    public int leftProgress;
    public int rightProgress;
    public int progressMinDiff;
    public boolean sliceBlocked;
    public boolean showTime;
    public int playPosition;
    // True while the left handle is dragged, false for the right one
    public boolean draggingLeft;
    public SeekBarChangeListener listener;
    public Paint paint = new Paint();

    public VideoSliceSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSeekBarChangeListener(SeekBarChangeListener listener) {
        this.listener = listener;
    }

    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
    }

    public void setProgressMinDiff(int progressMinDiff) {
        this.progressMinDiff = progressMinDiff;
    }

    public void setSliceBlocked(boolean sliceBlocked) {
        this.sliceBlocked = sliceBlocked;
    }

    public int getLeftProgress() {
        return leftProgress;
    }

    public int getRightProgress() {
        return rightProgress;
    }

    /**
     * Kept between 0 and the right handle less the minimum gap.
     */
    public void setLeftProgress(int progress) {
        leftProgress = Math.max(0, Math.min(progress, rightProgress - progressMinDiff));
        notifyListener();
    }

    /**
     * Kept between the left handle plus the minimum gap and maxValue.
     */
    public void setRightProgress(int progress) {
        rightProgress = Math.min(maxValue, Math.max(progress, leftProgress + progressMinDiff));
        notifyListener();
    }

    public void notifyListener() {
        invalidate();
        if (listener != null) {
            listener.onSeekBarValueChanged(leftProgress, rightProgress);
        }
    }

    public int progressToPosition(int progress) {
        int width = getWidth() - 2 * HANDLE;
        if (maxValue <= 0 || width <= 0) {
            return HANDLE;
        }
        return HANDLE + (int) ((long) progress * width / maxValue);
    }

    public int positionToProgress(float position) {
        int width = getWidth() - 2 * HANDLE;
        if (width <= 0) {
            return 0;
        }
        return (int) ((long) (position - HANDLE) * maxValue / width);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (sliceBlocked) {
            return false;
        }
        int progress = positionToProgress(event.getX());
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // The nearer handle is the one that moves
            draggingLeft = Math.abs(progress - leftProgress) <= Math.abs(progress - rightProgress);
        }
        if (draggingLeft) {
            setLeftProgress(progress);
        } else {
            setRightProgress(progress);
        }
        return true;
    }

    @Override
    public void onDraw(Canvas canvas) {
        int middle = getHeight() / 2;
        int left = progressToPosition(leftProgress);
        int right = progressToPosition(rightProgress);
        paint.setColor(getResources().getColor(R.color.record_idle));
        canvas.drawRect(HANDLE, middle - 2, getWidth() - HANDLE, middle + 2, paint);
        paint.setColor(getResources().getColor(R.color.slice_range));
        canvas.drawRect(left, 0, right, getHeight(), paint);
        paint.setColor(getResources().getColor(R.color.slice_handle));
        canvas.drawRect(left - HANDLE, 0, left, getHeight(), paint);
        canvas.drawRect(right, 0, right + HANDLE, getHeight(), paint);
        if (showTime) {
            paint.setColor(getResources().getColor(R.color.slice_play));
            canvas.drawRect(playPosition - 1, 0, playPosition + 1, getHeight(), paint);
        }
    }
}
