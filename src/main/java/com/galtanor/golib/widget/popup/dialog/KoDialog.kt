package com.galtanor.golib.widget.popup.dialog

import android.app.Dialog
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

class KoDialog() : DialogFragment() {
    private lateinit var dialogOptions: DialogOptions

    constructor(options: DialogOptions) : this() {
        dialogOptions = options
    }

    // After a rotation or a process restore the system re-creates a shown dialog through the
    // constructor without options. With nothing to show, it closes before it makes a view.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (!::dialogOptions.isInitialized) dismiss()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        // An already supplied layoutView wins over layoutRes. If neither is set, this throws
        // instead of showing an empty dialog.
        val view = dialogOptions.layoutView ?: if (dialogOptions.layoutRes > 0) {
            inflater.inflate(dialogOptions.layoutRes, container, false)
        } else {
            throw IllegalStateException("view can't null")
        }
        // A view kept from an earlier showing still sits in that dialog's window.
        (view.parent as? ViewGroup)?.removeView(view)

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

    // The title is turned off here: by onViewCreated the dialog already holds its content, and
    // requestWindowFeature then throws.
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        super.onCreateDialog(savedInstanceState).apply { requestWindowFeature(Window.FEATURE_NO_TITLE) }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        dialog?.run {
            // The options' isCancelable flag is set on the fragment, which copies it onto the
            // dialog. Outside touches are controlled separately by outsideCancelable.
            this@KoDialog.isCancelable = dialogOptions.isCancelable
            setCanceledOnTouchOutside(dialogOptions.outsideCancelable)
            // 返回键按下且不可取消时消费该事件
            setOnKeyListener { _, keyCode, event ->
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (event.action == KeyEvent.ACTION_DOWN) {
                        if (!isCancelable) {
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
        return view!!.findViewById<View>(id)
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
