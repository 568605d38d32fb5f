/*
 * Touch listener that passes every event to a GestureDetector and acts on flings. The inner
 * listener works out the fling's main direction; an upward vertical fling calls the outer
 * onSwipeUp, and the other directions take no action.
 */
package app.settings;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class GestureNavigator implements View.OnTouchListener {
    public final GestureDetector gestureDetector;

    public GestureNavigator(Context context) {
        // The detector sends its callbacks to the inner listener, which reaches back to this outer
        // object.
        this.gestureDetector = new GestureDetector(context, new SwipeGestureListener());
    }

    public void onSwipeUp() {
        throw null;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Returns what the detector returns; because onDown returns true, the view keeps receiving
        // the rest of the gesture.
        return this.gestureDetector.onTouchEvent(event);
    }

    public final class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener {
        public SwipeGestureListener() {
        }

        @Override
        public boolean onDown(MotionEvent motionEvent) {
            // Returning true on the down event is what lets the detector go on to report a fling
            // for this gesture.
            return true;
        }

        @Override
        public boolean onFling(MotionEvent downEvent, MotionEvent moveEvent, float velocityX, float velocityY) {
            boolean result = false;
            try {
                float diffY = moveEvent.getY() - downEvent.getY();
                float diffX = moveEvent.getX() - downEvent.getX();
                // The larger distance picks the axis: a move of 30 pixels right and 80 pixels up
                // is handled as vertical.
                if (Math.abs(diffX) > Math.abs(diffY)) {
                    // Distance must exceed 1 pixel and speed 1 pixel per second, so almost any
                    // deliberate fling passes.
                    if (Math.abs(diffX) > 1.0f && Math.abs(velocityX) > 1.0f) {
                        if (diffX > 0.0f) {
                            if (GestureNavigator.this == null) {
                                throw null;
                            }
                        } else {
                            if (GestureNavigator.this == null) {
                                throw null;
                            }
                        }
                    }
                } else if (Math.abs(diffY) > 1.0f && Math.abs(velocityY) > 1.0f) {
                    // The finger moves up the screen, so the Y difference is negative.
                    if (diffY < 0.0f) {
                        GestureNavigator.this.onSwipeUp();
                    } else {
                        if (GestureNavigator.this == null) {
                            throw null;
                        }
                    }
                }
                // Reached for every fling that ends without an exception, whether or not it acted;
                // the catch leaves result false.
                result = true;
            } catch (Exception exception) {
                exception.printStackTrace();
            }
            return result;
        }
    }
}
