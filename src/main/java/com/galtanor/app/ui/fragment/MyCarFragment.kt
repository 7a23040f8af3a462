/*
 * Shows the user's cars one at a time: each time the screen becomes visible it fetches the car
 * list, puts the plate numbers in the spinner and fills the detail fields for the chosen car. The
 * fields currentSpinnerIndex and selectCarId hold that choice, and the click handlers read them.
 * Edit, insurance update and preview hand the chosen CarInfo or its id to the next fragment
 * through its arguments bundle. Edit first asks the server whether the car may be edited, and
 * delete sends its request from inside an alert block.
 */
package com.galtanor.app.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.google.gson.reflect.TypeToken
import com.jaredrummler.materialspinner.MaterialSpinner
import com.galtanor.app.App
import com.galtanor.app.R
import com.galtanor.app.entity.CarID
import com.galtanor.app.entity.CarInfo
import com.galtanor.app.entity.JhResponse
import com.galtanor.app.entity.PubCommon
import com.galtanor.golib.utils.DateUtils
import com.lzy.okgo.model.Response

class MyCarFragment : JHBaseFragment() {
    private var spinner: MaterialSpinner? = null
    /**
     * Index into datas of the car shown in the spinner, set together with selectCarId by
     * loadCarInfo and the item listener.
     */
    private var currentSpinnerIndex: Int = 0

