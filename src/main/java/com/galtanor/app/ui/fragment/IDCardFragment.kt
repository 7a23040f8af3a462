/*
 * Driver identity step screen with three child upload fragments, set up with the tags "IDFace",
 * "IDBack" and "handerID". Each finished upload adds its image ids to the shared args object, and
 * the first picker also fills the ID number field from the response. Once the view exists,
 * onViewCreated fills the pickers and text fields from App.driver. The next-step button builds the
 * request from the current field values and posts args to "JHDriver/DriverOneSetp". A true result
 * opens DriverCardFragment.
 */
package com.galtanor.app.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import com.galtanor.app.App
import com.galtanor.app.R
import com.galtanor.app.entity.EditDriverStep1
import com.galtanor.app.entity.ImgFile
import com.galtanor.app.entity.JhResponse
import com.google.gson.reflect.TypeToken
import com.lzy.okgo.model.Response

class IDCardFragment : JHBaseFragment() {

    /**
     * Assigned in onCreateView before any other use, which is why the later !! accesses rely on
     * onCreateView having run.
     */
    var fragPicker1: UploadImgHelperFragment? = null
    var fragPicker2: UploadImgHelperFragment? = null
    var fragPicker3: UploadImgHelperFragment? = null
    /**
     * Request body for the step. The upload callbacks fill the image id strings, and saveData
     * fills the name and ID number.
     */
    var args = EditDriverStep1()
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_id_card, container, false)
        view.findViewById<TextView>(com.galtanor.golib.R.id.tvTitle).setOnClickListener { _mActivity.onBackPressed() }

        // The casts throw if the layout does not declare these child fragments with matching ids.
        fragPicker1 = childFragmentManager.findFragmentById(R.id.fragPicker1) as UploadImgHelperFragment
        fragPicker2 = childFragmentManager.findFragmentById(R.id.fragPicker2) as UploadImgHelperFragment
        fragPicker3 = childFragmentManager.findFragmentById(R.id.fragPicker3) as UploadImgHelperFragment

        fragPicker1!!.init("IDFace")
        fragPicker2!!.init("IDBack")
        fragPicker3!!.init("handerID")

        fragPicker1!!.setUploadListener(object : UploadImgHelperFragment.OnUploadResponseListener {
            override fun onResponseListener(response: Response<JhResponse<ArrayList<ImgFile>>>?) {
                // Only the first ImgFile is read. A null response, null data or an empty list
                // throws here.
                val imgFile = response!!.body().data!![0]
                // The ID number field is overwritten only when the upload returns a non-empty
                // driverSfz.
                if (imgFile.driverSfz.isNotEmpty()) {
                    requireView().findViewById<EditText>(R.id.etIDNo).setText(imgFile.driverSfz)
                }
                args.oldImgId = args.oldImgId + imgFile.oldId
                // newImgId gets a trailing comma after each id, while oldImgId is appended with no
                // separator. Uploads returning ids 12 and then 15 add "12,15," to newImgId.
                args.newImgId = args.newImgId + imgFile.id + ","
            }

        })
        fragPicker2!!.setUploadListener(object : UploadImgHelperFragment.OnUploadResponseListener {
            override fun onResponseListener(response: Response<JhResponse<ArrayList<ImgFile>>>?) {
                val imgFile = response!!.body().data!![0]
                args.oldImgId = args.oldImgId + imgFile.oldId
                args.newImgId = args.newImgId + imgFile.id + ","
            }

        })
        fragPicker3!!.setUploadListener(object : UploadImgHelperFragment.OnUploadResponseListener {
            override fun onResponseListener(response: Response<JhResponse<ArrayList<ImgFile>>>?) {
                val imgFile = response!!.body().data!![0]
                args.oldImgId = args.oldImgId + imgFile.oldId
                args.newImgId = args.newImgId + imgFile.id + ","
            }

        })
        view.findViewById<Button>(R.id.btnNextStep).setOnClickListener { saveData() }
        return attachToSwipeBack(view)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs after onCreateView, so the pickers are already assigned. Each image loads only if
        // its stored fileSrc is non-empty.
        if (App.driver != null) {
            App.driver!!.let {
                if (!it.img44?.fileSrc.isNullOrEmpty())
                    fragPicker1!!.loadRealImg(it.img44!!.fileSrc)
                if (!it.img45?.fileSrc.isNullOrEmpty())
                    fragPicker2!!.loadRealImg(it.img45!!.fileSrc)
                if (!it.img80?.fileSrc.isNullOrEmpty())
                    fragPicker3!!.loadRealImg(it.img80!!.fileSrc)

                requireView().findViewById<EditText>(R.id.etIDNo).setText(it.driverID)
                requireView().findViewById<EditText>(R.id.etName).setText(it.driverName)


            }

        }
    }


    private fun saveData() {
        // Reads the fields when it is invoked, not when it is created, so a deferred call through
        // popAlert uses the text as it is then. driverName on App.driver is updated before the
        // request, whatever the server replies.
        val next: () -> Unit = {
            val idNo = requireView().findViewById<EditText>(R.id.etIDNo).text.toString()
            App.driver?.driverName = requireView().findViewById<EditText>(R.id.etName).text.toString()
            args.driverName = requireView().findViewById<EditText>(R.id.etName).text.toString()
            args.driverID = requireView().findViewById<EditText>(R.id.etIDNo).text.toString()

            if (idNo.isNotEmpty()) {
                val responseType = object : TypeToken<JhResponse<Boolean>>(){}.type
                // Runs the request only with a non-empty ID number. A null data field in the reply
                // throws on the !!.
                upJsonRequest("JHDriver/DriverOneSetp",args,responseType){
                    if (it.body().data!!){
                        start(DriverCardFragment.newInstance())
                    }else{
                        toastError(it.body().msg)
                    }
                }
            } else {
                toastError("请填写身份证号码")

            }
        }
        // Skip the confirmation only when all three images are ready
        if (fragPicker1!!.status && fragPicker2!!.status && fragPicker3!!.status) {
            next()
        } else {
            // Incomplete pickers hand next to the first picker's alert as its callback.
            fragPicker1!!.popAlert(next)
        }

    }

    companion object {
        fun newInstance(): IDCardFragment {

            // Arguments are an empty Bundle, so the fragment carries no input state.
            val args = Bundle()

            val fragment = IDCardFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
