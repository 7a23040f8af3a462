/*
 * Second step of adding or editing a vehicle: four child image pickers upload licence photos, and
 * their upload callbacks auto-fill the form fields and add image ids to a shared NewCarStep2_3
 * request object. onCreateView wires the pickers and listeners. onViewCreated pre-fills everything
 * from an optional CarInfo passed as "editInfo". The next-step button calls saveData, which
 * validates the fields, posts args to "JHCar/CarTwoStep", and on success starts
 * AddNewCarStep3Fragment with the same args. The trailer flag read from the arguments decides
 * which fields are required and which picker fills the load capacity.
 */
package com.galtanor.app.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.google.gson.reflect.TypeToken
import com.galtanor.app.App
import com.galtanor.app.R
import com.galtanor.app.entity.CarInfo
import com.galtanor.app.entity.ImgFile
import com.galtanor.app.entity.JhResponse
import com.galtanor.app.entity.NewCarStep2_3
import com.lzy.okgo.model.Response

class AddNewCarStep2Fragment : JHBaseFragment() {

    /**
     * Set in onCreateView from child fragments declared in the layout; the `as` casts throw there
     * if a picker is missing, so later `!!` uses rely on that.
     */
    var fragPicker1: UploadImgHelperFragment? = null
    var fragPicker2: UploadImgHelperFragment? = null
    var fragPicker3: UploadImgHelperFragment? = null
    var fragPicker4: UploadImgHelperFragment? = null
    private var isTailer = false
    /**
     * One request object that upload callbacks and saveData both write to; it is sent to the
     * server and then serialized into the next step's arguments.
     */
    private val args = NewCarStep2_3()
    private var editInfo: CarInfo? = null

