package com.jalvivo.minecraft.modboss.util;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Reports flings on a view as swipes in one of four directions. Override the onSwipe methods you
 * need; the defaults do nothing. Touches are only watched, never consumed, so a scrolling view
 * keeps its own scrolling.
 */
public class OnSwipeTouchListener implements View.OnTouchListener {
    private static final int SWIPE_THRESHOLD = 100;
    private static final int SWIPE_VELOCITY_THRESHOLD = 100;

    private GestureDetector mGestureDetector;

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Built on the first touch, from the touched view's context.
        if (mGestureDetector == null) {
            mGestureDetector = new GestureDetector(view.getContext(), new GestureListener());
        }
        mGestureDetector.onTouchEvent(event);
        return false;
    }

    public boolean onSwipeRight() {
        return false;
    }

    public boolean onSwipeLeft() {
        return false;
    }

    public boolean onSwipeTop() {
        return false;
    }

    public boolean onSwipeBottom() {
        return false;
    }

    private final class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        /**
         * The larger of the two distances gives the direction. It counts only past both the
         * distance and the velocity thresholds.
         */
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            if (e1 == null || e2 == null) {
                return false;
            }
            float diffX = e2.getX() - e1.getX();
            float diffY = e2.getY() - e1.getY();
            if (Math.abs(diffX) > Math.abs(diffY)) {
                if (Math.abs(diffX) > SWIPE_THRESHOLD && Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
                    return diffX > 0 ? onSwipeRight() : onSwipeLeft();
                }
            } else if (Math.abs(diffY) > SWIPE_THRESHOLD && Math.abs(velocityY) > SWIPE_VELOCITY_THRESHOLD) {
                return diffY > 0 ? onSwipeBottom() : onSwipeTop();
            }
            return false;
        }
    }
}
