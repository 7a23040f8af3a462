/*
 * Collects two car images and an insurance date, then sends them with the car data passed in by
 * the caller. Two child UploadImgHelperFragment pickers are tied to args.carId, and each upload
 * response appends its file ids to the shared args object. The date field starts at today, or at
 * the stored insurance time when an editInfo argument is present, and a date dialog can change it.
 * The next button runs saveData, which copies the date into args and posts the whole object. A
 * true result shows a toast and pops back to SelfInfoFragment.
 */
package com.galtanor.app.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.google.gson.reflect.TypeToken
import com.galtanor.app.App
import com.galtanor.app.R
import com.galtanor.app.entity.CarInfo
import com.galtanor.app.entity.ImgFile
import com.galtanor.app.entity.JhResponse
import com.galtanor.app.entity.NewCarStep2_3
import com.galtanor.golib.utils.DateUtils
import com.lzy.okgo.model.Response
import java.util.Date

class AddNewCarStep3Fragment : JHBaseFragment() {

    var fragPicker1 : UploadImgHelperFragment? = null
    var fragPicker2 : UploadImgHelperFragment? = null

    /**
     * Starts empty but is replaced in onCreateView by the object from arguments; the upload
     * listeners and saveData both write into it, so it carries everything sent to the server.
     */
    var args = NewCarStep2_3()

    companion object {
        fun newInstance(): AddNewCarStep3Fragment {
            val args = Bundle()
            val fragment = AddNewCarStep3Fragment()
            fragment.arguments = args
            return fragment
        }
    }
    private var editInfo : CarInfo? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_add_new_car_step3, container, false)

        view.findViewById<TextView>(R.id.tvTitle).setOnClickListener(
            object : View.OnClickListener {
                override fun onClick(view: View) {
                    // The block given to alert leaves in one of two ways, depending on
                    // App.isEditingCarState: it pops to MyCarFragment, or it does a plain back
                    // press.
                    alert("你的信息还未提交完成，你确定要放弃吗？"){
                        if(!App.isEditingCarState) {
                            popTo(MyCarFragment::class.java, false)
                        } else
                            _mActivity.onBackPressed()
                    }
                }
            }
        )

        view.findViewById<Button>(R.id.btnNextStep).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                start(AddNewCarStep4Fragment.newInstance())
            }
        })
        fragPicker1 = childFragmentManager.findFragmentById(R.id.fragPicker1) as UploadImgHelperFragment
        fragPicker2 = childFragmentManager.findFragmentById(R.id.fragPicker2) as UploadImgHelperFragment
        // The caller must put a NewCarStep2_3 under "args", because newInstance supplies an empty
        // Bundle; if the value is missing, this cast throws.
        args = arguments!!.getSerializable("args") as NewCarStep2_3
        fragPicker1!!.init("insureanceBill", args.carId)
        fragPicker2!!.init("carHead45", args.carId)

        fragPicker1!!.setUploadListener(object : UploadImgHelperFragment.OnUploadResponseListener {
            // Only the first ImgFile of the response is used. newImgId grows by one id plus a
            // trailing comma per upload, so ids 5 then 9 give "5,9,".
            override fun onResponseListener(response: Response<JhResponse<ArrayList<ImgFile>>>?) {
                val file = response!!.body().data!![0]
                args.oldImgId += file.oldId
                args.newImgId += "${file.id},"
            }
        })
        fragPicker2!!.setUploadListener(object : UploadImgHelperFragment.OnUploadResponseListener {
            override fun onResponseListener(response: Response<JhResponse<ArrayList<ImgFile>>>?) {
                val file = response!!.body().data!![0]
                args.oldImgId += file.oldId
                args.newImgId += "${file.id},"
            }
        })


        view.findViewById<TextView>(R.id.tvLastDate).text = DateUtils.format(Date())
        view.findViewById<Button>(R.id.btnNextStep).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                saveData()
            }
        })

        view.findViewById<TextView>(R.id.tvLastDate).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                popDeateDialog(requireView().findViewById<TextView>(R.id.tvLastDate))
            }
        })

        return attachToSwipeBack(view)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs after onCreateView, so an edited car's stored insurance time overwrites the current
        // date set there, and its existing images are shown in the pickers.
        if(arguments!!.getSerializable("editInfo") != null) {
            val info = arguments!!.getSerializable("editInfo") as CarInfo
            if(!info.img61!!.fileSrc.isNullOrEmpty()) {
                fragPicker1!!.loadRealImg(info.img61!!.fileSrc)
            }
            if(!info.img78!!.fileSrc.isNullOrEmpty())
                fragPicker2!!.loadRealImg(info.img78!!.fileSrc)
            requireView().findViewById<TextView>(R.id.tvLastDate).text = info.compulsoryInsuranceTime.toString()
        }
    }

    private fun saveData() {
        fun uploadStep() {
            popLoading()
            args.compulsoryInsuranceTime = requireView().findViewById<TextView>(R.id.tvLastDate).text.toString()
            upJsonRequest("JHCar/CarThreeStep", args,
                object: TypeToken<JhResponse<Boolean>>(){}.type) {
                    dismissLoading()
                    // Loading is dismissed on every response, but the toast and navigation happen
                    // only when data is true.
                    if(it.body().data!!) {
                        toastSuccess("保存成功，请等待审核...")
                        popTo(SelfInfoFragment::class.java, true)
                    }
                }
        }
        // If either picker reports a false status, uploadStep is not posted right away; it is
        // handed to fragPicker1's popAlert as the callback instead.
        if(!fragPicker1!!.status || !fragPicker2!!.status){
            fragPicker1!!.popAlert(::uploadStep)
        } else{
            uploadStep()
        }
    }


}
