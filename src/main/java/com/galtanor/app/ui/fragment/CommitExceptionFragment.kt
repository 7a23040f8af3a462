/*
 * Provides a screen for submitting or editing an exception report on an order. The image-upload
 * child fragment, the type picker and the save button all write into one shared ReqException. The
 * picker supplies the type, the upload listener supplies the file path, and saveException supplies
 * the order code and the description. When an ExceptionItem argument is present, onViewCreated
 * pre-fills the fields and copies that item's id, order code and type into the request.
 * onViewCreated relies on fragPicker, so onCreateView must assign it first.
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
import com.galtanor.app.R
import com.galtanor.app.entity.ExceptionItem
import com.galtanor.app.entity.ImgFile
import com.galtanor.app.entity.JhResponse
import com.galtanor.app.entity.PubCommonItem
import com.galtanor.app.entity.ReqException
import com.lzy.okgo.model.Response
import java.util.ArrayList

class CommitExceptionFragment : JHBaseFragment() {
    var fragPicker: UploadImgHelperFragment? = null
    /**
     * Several callbacks fill this request, so values from earlier picks and uploads are still here
     * when saving.
     */
    private var reqException = ReqException()

    private var exceptionItem: ExceptionItem? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view =
            inflater.inflate(R.layout.fragment_commit_exception, container, false)

        view.findViewById<TextView>(com.galtanor.golib.R.id.tvTitle).setOnClickListener {
            _mActivity.onBackPressed()
        }

        fragPicker =
            childFragmentManager.findFragmentById(R.id.fragPicker) as UploadImgHelperFragment
        fragPicker!!.init("exception", 99)
        fragPicker!!.setUploadListener(object :
            UploadImgHelperFragment.OnUploadResponseListener {
            override fun onResponseListener(response: Response<JhResponse<ArrayList<ImgFile>>>?) {
                // Only the first returned file's fileSrc is kept, and each new upload response
                // overwrites it; a null body or data list throws because of the !! operators.
                reqException.fileSrc = response!!.body().data!![0].fileSrc
            }
        })

        view.findViewById<Button>(R.id.btnNextStep).setOnClickListener {
            saveException()

        }
        view.findViewById<TextView>(R.id.tvExceptionType).setOnClickListener {
            popBottomSelect(
                92, "请选择异常类型"
            ) { item: PubCommonItem, i: Int ->
                val tv = this@CommitExceptionFragment.view!!.findViewById<TextView>(R.id.tvExceptionType)
                tv.setText(item.name)

                // Both the id and the display name are stored, so the request carries the type
                // code and its title.
                reqException.exceptionType = item.id
                reqException.exceptionTitle = item.name
            }

        }

        return attachToSwipeBack(view)

    }


    companion object {
        fun newInstance(): CommitExceptionFragment {
            val args = Bundle()
            val fragment = CommitExceptionFragment()
            // An empty Bundle is always attached so that the arguments!! calls in onViewCreated do
            // not throw when neither "code" nor "ExceptionItem" is supplied.
            fragment.arguments = args
            return fragment
        }
    }



    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)


        if(arguments!!.getString("code")!=null ){
            val code = arguments!!.getString("code")
            val tvOrderCode = view.findViewById<TextView>(R.id.tvOrderCode)
            tvOrderCode.setText("订单号:" + code)
        }


        // If both arguments are present, the order code from the ExceptionItem replaces the label
        // text set from "code" just above.
        if (arguments!!.getSerializable("ExceptionItem")!=null ) {
            exceptionItem = arguments!!.getSerializable("ExceptionItem") as ExceptionItem
            var tvOrderCode = view.findViewById<TextView>(R.id.tvOrderCode)
            tvOrderCode.setText("订单号:" + exceptionItem!!.orderCode)
            var tvExceptionType = view.findViewById<TextView>(R.id.tvExceptionType)
            tvExceptionType.setText(exceptionItem!!.exceptionTypeNane)
            var etExceptionDesc = view.findViewById<EditText>(R.id.etExceptionDesc)
            etExceptionDesc.setText(exceptionItem!!.exceptionContent)

            //初始化图片数据
            fragPicker!!.loadRealImg(exceptionItem!!.imgUrl)

            //被编辑的数据设置ID
            reqException.orderCode = exceptionItem!!.orderCode
            // Copying the id ties the save to the existing record instead of a new one.
            reqException.id = exceptionItem!!.id
            reqException.exceptionType = exceptionItem!!.exceptionType
        }

    }


    private fun saveException() {

        // The request is wrapped in a lambda so it can run at once or be handed to the picker's
        // alert.
        var saveRequest = {
            //保存数据
            val code =
                view!!.findViewById<TextView>(R.id.tvOrderCode).text.toString().replace("订单号:", "")
            reqException.orderCode = code

            reqException.exceptionContent =
                view!!.findViewById<EditText>(R.id.etExceptionDesc).text.toString()

            if (reqException.exceptionContent.length == 0) {
                // An empty description stops the save, and the request is never sent.
                toastError("信息内容不能为空");
            } else {

                upJsonRequest<ExceptionItem, Any>(
                    "Exception/Save", reqException, object :
                        TypeToken<JhResponse<ExceptionItem>>() {}.type
                ) { response ->
                    toastSuccess(response.body().msg)
                    // On success, the server's message is shown and the screen is popped.
                    pop()
                }
            }
        }

        // When fragPicker.status is true the save runs immediately; otherwise the lambda is given
        // to popAlert, which decides whether and when to call it.
        if (fragPicker!!.status) {
            saveRequest()
        } else {
            fragPicker!!.popAlert(saveRequest)
        }
    }


}
