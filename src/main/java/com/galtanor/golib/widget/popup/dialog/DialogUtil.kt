/*
 * Builds and shows a GoDialog in one call from an optional title, content and two buttons.
 */
package com.galtanor.golib.widget.popup.dialog

import android.content.Context
import android.text.TextUtils

import com.galtanor.golib.widget.popup.dialog.base.IDialog

object DialogUtil {

    fun createDefaultDialog(
        context: Context,
        title: String?,
        content: String?,
        btn1Str: String?,
        positiveClickListener: IDialog.OnClickListener?,
        btn2Str: String?,
        negativeClickListener: IDialog.OnClickListener?,

        isCancelable: Boolean = true,
        isCancelableOutside: Boolean = true
    ) {

        val dialogBuilder = GoDialog.Builder(context)


        // TextUtils.isEmpty is true for both null and "", so the !! below only runs on non-empty
        // text.
        if (!TextUtils.isEmpty(title)) {
            dialogBuilder.setTitle(title!!)
        }

        if (!TextUtils.isEmpty(content)) {
            dialogBuilder.setContent(content!!)
        }

        // A button is added only when it has both a label and a listener; for example, btn2Str
        // "No" with a null listener leaves no negative button.
        if (!TextUtils.isEmpty(btn1Str) && positiveClickListener != null) {
            dialogBuilder.setPositiveButton(
                btn1Str!!,
                positiveClickListener
            )
        }

        if (!TextUtils.isEmpty(btn2Str) && negativeClickListener != null) {
            dialogBuilder.setNegativeButton(
                btn2Str!!,
                negativeClickListener
            )
        }

        // Both cancel flags are always applied, and each stays true unless the caller passes
        // false.
        dialogBuilder.setCancelable(isCancelable)
            .setCancelableOutSide(isCancelableOutside)

        dialogBuilder.show()

    }


}
