/*
 * Edits a car's insurance date and submits it to the server. On view creation the date label
 * defaults to today. If an "editInfo" CarInfo argument is present, the embedded image picker is
 * set up for that car, any existing image is loaded, the stored insurance time is shown and carId
 * is recorded. Tapping update sends carId with the label's current text to "JHCar/EditInsurance".
 * A true result returns to MyCarFragment.
 */
package com.galtanor.app.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.google.gson.reflect.TypeToken
import com.galtanor.app.R
import com.galtanor.app.entity.CarInfo
import com.galtanor.app.entity.JhResponse
import com.galtanor.app.entity.ReqUpdateInsurance
import com.galtanor.golib.utils.DateUtils
import com.lzy.okgo.model.Response
import java.util.Date

class UpdateInsuranceFragment : JHBaseFragment() {

    companion object {
        fun newInstance(): UpdateInsuranceFragment {
            val args = Bundle()
            val fragment = UpdateInsuranceFragment()
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Stays 0 unless the editInfo argument supplies an id, and is sent as-is in the request.
     */
    internal var carId = 0

    private var fragPicker: UploadImgHelperFragment? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_update_insurance, container, false)
        view.findViewById<TextView>(com.galtanor.golib.R.id.tvTitle).setOnClickListener {
            _mActivity.onBackPressed()
        }

        view.findViewById<TextView>(R.id.tvLastDate).setOnClickListener {
            popDeateDialog(it as TextView)
        }

        // The layout must hold an UploadImgHelperFragment under this id; the non-null cast throws
        // if it is missing.
        fragPicker = childFragmentManager.findFragmentById(R.id.fragUpdateInsurance) as UploadImgHelperFragment

        view.findViewById<Button>(R.id.btnUpdate).setOnClickListener {
            update()
        }

        return attachToSwipeBack(view)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Today is only the default; an edited car's stored time replaces it below.
        requireView().findViewById<TextView>(R.id.tvLastDate).text= DateUtils.format(Date())

        // The picker setup, image load, date override and carId assignment all run only in this
        // branch.
        if(arguments!!.getSerializable("editInfo")!=null){
            val info= arguments!!.getSerializable("editInfo") as CarInfo
            fragPicker?.init("insureanceBill",info.id)
            info.img61?.fileSrc?.let {
                fragPicker?.loadRealImg(it)
            }
            requireView().findViewById<TextView>(R.id.tvLastDate).text= DateUtils.format(DateUtils.format(info.compulsoryInsuranceTime))
            carId=info.id
        }
    }

    private fun update(){
        // The date is read when next runs, so a choice made in the date dialog is what gets sent.
        val next:()->Unit={
            val date=requireView().findViewById<TextView>(R.id.tvLastDate).text.toString()

            val infoReq= ReqUpdateInsurance(carId,date)


            val responseType = object : TypeToken<JhResponse<Boolean>>() {}.type
            upJsonRequest("JHCar/EditInsurance", infoReq, responseType) { resp: Response<JhResponse<Boolean>> ->
                toastSuccess(resp.body().msg)
                // Navigation happens only when data is true; a null data throws.
                if (resp.body().data!!) {
                    popTo(MyCarFragment::class.java, true)
                }
            }
        }
        // When the picker's status is false, submission waits on its alert, which receives next as
        // the callback to run.
        if(fragPicker!!.status){
            next()
        }else{
            fragPicker!!.popAlert(next)
        }
    }
}
