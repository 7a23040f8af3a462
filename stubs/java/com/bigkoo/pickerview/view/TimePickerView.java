// Stand-in for Android-PickerView (com.bigkoo.pickerview), which no registry serves: date/time wheels
// (year, month, day, hour, minute, second; only the columns whose type flag is true are shown).
package com.bigkoo.pickerview.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import java.util.Calendar;

public class TimePickerView extends BasePickerView {
    public static final int START_YEAR = 1900, END_YEAR = 2100;
    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
            Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};
    private static final String[] SUFFIX = {"年", "月", "日", "时", "分", "秒"};

    private final OnTimeSelectListener listener;
    private final boolean[] type;
    /** One wheel per column, in FIELDS order; the value of each wheel is an index from the column's minimum. */
    private final NumberPicker[] wheels = new NumberPicker[6];

    public TimePickerView(Context context, OnTimeSelectListener listener, boolean[] type, boolean isDialog) {
        super(context, isDialog, null, "");
        this.listener = listener;
        this.type = new boolean[6];
        for (int i = 0; i < 6; i++) this.type[i] = type == null || (i < type.length && type[i]);
        for (int i = 0; i < 6; i++) {
            wheels[i] = addWheel();
            wheels[i].setVisibility(this.type[i] ? View.VISIBLE : View.GONE);
        }
        // The number of days follows the year and month.
        wheels[0].setOnValueChangedListener((p, o, n) -> fillDays(wheels[2].getValue()));
        wheels[1].setOnValueChangedListener((p, o, n) -> fillDays(wheels[2].getValue()));
        setDate(Calendar.getInstance());
    }

    /** Shows the given date on the wheels. */
    public void setDate(Calendar date) {
        fill(0, START_YEAR, END_YEAR, date.get(Calendar.YEAR));
        fill(1, 1, 12, date.get(Calendar.MONTH) + 1);
        fill(3, 0, 23, date.get(Calendar.HOUR_OF_DAY));
        fill(4, 0, 59, date.get(Calendar.MINUTE));
        fill(5, 0, 59, date.get(Calendar.SECOND));
        fillDays(date.get(Calendar.DAY_OF_MONTH) - 1);
    }

    /** The date the wheels show: hidden year/month/day come from now, hidden hour/minute/second are 0. */
    public Calendar getSelectedCalendar() {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.MILLISECOND, 0);
        for (int i = 3; i < 6; i++) c.set(FIELDS[i], 0);
        if (type[0]) c.set(Calendar.YEAR, START_YEAR + wheels[0].getValue());
        c.set(Calendar.DAY_OF_MONTH, 1); // so that the month can change without rolling over
        if (type[1]) c.set(Calendar.MONTH, wheels[1].getValue());
        int day = type[2] ? wheels[2].getValue() + 1 : Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        c.set(Calendar.DAY_OF_MONTH, Math.min(day, c.getActualMaximum(Calendar.DAY_OF_MONTH)));
        for (int i = 3; i < 6; i++) if (type[i]) c.set(FIELDS[i], wheels[i].getValue());
        return c;
    }

    @Override
    protected void onConfirm(View v) {
        if (listener != null) listener.onTimeSelect(getSelectedCalendar().getTime(), v);
    }

    private void fillDays(int dayIndex) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(START_YEAR + wheels[0].getValue(), wheels[1].getValue(), 1);
        fill(2, 1, c.getActualMaximum(Calendar.DAY_OF_MONTH), dayIndex + 1);
    }

    /** Column i shows min..max with its suffix and selects value. */
    private void fill(int i, int min, int max, int value) {
        String[] labels = new String[max - min + 1];
        for (int k = 0; k < labels.length; k++) labels[k] = (min + k < 10 && i > 0 ? "0" : "") + (min + k) + SUFFIX[i];
        setItems(wheels[i], labels, value - min);
    }
}