    companion object {
        fun newInstance(): AddNewCarStep2Fragment {
            val args = Bundle()
            val fragment = AddNewCarStep2Fragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {

        val view = inflater.inflate(R.layout.fragment_add_new_car_step2, container, false)

        // When not in the editing state, the alert asks whether to abandon the unsubmitted data
        // and its callback pops back to MyCarFragment; otherwise the title acts as a plain back
        // press.
        view.findViewById<TextView>(com.galtanor.golib.R.id.tvTitle).setOnClickListener {
            if (!App.isEditingCarState) {
                // 提示
                alert("你的信息还未提交完成，你确定要放弃吗？") {
                    popTo(MyCarFragment::class.java, false)
                }
            } else {
                _mActivity.onBackPressed()
            }
        }

        view.findViewById<Button>(R.id.btnNextStep).setOnClickListener {
            saveData()
        }


        fragPicker1 = childFragmentManager.findFragmentById(R.id.fragPicker1) as UploadImgHelperFragment
        fragPicker2 = childFragmentManager.findFragmentById(R.id.fragPicker2) as UploadImgHelperFragment
        fragPicker3 = childFragmentManager.findFragmentById(R.id.fragPicker3) as UploadImgHelperFragment
        fragPicker4 = childFragmentManager.findFragmentById(R.id.fragPicker4) as UploadImgHelperFragment

        // newInstance only supplies an empty Bundle, so the caller must add "carId" and
        // "isTrailer"; if they are missing, Bundle returns 0 and false.
        args.carId = arguments!!.getInt("carId")

        isTailer = arguments!!.getBoolean("isTrailer")

        if (isTailer) {
            view.findViewById<LinearLayout>(R.id.llSecond).visibility = View.VISIBLE
        }

        fragPicker1?.let {
            it.init("travelCardFace", args.carId)
            it.setUploadListener(object : UploadImgHelperFragment.OnUploadResponseListener {
                override fun onResponseListener(response: Response<JhResponse<ArrayList<ImgFile>>>?) {

                    // 上传成功 自动填充一些表单项
                    val img = response!!.body().data!![0]
                    requireView().findViewById<EditText>(R.id.etCarType).setText(img.vehicleType)
                    requireView().findViewById<EditText>(R.id.etCarCapacity).setText("${img.approvedLoadCapacity}")
                    // Each successful upload appends, so uploading ids 5 then 9 adds "5," and then
                    // "9," to newImgId; re-uploads keep accumulating rather than replacing.
                    args.oldImgId += img.oldId
                    args.newImgId += "${img.id},"

                }
            })
        }

        fragPicker2?.let {
            it.init("travelCardBack", args.carId)
        }

        fragPicker3?.let {
            it.init("tailerCardFace", args.carId)
            it.setUploadListener(object : UploadImgHelperFragment.OnUploadResponseListener {
                override fun onResponseListener(response: Response<JhResponse<ArrayList<ImgFile>>>?) {
                    val img = response!!.body().data!![0]
                    requireView().findViewById<EditText>(R.id.etTailCarType).setText(img.g_VehicleType)
                    args.oldImgId += img.oldId
                    args.newImgId += "${img.id},"
                }
            })
        }

        fragPicker4?.let {
            it.init("tailerCardBack", args.carId)

            // The load capacity comes from picker 4 (trailer card back) for trailers and from
            // picker 2 (travel card back) otherwise; a capacity of 0 or less never overwrites the
            // field.
            if (isTailer) {
                it.setUploadListener(object : UploadImgHelperFragment.OnUploadResponseListener {
                    override fun onResponseListener(response: Response<JhResponse<ArrayList<ImgFile>>>?) {
                        val img = response!!.body().data!![0]
                        if (img.approvedLoadCapacity > 0) {
                            requireView().findViewById<EditText>(R.id.etCarCapacity).setText("${img.approvedLoadCapacity}")
                        }
                        args.oldImgId += img.oldId
                        args.newImgId += "${img.id},"
                    }
                })
            } else {
                // This inner `it` shadows the outer one and refers to picker 2, which has no
                // listener set anywhere else.
                fragPicker2?.let {
                    it.setUploadListener(object : UploadImgHelperFragment.OnUploadResponseListener {
                        override fun onResponseListener(response: Response<JhResponse<ArrayList<ImgFile>>>?) {
                            val img = response!!.body().data!![0]
                            if (img.approvedLoadCapacity > 0) {
                                requireView().findViewById<EditText>(R.id.etCarCapacity).setText("${img.approvedLoadCapacity}")
                            }
                            args.oldImgId += img.oldId
                            args.newImgId += "${img.id},"
                        }
                    })
                }
            }

        }

        return attachToSwipeBack(view)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Pre-filling happens here rather than in onCreateView because requireView only works once
        // onCreateView has returned the view.
        if (arguments!!.getSerializable("editInfo") != null) {
            editInfo = arguments!!.getSerializable("editInfo") as CarInfo
            editInfo?.let { info ->
                if (!info.img48?.fileSrc.isNullOrEmpty()) {
                    fragPicker1!!.loadRealImg(info.img48!!.fileSrc)
                }
                if (!info.img54?.fileSrc.isNullOrEmpty()) {
                    fragPicker2!!.loadRealImg(info.img54!!.fileSrc)
                }
                if (!info.img56?.fileSrc.isNullOrEmpty()) {
                    fragPicker3!!.loadRealImg(info.img56!!.fileSrc)
                }
                if (!info.img60?.fileSrc.isNullOrEmpty()) {
                    fragPicker4!!.loadRealImg(info.img60!!.fileSrc)
                }



                requireView().findViewById<EditText>(R.id.etCarType).setText(info.vehicleType)
                requireView().findViewById<EditText>(R.id.etCarCapacity).setText("${info.approvedLoadCapacity}")

                // These values overwrite anything the upload callbacks may already have filled.
                requireView().findViewById<EditText>(R.id.etTailCarType).setText(info.g_VehicleType)


            }
        }

    }

    private fun saveData() {

        val carType = requireView().findViewById<EditText>(R.id.etCarType).text.toString()
        val carCap = requireView().findViewById<EditText>(R.id.etCarCapacity).text.toString()
        val trailerType = requireView().findViewById<EditText>(R.id.etTailCarType).text.toString()

        // `&&` binds tighter than `||`, so the trailer type is required only when isTailer is
        // true; with isTailer false and trailerType empty, the check passes.
        if (carType.isEmpty() || carCap.isEmpty() || isTailer && trailerType.isEmpty()) {
            toastError("请填写完整信息!")
            return
        }

        // Wrapped in a lambda so it can either run at once or be handed to popAlert below; it uses
        // the field texts read when the button was tapped.
        val uploadStep: () -> Unit = {
            args.vehicleType = carType
            args.approvedLoadCapacity = carCap.toFloat()
            args.g_VehicleType = trailerType

            popLoading()
            upJsonRequest("JHCar/CarTwoStep", args, object : TypeToken<JhResponse<Boolean>>() {}.type) { response ->
                dismissLoading()
                val ok = response.body().data!!
                if (ok) {
                    val next = AddNewCarStep3Fragment.newInstance()
                    next.arguments!!.putSerializable("args", args)

                    // The CarInfo is passed on only in the edit flow, so step 3 can check for it
                    // the same way this fragment does.
                    if (arguments!!.getSerializable("editInfo") != null) {
                        next.arguments!!.putSerializable("editInfo", editInfo)
                    }

                    start(next)
                } else {
                    toastError(response.body().msg)

                }
            }
        }

        // All four pickers must report status true, even in non-trailer mode where the trailer
        // section stays hidden.
        fun allImgPassed(): Boolean {
            return (fragPicker1!!.status && fragPicker2!!.status
                    && fragPicker3!!.status && fragPicker4!!.status)
        }


        if (allImgPassed()) {
            uploadStep()
        } else {
            // Instead of uploading directly, uploadStep is passed to picker 1's popAlert, which
            // decides whether it runs.
            fragPicker1!!.popAlert(uploadStep)
        }


    }
}
