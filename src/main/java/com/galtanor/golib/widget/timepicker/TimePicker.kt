/*
 * Builds and shows a date/time picker dialog that slides up from the bottom of the screen, and
 * passes the chosen Date and view to the caller's select lambda. The builder is configured first.
 * The dialog's container and window are adjusted next. show is called last, so the layout and
 * window changes are in place before the picker appears.
 */
package com.galtanor.golib.widget.timepicker

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import com.bigkoo.pickerview.R
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import java.util.Date

object TimePicker {
    /**
     * type is passed unchanged to setType, where it picks which time fields the wheels display.
     */
    fun show(context: Context, type: BooleanArray, select: (Date, View?) -> Unit) {
        val timePickerView = TimePickerBuilder(context, object : OnTimeSelectListener {
            override fun onTimeSelect(date: Date, v: View?) {
                select(date, v)
            }
        })
            .setType(type)
            .isDialog(true)
            .setItemVisibleCount(5)
            .setLineSpacingMultiplier(2.0f)
            .isAlphaGradient(true)
            .build()

        val dialog = timePickerView.dialog
        // When dialog is null, the container and window changes are skipped, but the picker is
        // still shown.
        if (dialog != null) {
            val params = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM
            )
            params.leftMargin = 0
            params.rightMargin = 0
            val dialogContainerLayout = timePickerView.dialogContainerLayout
            dialogContainerLayout.layoutParams = params
            val dialogWindow = dialog.getWindow()
            if (dialogWindow != null) {
                dialogWindow.setWindowAnimations(
                    R.style.picker_view_slide_anim) //修改动画样式
                dialogWindow.setGravity(Gravity.BOTTOM) //改成Bottom,底部显示
                dialogWindow.setDimAmount(0.3f)
            }
        }
        timePickerView.show()
    }
}
