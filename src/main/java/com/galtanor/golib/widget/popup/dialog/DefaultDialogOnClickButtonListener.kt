/*
 * Button callbacks for a default dialog; by default, cancel just dismisses it.
 */
package com.galtanor.golib.widget.popup.dialog

abstract class DefaultDialogOnClickButtonListener {

    abstract fun onClickOk(dialog: KoDialog)


    open fun onClickCancel(dialog: KoDialog) {
        dialog.dismiss()
    }

}
