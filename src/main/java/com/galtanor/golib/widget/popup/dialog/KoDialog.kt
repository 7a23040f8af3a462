package com.galtanor.golib.widget.popup.dialog

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.galtanor.golib.R

class KoDialog(options: DialogOptions) : DialogFragment() {
    private var dialogOptions: DialogOptions = options

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The dialog exists by now but has no content yet, which a window feature needs.
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)

        // An already supplied layoutView wins over layoutRes. If neither is set, this throws
        // instead of showing an empty dialog.
        val view = dialogOptions.layoutView ?: if (dialogOptions.layoutRes > 0) {
            inflater.inflate(dialogOptions.layoutRes, container, false)
        } else {
            throw IllegalStateException("view can't null")
        }

        if (dialogOptions.isDefaultDialog) {
            view.findViewById<TextView>(R.id.dialog_title).text = dialogOptions.title
            view.findViewById<TextView>(R.id.dialog_content).text = dialogOptions.tipContent
            view.findViewById<Button>(R.id.btnCancel).setOnClickListener {
                dialogOptions.defaultDialogOnClickButtonListener?.onClickCancel(this)
                this.dismiss()
            }
            view.findViewById<Button>(R.id.btnOK).setOnClickListener {
                dialogOptions.defaultDialogOnClickButtonListener?.onClickOk(this)
                this.dismiss()
            }
        }

        // The view is written back into the options, so a later onCreateView reuses this same View
        // instead of inflating again.
        dialogOptions.layoutView = view
        dialogOptions.customListener?.customLayout(view)

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        dialog?.run {
            // The fragment's own isCancelable flag is copied onto the dialog here. Outside touches
            // are controlled separately by outsideCancelable.
            setCancelable(isCancelable)
            setCanceledOnTouchOutside(dialogOptions.outsideCancelable)
            // 返回键按下且可取消时消费该事件
            setOnKeyListener { _, keyCode, event ->
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (event.action == KeyEvent.ACTION_DOWN) {
                        if (isCancelable) {
                            return@setOnKeyListener true
                        }
                    }
                }
                // Returning false leaves every other key, and key-up events, to the dialog's
                // default handling.
                return@setOnKeyListener false
            }
        }
    }


    override fun onStart() {
        super.onStart()

        val window = dialog?.window
        // A transparent window background lets the layout's own background show without the
        // default frame.
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window?.setWindowAnimations(dialogOptions.animRes)

        val lp: WindowManager.LayoutParams? = window?.attributes
        lp?.width = ViewGroup.LayoutParams.WRAP_CONTENT
        // Only positive sizes are applied. Zero, WRAP_CONTENT (-2) and MATCH_PARENT (-1) all end
        // up as wrap content.
        if (dialogOptions.width > 0) {
            lp?.width = dialogOptions.width
        }

        lp?.height = ViewGroup.LayoutParams.WRAP_CONTENT
        if (dialogOptions.height > 0) {
            lp?.height = dialogOptions.height
        }

        lp?.dimAmount = dialogOptions.dimAmount
        lp?.gravity = dialogOptions.gravity
        // Assigning the attributes back is what applies the changed width, height, dim and gravity
        // to the window.
        if (null != window && null != lp) {
            window.attributes = lp
        }
    }

    fun getViewById(id:Int):View{
        // This throws if called before onCreateView or after the view is destroyed.
        val v = view !!
        return v.findViewById<View>(id)
    }

    fun showNow(){
        // Both show variants use the fixed tag "KoDialog". showNow commits synchronously.
        showNow(dialogOptions.fragmentManager, "KoDialog")
    }

    /**
     * 普通show
     */
    fun show() {
        show(dialogOptions.fragmentManager, "KoDialog")
    }
}
