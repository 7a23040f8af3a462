/*
 * Collects a driver's bank card image, card number and bank, and submits them to the
 * "JHDriver/DriverThreeSetp" endpoint. onCreateView finds the embedded upload fragment and keeps
 * it in fragPikcer. Each upload response adds image ids to args and puts the card number it
 * returns into the number field. onViewCreated then prefills the image, number and bank from
 * App.driver, so it depends on fragPikcer having been set first. saveData reads the number only at
 * submit time, posts args, and on a true result returns to SelfInfoFragment.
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
import com.galtanor.app.entity.EditDriverStep3
import com.galtanor.app.entity.ImgFile
import com.galtanor.app.entity.JhResponse
import com.lzy.okgo.model.Response

class BankCardFragment : JHBaseFragment() {

    /**
     * Assigned in onCreateView; onViewCreated and saveData use it with !!, so they must run after
     * that.
     */
    var fragPikcer: UploadImgHelperFragment? = null

    /**
     * Request body built up by uploads, the bank picker and saveData; it lasts as long as this
     * fragment instance.
     */
    private var args = EditDriverStep3()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        val view = inflater.inflate(R.layout.fragment_bank_card, container, false)
        val picker =
            childFragmentManager.findFragmentById(R.id.fragBankCard) as UploadImgHelperFragment
        fragPikcer = picker
        picker.init("bankCard")
        picker.setUploadListener(object : UploadImgHelperFragment.OnUploadResponseListener {
            override fun onResponseListener(response: Response<JhResponse<ArrayList<ImgFile>>>?) {
                // Only the first returned image is used; a null response, null data or an empty
                // list throws here.
                val file = response!!.body().data!![0]
                args.oldImgId += file.oldId
                // Each upload appends the id and a comma, so uploads with ids 5 then 8 add "5,8,".
                args.newImgId += "${file.id},"

                requireView().findViewById<EditText>(R.id.etBankCode).setText(file.banksNum)
            }

        })

        view.findViewById<TextView>(com.galtanor.golib.R.id.tvTitle).setOnClickListener { _mActivity.onBackPressed() }
        view.findViewById<Button>(R.id.btnNextStep).setOnClickListener { saveData() }
        view.findViewById<TextView>(R.id.tvWhichBank).setOnClickListener {
            // The selected item's id and name go into args, and its name is shown on the label.
            popBottomSelect(9, "请所属银行") { item, index ->
                val bankView = requireView().findViewById<TextView>(R.id.tvWhichBank)
                bankView.text = item.name
                args.banksID = item.id
                args.banksName = item.name
            }
        }

        return attachToSwipeBack(view)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        App.driver?.let {
            // The saved card image is only loaded when the driver has a non-empty file path.
            if (!it.img55?.fileSrc.isNullOrEmpty()) fragPikcer!!.loadRealImg(it.img55!!.fileSrc)

            requireView().findViewById<EditText>(R.id.etBankCode).setText(it.banksNum)

            requireView().findViewById<TextView>(R.id.tvWhichBank).text = it.banksName
            // Prefilling the bank into args lets a resubmit without a new selection keep the
            // stored bank.
            args.banksID = it.banksID
            args.banksName = it.banksName

        }
    }

    private fun saveData() {
        // Deferred so the card number is read only when the request is actually sent.
        val next: () -> Unit = {
            args.banksNum = requireView().findViewById<EditText>(R.id.etBankCode).text.toString()
            upJsonRequest("JHDriver/DriverThreeSetp", args,
                object : TypeToken<JhResponse<Boolean>>() {}.type) { response ->
                val data = response.body().data!!
                if (data) {
                    toastSuccess("保存信息成功")
                    popTo(SelfInfoFragment::class.java, true)
                } else {
                    toastError(response.body().msg)
                }
            }
        }
        // When the picker's status is false, next is handed to its alert instead of running
        // directly.
        if (fragPikcer!!.status) next() else {
            fragPikcer!!.popAlert(next)
        }
    }

    companion object {
        fun newInstance(): BankCardFragment {
            val args = Bundle()
            val fragment = BankCardFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
