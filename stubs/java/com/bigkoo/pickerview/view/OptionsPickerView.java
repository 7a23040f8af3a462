// Stand-in for Android-PickerView (com.bigkoo.pickerview), which no registry serves: up to three linked
// NumberPicker wheels -- wheel 2 lists options2[sel1], wheel 3 lists options3[sel1][sel2].
package com.bigkoo.pickerview.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.contrarywind.interfaces.IPickerViewData;
import java.util.Collections;
import java.util.List;

public class OptionsPickerView<T> extends BasePickerView {
    private final OnOptionsSelectListener listener;
    private final NumberPicker wheel1, wheel2, wheel3;
    private List<T> options1 = Collections.emptyList();
    private List<? extends List<T>> options2;
    private List<? extends List<? extends List<T>>> options3;

    public OptionsPickerView(Context context, OnOptionsSelectListener listener, String title, boolean isDialog,
                             ViewGroup decorView, int textSizeSp, Integer textColorCenter) {
        super(context, isDialog, decorView, title);
        this.listener = listener;
        wheel1 = addWheel();
        wheel2 = addWheel();
        wheel3 = addWheel();
        for (NumberPicker p : new NumberPicker[] {wheel1, wheel2, wheel3}) styleWheel(p, textSizeSp, textColorCenter);
        wheel1.setOnValueChangedListener((p, o, n) -> relink2(0, 0));
        wheel2.setOnValueChangedListener((p, o, n) -> relink3(0));
        setSelectOptions(0, 0, 0);
    }

    /** The lists are kept as given (not copied); options2/options3 may be null to show fewer wheels. */
    public void setPicker(List<T> options1, List<? extends List<T>> options2,
                          List<? extends List<? extends List<T>>> options3) {
        this.options1 = options1 == null ? Collections.<T>emptyList() : options1;
        this.options2 = options2;
        this.options3 = options3;
        setSelectOptions(0, 0, 0);
    }

    public void setPicker(List<T> options1) {
        setPicker(options1, null, null);
    }

    public void setPicker(List<T> options1, List<? extends List<T>> options2) {
        setPicker(options1, options2, null);
    }

    /** Selects the given indexes (clamped to each wheel). */
    public void setSelectOptions(int option1, int option2, int option3) {
        setItems(wheel1, labels(options1), option1);
        relink2(option2, option3);
    }

    @Override
    public void show() {
        // The lists may have been filled after setPicker; show their current content.
        setSelectOptions(wheel1.getValue(), wheel2.getValue(), wheel3.getValue());
        super.show();
    }

    @Override
    protected void onConfirm(View v) {
        // Clamped to the lists, in case a wheel's value was set without re-linking the next one.
        int i1 = clamp(wheel1.getValue(), options1);
        int i2 = clamp(wheel2.getValue(), sub(options2, i1));
        int i3 = clamp(wheel3.getValue(), sub(sub(options3, i1), i2));
        if (listener != null) listener.onOptionsSelect(i1, i2, i3, v);
    }

    private static int clamp(int index, List<?> list) {
        return list == null || list.isEmpty() ? 0 : Math.min(index, list.size() - 1);
    }

    /** Fills wheel 2 for wheel 1's selection, then wheel 3. */
    private void relink2(int select2, int select3) {
        wheel2.setVisibility(options2 == null ? View.GONE : View.VISIBLE);
        setItems(wheel2, labels(sub(options2, wheel1.getValue())), select2);
        relink3(select3);
    }

    private void relink3(int select3) {
        wheel3.setVisibility(options3 == null ? View.GONE : View.VISIBLE);
        setItems(wheel3, labels(sub(sub(options3, wheel1.getValue()), wheel2.getValue())), select3);
    }

    /** list[index], or null when list is null or shorter. */
    private static <E> E sub(List<? extends E> list, int index) {
        return list != null && index >= 0 && index < list.size() ? list.get(index) : null;
    }

    private static String[] labels(List<?> items) {
        if (items == null) return new String[0];
        String[] out = new String[items.size()];
        for (int i = 0; i < out.length; i++) {
            Object o = items.get(i);
            String s = o instanceof IPickerViewData ? ((IPickerViewData) o).getPickerViewText() : String.valueOf(o);
            out[i] = s == null ? "" : s;
        }
        return out;
    }
}
