/*
 * Repeats a click while a view is held, using one Runnable on a Handler: ACTION_DOWN clicks once
 * and schedules it, the Runnable reposts itself and clicks the held view, and ACTION_UP or
 * ACTION_CANCEL removes it.
 */
package com.velsavan.liste;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

/**
 * Holding a view down clicks it at once, again after initialInterval ms, then every
 * normalInterval ms until the finger lifts.
 */
public class RepeatListener implements View.OnTouchListener {

    private final Handler handler = new Handler();
    private final int initialInterval, normalInterval;
    private final View.OnClickListener clickListener;
    private View downView;

    private final Runnable handlerRunnable = new Runnable() {
        @Override
        public void run() {
            // Reposting before the click keeps the chain running every normalInterval ms until
            // removeCallbacks is called.
            handler.postDelayed(this, normalInterval);
            clickListener.onClick(downView);
        }
    };

    public RepeatListener(int initialInterval, int normalInterval, View.OnClickListener clickListener) {
        this.initialInterval = initialInterval;
        this.normalInterval = normalInterval;
        this.clickListener = clickListener;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Clears any earlier chain, so a second down never leaves two repeats running.
                handler.removeCallbacks(handlerRunnable);
                handler.postDelayed(handlerRunnable, initialInterval);
                downView = view;
                view.setPressed(true);
                clickListener.onClick(view);
                // Returning true consumes the touch stream, so the later UP or CANCEL events reach
                // this listener.
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                handler.removeCallbacks(handlerRunnable);
                view.setPressed(false);
                downView = null;
                return true;
        }
        // Other actions, such as ACTION_MOVE, are left unconsumed.
        return false;
    }
}
