/*
 * Touch listener that sorts flings into four swipe directions and calls hook methods that do
 * nothing here, so subclasses supply the behavior. Every event is fed to a GestureDetector, and
 * ACTION_UP also calls performClick so that ordinary click handling still sees taps.
 */
package app.push;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

@SuppressWarnings("deprecation, ClickableViewAccessibility")
public class SwipeTouchListener implements View.OnTouchListener {

    private final GestureDetector detector;

    public SwipeTouchListener(Context context) {
        detector = new GestureDetector(context, new FlingListener());
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) v.performClick();
        return detector.onTouchEvent(event);
    }

    private final class FlingListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onFling(MotionEvent event1, MotionEvent event2, float velocityX, float velocityY) {
            try {
                float diffY = event2.getY() - event1.getY();
                float diffX = event2.getX() - event1.getX();
                // The larger displacement decides the axis, e.g. diffX=150 and diffY=-40 is
                // treated as horizontal and, if fast enough, as a right swipe.
                if (Math.abs(diffX) > Math.abs(diffY)) {
                    // Both distance and speed must exceed 100, so a short or slow movement
                    // triggers no hook.
                    if (Math.abs(diffX) > 100 && Math.abs(velocityX) > 100) {
                        if (diffX > 0) {
                            onSwipeRight();
                        } else {
                            onSwipeLeft();
                        }
                    }
                } else {
                    if (Math.abs(diffY) > 100 && Math.abs(velocityY) > 100) {
                        if (diffY > 0) {
                            onSwipeDown();
                        } else {
                            onSwipeUp();
                        }
                    }
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
            // Always reports the fling as unhandled, even when a hook ran.
            return false;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            // Returning false here lets onTouch report ACTION_DOWN as unhandled to the view's own
            // touch handling.
            return false;
        }
    }

    /**
     * Empty hooks meant to be overridden; each one is called from onFling at most once per fling.
     */
    public void onSwipeRight() {

    }

    public void onSwipeLeft() {

    }

    public void onSwipeUp() {

    }

    public void onSwipeDown() {

    }

}
