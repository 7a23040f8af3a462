/*
 * Drives the driver's-licence step of the driver profile. Two child UploadImgHelperFragment
 * pickers (front and back) are found in the layout, and their upload callbacks collect image ids
 * into the shared EditDriverStep2 `args`. The front upload also fills the driving type and driving
 * age fields. `onViewCreated` prefills those fields from `App.driver`, so it depends on the
 * pickers that `onCreateView` assigns first. Next step runs `saveData`, which checks both pickers
 * and submits `args` as JSON before opening BankCardFragment.
 */
package com.galtanor.app.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.google.gson.reflect.TypeToken
import com.galtanor.app.App
import com.galtanor.app.R
import com.galtanor.app.entity.EditDriverStep2
import com.galtanor.app.entity.ImgFile
import com.galtanor.app.entity.JhResponse
import com.lzy.okgo.model.Response
import java.lang.reflect.Type

class DriverCardFragment : JHBaseFragment() {

    companion object {
        fun newInstance(): DriverCardFragment {
            val args = Bundle()
            val fragment = DriverCardFragment()
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Nullable only until `onCreateView` assigns them. Every later use unwraps them with `!!`, so
     * they must not be touched before the view exists.
     */
    var fragPicker1: UploadImgHelperFragment? = null
    var fragPicker2: UploadImgHelperFragment? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_driver_card, container, false)

        // An `as` cast on a missing fragment throws, so the layout must contain both picker
        // fragment ids.
        fragPicker1 = childFragmentManager.findFragmentById(R.id.fragDriverCard1) as UploadImgHelperFragment
        fragPicker2 = childFragmentManager.findFragmentById(R.id.fragDriverCard2) as UploadImgHelperFragment
        // The string passed to `init` is the only thing that distinguishes the front picker from
        // the back picker.
        fragPicker1!!.init("driverCardFace")
        fragPicker2!!.init("driverCardBack")

        fragPicker1!!.setUploadListener(object : UploadImgHelperFragment.OnUploadResponseListener {
            override fun onResponseListener(response: Response<JhResponse<ArrayList<ImgFile>>>?) {
                // Only the first returned ImgFile is used. A null response or empty data throws
                // instead of being skipped.
                var item = response!!.body().data!![0]
                args.oldImgId += item.oldId
                // Each upload appends its id with a trailing comma, so two uploads returning ids 5
                // and 9 add "5,9,".
                args.newImgId += "${item.id},"
                requireView().findViewById<EditText>(R.id.etDrivingType).setText("${item.drivingType}")
                requireView().findViewById<EditText>(R.id.etDrivingAge).setText("${item.drivingAge}")
            }
        })
        fragPicker2!!.setUploadListener(object : UploadImgHelperFragment.OnUploadResponseListener {
            override fun onResponseListener(response: Response<JhResponse<ArrayList<ImgFile>>>?) {
                var item = response!!.body().data!![0]
                args.oldImgId += item.oldId
                args.newImgId += "${item.id},"
            }
        })
        view.findViewById<TextView>(com.galtanor.golib.R.id.tvTitle).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                _mActivity.onBackPressed()
            }
        })

        view.findViewById<Button>(R.id.btnNextStep).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                saveData()
            }
        })
        return attachToSwipeBack(view)
    }

    /**
     * 如果已经上传过了
     *
     * 显示上传结果
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // With no cached driver, the pickers and fields keep their layout defaults.
        if (App.driver != null) {
            var driver = App.driver!!
            if (driver.img47?.fileSrc.isNullOrEmpty()== false) {
                fragPicker1!!.loadRealImg(driver.img47.fileSrc)
            }
            if (driver.img53?.fileSrc.isNullOrEmpty() == false) {
                fragPicker2!!.loadRealImg(driver.img53.fileSrc)
            }
            requireView().findViewById<EditText>(R.id.etDrivingType).setText(driver.drivingType)
            requireView().findViewById<EditText>(R.id.etDrivingAge).setText("${driver.drivingAge}")
        }
    }

    /**
     * Request body shared by the upload callbacks and `saveData`. The callbacks fill the image ids
     * and `saveData` fills the text fields.
     */
    var args: EditDriverStep2 = EditDriverStep2()


    private fun saveData() {
        // Deferred so that it can run either immediately or later through the picker alert.
        var next = {
            var drivingType = requireView().findViewById<EditText>(R.id.etDrivingType).text.toString()
            var drivingAge = requireView().findViewById<EditText>(R.id.etDrivingAge).text.toString()
            args.drivingType = drivingType
            args.drivingAge = drivingAge

            if (drivingType.length > 0 && drivingAge.length > 0) {
                // Tells the request helper to parse the reply as a JhResponse whose data is a
                // Boolean.
                val responseBeanType: Type = object : TypeToken<JhResponse<Boolean>>() {}.type
                upJsonRequest("JHDriver/DriverTwoSetp", args, responseBeanType) { response ->
                    if (response.body().data!!) {
                        start(BankCardFragment.newInstance())
                    } else {
                        toastError(response.body().msg)
                    }
                }
            } else {
                toastError("请填写完整信息")
            }

        }

        // `next` runs directly only when both pickers report `status` true. Otherwise it is handed
        // to the front picker's `popAlert`.
        if (fragPicker1!!.status && fragPicker2!!.status) {
            next()
        } else {
            fragPicker1!!.popAlert(next)
        }
    }

}