    //list datas
    private var datas = ArrayList<CarInfo>()
    /**
     * -1 means no car is selected. Each loaded list sets it to its first car, or back to -1 when
     * the list is empty, and at -1 the edit, update, preview and delete actions refuse to run.
     */
    private var selectCarId = -1

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_my_car, container, false)

        view.findViewById<TextView>(R.id.tvBack).setOnClickListener { _mActivity.onBackPressed() }

        //编辑已有车辆
        view.findViewById<TextView>(R.id.tvEdit).setOnClickListener {
            // The !! on arguments further down throws if newInstance leaves the bundle null.
            val addCarFragment = AddNewCarStep1Fragment.newInstance()
            if (selectCarId == -1) {
                toastError("请选择你要编辑的车辆")
            } else {

                //判断车辆是否被约单，如果没有被约单才能编辑
                //是否可以编辑
                upJsonRequest("JHCar/IsCar", CarID(selectCarId),
                    object : TypeToken<JhResponse<Boolean>>() {}.type) { response: Response<JhResponse<Boolean>>? ->
                    if (response!!.body().data!!) {
                        // Marks edit mode for the next screen, while the add handler sets it to
                        // false.
                        App.isEditingCarState = true
                        // The car at currentSpinnerIndex is the same one selectCarId names,
                        // because both are always set together.
                        addCarFragment.arguments!!.putSerializable(
                            "editInfo",
                            datas[currentSpinnerIndex]
                        )
                        start(addCarFragment)
                    } else {
                        toastError(response.body().msg)
                    }
                }
            }
        }
        //新增
        view.findViewById<TextView>(R.id.tvAddNew).setOnClickListener {
            App.isEditingCarState = false
            start(AddNewCarStep1Fragment.newInstance())
        }
        //更新交强险
        view.findViewById<TextView>(R.id.tvUpdate).setOnClickListener {
            if (selectCarId == -1) {
                toastError("请选择你要更新交强险的车辆")
            } else {
                val updInsurance = UpdateInsuranceFragment.newInstance()
                updInsurance.arguments!!.putSerializable("editInfo", datas[currentSpinnerIndex])
                start(updInsurance)
            }
        }
        //删除
        view.findViewById<TextView>(R.id.tvDel).setOnClickListener {
            // delCarById does its own check for -1, so none is needed here.
            delCarById(selectCarId)
        }
        spinner = view.findViewById<MaterialSpinner>(R.id.spinner)
        view.findViewById<Button>(R.id.btnPreview).setOnClickListener {
            if (selectCarId == -1) {
                toastError("请选择你要查看的车辆")
            } else {
                val previewFragment = MyCarPreviewFragment.newInstance()
                previewFragment.arguments!!.putInt("carId", selectCarId)
                start(previewFragment)
            }
        }
        return attachToSwipeBack(view)
    }

    override fun onSupportVisible() {
        super.onSupportVisible()
        // Reloading on every return to this screen lets changes made by the add, edit or update
        // screens show up.
        loadCarInfo()
    }

    private fun loadCarInfo() {
        // Any() is sent as an empty request body.
        upJsonRequest("JHCar/GetPage", Any(),
            object : TypeToken<JhResponse<ArrayList<CarInfo>>>() {}.type) { response: Response<JhResponse<ArrayList<CarInfo>>>? ->
            // The screen may have been left before the answer came, and then there is no view to
            // fill.
            if (view == null) return@upJsonRequest
            datas = response!!.body().data!!
            val items = ArrayList<Any>()
            // Items are built in the same order as datas, so with two cars the spinner positions 0
            // and 1 match datas[0] and datas[1].
            for (i in 0 until datas.size) {
                items.add(datas[i].carNumber)
            }
            spinner!!.setItems(items)
            // Keep spinner, currentSpinnerIndex and selectCarId in step whenever a list arrives; an
            // empty one leaves no car selected.
            if (items.size > 0) {
                spinner!!.setSelectedIndex(0)
                currentSpinnerIndex = 0
                selectCarId = datas[0].id
                resetValueBySpinner(datas[0])
            } else {
                selectCarId = -1
            }
            // A new listener is set on each load and reads the current datas, so a position always
            // points into the newest list.
            spinner!!.setOnItemSelectedListener(object :
                MaterialSpinner.OnItemSelectedListener<Any> {
                override fun onItemSelected(
                    spinner: MaterialSpinner,
                    position: Int,
                    id: Long,
                    item: Any
                ) {
                    //select car number
                    currentSpinnerIndex = position
                    selectCarId = datas[position].id
                    resetValueBySpinner(datas[position])
                }
            })
        }
    }

    /**
     * 根据选中的车辆信息，更新页面信息
     */
    fun resetValueBySpinner(car: CarInfo) {
        // Reached only after loadCarInfo's view check or from the spinner listener, so the view is
        // expected to be present here.
        view!!.findViewById<TextView>(R.id.tvCarNumber).setText(car.carNumber)
        view!!.findViewById<TextView>(R.id.tvCarType).setText(car.vehicleType)
        // Shows a yes or no word for the refit flag.
        view!!.findViewById<TextView>(R.id.tvIsRefit).setText(if (car.isRefit) "是" else "否")
        // Appends the metre unit to the length name.
        view!!.findViewById<TextView>(R.id.tvCarLen).setText(car.containerLengthName + "米")
        view!!.findViewById<TextView>(R.id.tvCanLoad).setText(car.approvedLoadCapacity.toString())
        view!!.findViewById<TextView>(R.id.tvCarAge).setText(car.carAge.toString())
        view!!.findViewById<TextView>(R.id.tvDate).setText(
            DateUtils.format(car.compulsoryInsuranceTime)
        )
    }

    private fun delCarById(carId: Int) {
        // Reads the field rather than the parameter, and the only caller passes that same field.
        if (selectCarId == -1) {
            toastError("请选择车辆!")
            return
        }
        // The delete request is sent only when the alert block runs its body.
        alert {
            upJsonRequest(
                "JHCar/Delete",
                PubCommon(carId),
                object : TypeToken<JhResponse<Boolean>>() {}.type
            ) { response: Response<JhResponse<Boolean>>? ->
                run {
                    if (response!!.body().data!!) {
                        toastSuccess(response.body().msg)
                        // After a successful delete the screen closes instead of reloading the
                        // list.
                        _mActivity.onBackPressed()
                    } else {
                        toastError(response.body().msg)
                    }
                }
            }
        }
    }
    companion object {
        fun newInstance(): MyCarFragment {
            // An empty bundle is attached so callers can put values into arguments right away.
            val args = Bundle()
            val fragment = MyCarFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
