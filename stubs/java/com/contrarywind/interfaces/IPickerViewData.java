// Stand-in for Android-PickerView's wheel item interface (com.contrarywind.interfaces), which no registry serves.
package com.contrarywind.interfaces;

/** An item that gives its own label for a picker wheel. */
public interface IPickerViewData {
    String getPickerViewText();
}
