/*
 * Runs the first step of a car entry form: it collects a plate number, a refit choice with refit
 * content and remarks, and a container length, posts them to "JHCar/CarOneStep", and opens
 * AddNewCarStep2Fragment with the returned id. All input builds up in the shared args object,
 * first from the selection callbacks and then from saveData. When the arguments carry a CarInfo
 * under "editInfo", onViewCreated prefills the views and args from it, and that CarInfo is passed
 * on to step 2.
 */
package com.galtanor.app.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView

import com.google.gson.reflect.TypeToken
import com.galtanor.app.R
import com.galtanor.app.entity.CarInfo
import com.galtanor.app.entity.JhResponse
import com.galtanor.app.entity.NewCarStep1
import com.galtanor.app.entity.NewCarStep1Result

class AddNewCarStep1Fragment : JHBaseFragment() {

    /**
     * Request body for the step-one call; the popup callbacks write the refit and length fields as
     * the user picks, saveData adds the typed text, and edit mode also sets id.
     */
    var args = NewCarStep1()
    private var editInfo: CarInfo? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_add_new_car_step1, container, false)
        view.findViewById<TextView>(com.galtanor.golib.R.id.tvTitle).setOnClickListener {
            _mActivity.onBackPressed()
        }
        view.findViewById<Button>(R.id.btnNextStep).setOnClickListener {
            start(AddNewCarStep2Fragment.newInstance())
        }
        // Keeps args.isRefit in step with the checked button and shows the refit options only for
        // rbEdit; any other id leaves visibility unchanged but sets isRefit to false.
        view.findViewById<RadioGroup>(R.id.rgSelRefit).setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                R.id.rbEdit -> {
                    requireView().findViewById<LinearLayout>(R.id.llEditOption).visibility =
                        View.VISIBLE
                }
                R.id.rbNormal -> {
                    requireView().findViewById<LinearLayout>(R.id.llEditOption).visibility =
                        View.GONE
                }
            }
            args.isRefit = checkedId == R.id.rbEdit
        }
        view.findViewById<TextView>(R.id.tvEditItem).setOnClickListener {
            popBottomSelect(69, "请选择车辆改装内容") { item, _ ->
                val view = requireView().findViewById<TextView>(R.id.tvEditItem)
                view.text = item.name
                args.refitText = item.name
                args.refitID = item.id
            }
        }
        view.findViewById<TextView>(R.id.tvCarLen).setOnClickListener {
            popBottomSelect(29, "请选择货箱长度，单位:米", true) { item, _ ->
                val view = requireView().findViewById<TextView>(R.id.tvCarLen)
                // The view shows the unit suffix, while args keeps the bare name that saveData
                // checks for emptiness.
                view.text = item.name + "米"
                args.containerLength = item.id
                args.containerLengthName = item.name
            }
        }

        view.findViewById<Button>(R.id.btnNextStep).setOnClickListener {
            saveData()
        }
        return attachToSwipeBack(view)
    }

    private fun saveData() {
        args.carNumber = requireView().findViewById<EditText>(R.id.etCarNo).text.toString()
        args.refitRemarks = requireView().findViewById<EditText>(R.id.etRemark).text.toString()
        // Read back from the view so that a prefilled edit value counts as selected even when the
        // popup was never opened.
        args.refitText = requireView().findViewById<TextView>(R.id.tvEditItem).text.toString()
        // Checks run in order: plate number, then refit content only when refit is on, then
        // container length; for example, refit on with an empty refit label stops with an error
        // before any request is sent.
        if (args.carNumber.isNotEmpty()) {
            if (args.isRefit && args.refitText.isEmpty()) {
                toastError("请选择改装内容")
                return
            }
            if (args.containerLengthName.isEmpty()) {
                toastError("请选择货箱长度")
                return
            }
            popLoading()
            val jsonType = object : TypeToken<JhResponse<NewCarStep1Result>>() {}.type
            upJsonRequest<NewCarStep1Result, Any>("JHCar/CarOneStep", args, jsonType) {
                dismissLoading()
                val res = it.body().data
                val next = AddNewCarStep2Fragment.newInstance()
                // editInfo is non-null only in edit mode, so these safe calls write the new id and
                // trailer flag into the object forwarded below.
                editInfo?.id = res!!.id
                editInfo?.isTrailer = res!!.isTrailer
                next.arguments!!.putBoolean("isTrailer", res!!.isTrailer)
                next.arguments!!.putInt("carId", res.id)
                if (arguments!!.getSerializable("editInfo") != null) next.arguments!!.putSerializable(
                    "editInfo",
                    editInfo
                )
                start(next)
            }
        } else toastError("车牌号不能为空!")
    }

    companion object {
        /**
         * Always attaches a Bundle, so the arguments!! reads in onViewCreated and saveData find
         * one; the optional "editInfo" entry belongs in this Bundle.
         */
        fun newInstance() = AddNewCarStep1Fragment().apply {
            val args = Bundle()
            arguments = args
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (arguments!!.getSerializable("editInfo") != null) {
            editInfo = arguments!!.getSerializable("editInfo") as CarInfo
            requireView().findViewById<EditText>(R.id.etCarNo).setText(editInfo!!.carNumber)
            // Checking the button fires the group's listener above, which also sets args.isRefit
            // from the saved value.
            requireView().findViewById<RadioGroup>(R.id.rgSelRefit)
                .findViewById<RadioButton>(if (editInfo!!.isRefit) R.id.rbEdit else R.id.rbNormal)
                .isChecked = true
            requireView().findViewById<LinearLayout>(R.id.llEditOption).visibility =
                if (editInfo!!.isRefit) View.VISIBLE else View.GONE
            requireView().findViewById<TextView>(R.id.tvCarLen).text =
                editInfo!!.containerLengthName + "米"
            requireView().findViewById<TextView>(R.id.tvEditItem).text = editInfo!!.refitText
            requireView().findViewById<EditText>(R.id.etRemark).setText(editInfo!!.refitRemarks)
            // Copied into args here because the length popup, which normally fills these fields,
            // may never be opened in edit mode.
            args.containerLength = editInfo!!.containerLength.toInt()
            args.containerLengthName = editInfo!!.containerLengthName
            args.id = editInfo!!.id
        }
    }
}
