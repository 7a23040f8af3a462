/*
 * Shows the driver's basic information as a preview list and checks with the server before
 * allowing edits. onViewCreated fetches the items and passes them to setData. onEdit asks the
 * server whether editing is allowed. On true it opens IDCardFragment; otherwise it shows the
 * server message.
 */
package com.galtanor.app.ui.fragment

import android.os.Bundle
import android.view.View
import com.google.gson.reflect.TypeToken
import com.galtanor.app.entity.JhResponse
import com.galtanor.app.entity.PreviewItem
import com.lzy.okgo.model.Response
import me.yokeyword.fragmentation.ISupportFragment

class BaseInfoPreviewFragment : PreviewFragment() {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        super.onViewCreated(view, savedInstanceState)

        // Sends an empty object as the JSON body; a null data field throws at the !! below.
        upJsonRequest("JHDriver/GetDriver",
            Any(),
            object : TypeToken<JhResponse<List<PreviewItem>>>() {}.type,
            success = { response ->

                val data = response.body().data!!
                setData(data)

            })
    }

    override fun onEdit() {

        upJsonRequest("JHDriver/IsEdit",
            Any(),
            object : TypeToken<JhResponse<Boolean>>() {}.type,
            success = { response ->

                val data = response.body().data!!
                if (data) {

                    // Editing the basic information starts at the ID card step.
                    start(IDCardFragment.newInstance())

                } else {
                    toastError(response.body().msg)
                }

            })
    }

    override fun title(): String = "基本信息详细"

    companion object {
        fun newInstance(): PreviewFragment {
            val args = Bundle()
            val fragment = BaseInfoPreviewFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
