/*
 * Shows one car's details read-only. It reads carId from its arguments, which MyCarFragment's
 * preview button puts there. It then requests JHCar/GetCar and hands the returned PreviewItem list
 * to setData. The edit button is hidden and onEdit does nothing.
 */
package com.galtanor.app.ui.fragment

import android.os.Bundle
import android.view.View
import com.google.gson.reflect.TypeToken
import com.galtanor.app.entity.JhResponse
import com.galtanor.app.entity.PreviewItem
import com.lzy.okgo.model.Response

/**
 * 车辆信息预览
 */
class MyCarPreviewFragment : PreviewFragment() {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        tvEdit?.visibility = View.INVISIBLE
        // The cast throws if the arguments carry no carId.
        val carId = arguments?.get("carId") as Int
        upJsonRequest("JHCar/GetCar", CarId(carId),
            object : TypeToken<JhResponse<List<PreviewItem>>>() {}.type) { response: Response<JhResponse<List<PreviewItem>>>? ->
            run {
                // A null body or null data throws here instead of showing an empty preview.
                setData(response!!.body().data!!)
            }
        }
    }

    override fun onEdit() {
        // not use
    }

    override fun title(): String {
        return "车辆详细信息"
    }

    companion object {
        fun newInstance(): MyCarPreviewFragment {
            val args = Bundle()
            val fragment = MyCarPreviewFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
