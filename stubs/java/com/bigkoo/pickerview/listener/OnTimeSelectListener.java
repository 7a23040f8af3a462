// Stand-in for Android-PickerView (com.bigkoo.pickerview), which no registry serves.
package com.bigkoo.pickerview.listener;

import android.view.View;
import java.util.Date;

/** Called on confirm with the date made from the shown wheels. */
public interface OnTimeSelectListener {
    void onTimeSelect(Date date, View v);
}
