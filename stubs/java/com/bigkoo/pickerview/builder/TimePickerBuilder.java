// Stand-in for Android-PickerView (com.bigkoo.pickerview), which no registry serves: collects the time
// picker's settings and builds it.
package com.bigkoo.pickerview.builder;

import android.content.Context;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;

public class TimePickerBuilder {
    private final Context context;
    private final OnTimeSelectListener listener;
    private boolean[] type = {true, true, true, true, true, true};
    private boolean dialog;

    public TimePickerBuilder(Context context, OnTimeSelectListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /** Which columns to show: year, month, day, hour, minute, second. */
    public TimePickerBuilder setType(boolean[] type) {
        this.type = type;
        return this;
    }

    /** true: show in a bottom Dialog; false (default): add into the activity's content view. */
    public TimePickerBuilder isDialog(boolean isDialog) {
        this.dialog = isDialog;
        return this;
    }

    /** Accepted for API compatibility; NumberPicker always shows three rows. */
    public TimePickerBuilder setItemVisibleCount(int count) {
        return this;
    }

    /** Accepted for API compatibility; NumberPicker has a fixed row height. */
    public TimePickerBuilder setLineSpacingMultiplier(float multiplier) {
        return this;
    }

    /** Accepted for API compatibility; NumberPicker already fades the outer rows. */
    public TimePickerBuilder isAlphaGradient(boolean gradient) {
        return this;
    }

    public TimePickerView build() {
        return new TimePickerView(context, listener, type, dialog);
    }
}
