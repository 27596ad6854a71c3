/*
 * A button that disables itself during a countdown begun by start. On each tick it shows text
 * built by the Action, and when the timer finishes it re-enables itself and then calls
 * Action.onFinish. Calling start again cancels the running timer before a new one begins.
 * Detaching from the window cancels the timer and removes the last runnable posted through
 * postDelayed.
 */
package com.ixriza.sdk.user.base.widget;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

public class CountDownButton extends AppCompatButton {
    public static final int DEFAULT_SECS = 4;
    public int countDownSecs = DEFAULT_SECS;
    public CountDownTimer timer;
    public Action action;
    public String format;
    /**
     * Tick spacing in milliseconds handed to CountDownTimer. Set it before start, because a
     * running timer keeps the value it was built with.
     */
    public long interval = 500L;
    public Runnable runnable;

    public CountDownButton(Context context) {
        this(context, null);
    }

    public CountDownButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CountDownButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setInterval(long interval) {
        this.interval = interval;
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (null != timer) {
            timer.cancel();
        }
        timer = null;
        if (null != runnable) {
            removeCallbacks(runnable);
        }
    }

    @Override
    public boolean postDelayed(Runnable action, long delayMillis) {
        // Only the most recent runnable is kept, so onDetachedFromWindow can remove just that one.
        this.runnable = action;
        return super.postDelayed(action, delayMillis);
    }

    public void setCountDownSecs(int secs) {
        this.countDownSecs = secs;
    }

    public void setAction(Action action) {
        this.action = action;
    }

    public void start() {
        setEnabled(false);

        if (null != timer) {
            timer.cancel();
            timer = null;
        }

        // The long cast keeps the product in long arithmetic. With the default 4 seconds and a 500
        // ms interval, the timer runs for 4000 ms.
        timer = new CountDownTimer(1000 * (long) countDownSecs, interval) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (null != action) {
                    setText(action.format(millisUntilFinished));
                }
            }

            @Override
            public void onFinish() {
                setEnabled(true);
                if (null != action) {
                    action.onFinish();
                }
            }
        };

        timer.start();
    }

    public void stop() {
        if (null != timer) {
            timer.cancel();
        }
    }

    public interface Action {
        CharSequence format(long millisUntilFinished);

        void onFinish();
    }

}
