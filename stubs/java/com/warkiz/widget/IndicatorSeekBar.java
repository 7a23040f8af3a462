// Stand-in for IndicatorSeekBar (com.warkiz.widget), which no registry serves: a platform SeekBar on a 0..100
// scale (android:max may change it) that can be made read-only with setUserSeekAble(false).
package com.warkiz.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.SeekBar;

public class IndicatorSeekBar extends SeekBar {
    private boolean userSeekAble = true;

    public IndicatorSeekBar(Context context) {
        this(context, null);
    }

    public IndicatorSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** false: touches and keys no longer move the thumb; setProgress still does. */
    public void setUserSeekAble(boolean seekAble) {
        userSeekAble = seekAble;
    }

    public boolean isUserSeekAble() {
        return userSeekAble;
    }

    /** Rounds to the nearest step. */
    public void setProgress(float progress) {
        setProgress(Math.round(progress));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return userSeekAble && super.onTouchEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return userSeekAble ? super.onKeyDown(keyCode, event) : false;
    }
}
