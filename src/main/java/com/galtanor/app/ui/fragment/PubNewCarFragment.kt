/*
 * Builds a form that publishes an empty-car offer, or edits, re-publishes or cancels an existing
 * one, and gathers its values into one ReqNewPub that is posted to the server. The pickers for
 * region, car and space unit write straight into reqNewPub as the user chooses. The free-text
 * fields and date labels are copied into it only when newPub runs. When the arguments carry an
 * orderItem, onViewCreated pre-fills both the views and reqNewPub from it, and the isEditPubOrder
 * flag switches the buttons to the edit set.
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
import com.jaredrummler.materialspinner.MaterialSpinner
import com.galtanor.app.R
import com.galtanor.app.entity.CarInfo
import com.galtanor.app.entity.HistoryPubItem
import com.galtanor.app.entity.JhResponse
import com.galtanor.app.entity.PubCommon
import com.galtanor.app.entity.ReqNewPub
import com.galtanor.golib.utils.DateUtils
import com.galtanor.golib.widget.timepicker.TimePicker

/**
 * Expects arguments to be set, as newInstance does, because showEditPubViews and newPub read them
 * with !!.
 */
class PubNewCarFragment : JHBaseFragment() {

    private var titleView: TextView? = null
    /**
     * Its items are the plate numbers loaded by loadNormalCarInfo, which runs only when the
     * spinner is clicked.
     */
    var spinner: MaterialSpinner? = null
    /**
     * Shows the chosen unit's name, while the unit's id goes into reqNewPub.spaceUnit.
     */
    var tvSpaceEnable: TextView? = null

    //将要提交的数据
    var reqNewPub = ReqNewPub()

    private var tvStartPoint: TextView? = null //起点地址
    private var tvEndPoint: TextView? = null //终点地址

    private var etStartAddress: EditText? = null //起点详细地址
    private var etEndAddress: EditText? = null //终点详细地址

    private var tvStarDate: TextView? = null //出发时间
    private var tvEndDate: TextView? = null //到达时间
    private var etCanSpace: EditText? = null
    private var btnPub: Button? = null
    private var llEditPub: LinearLayout? = null
    /**
     * All view fields are found here, so any code that dereferences them with !! must run after
     * this method.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.vp_new_pub, container, false)
        //选择起始地址点击事件
        view.findViewById<LinearLayout>(R.id.llSelStartAddress).setOnClickListener {
            //弹出地址选择窗
            showAddressPicker(
                "起点地址选择"
            ) { provinceIndex: Int, cityIndex: Int, areaIndex: Int ->
                //省/市/区 code
                val code = provinceList[provinceIndex].code + "/" +
                        cityList[provinceIndex][cityIndex].code + "/" +
                        areaList[provinceIndex][cityIndex][areaIndex].code + "/"
                // Every segment, the last included, ends in a slash, so codes A, B and C give
                // "A/B/C/", the same shape setEditValue builds.
                reqNewPub.loadAddrAreaPath = code
                //name
                val name = provinceList[provinceIndex].name + "/" +
                        cityList[provinceIndex][cityIndex].name + "/" +
                        areaList[provinceIndex][cityIndex][areaIndex].name + "/"
                reqNewPub.loadAddrArea = name

                // The label shows the names run together, since every slash is removed; this
                // matches how setEditValue fills the same view.
                requireView().findViewById<TextView>(R.id.tvStartProvince).text =
                    name.replace("/", "")
            }
        }
        //选择目的地点击事件
        view.findViewById<LinearLayout>(R.id.llEndAddress).setOnClickListener {
            // Mirrors the start picker but writes the unload fields and the end label.
            showAddressPicker("终点地址选择") { provinceIndex: Int, cityIndex: Int, areaIndex: Int ->
                //省/市/区 code
                val code = provinceList[provinceIndex].code + "/" +
                        cityList[provinceIndex][cityIndex].code + "/" +
                        areaList[provinceIndex][cityIndex][areaIndex].code + "/"
                //只取code
                reqNewPub.unloadAddrAreaPath = code
                //name
                val name = provinceList[provinceIndex].name + "/" +
                        cityList[provinceIndex][cityIndex].name + "/" +
                        areaList[provinceIndex][cityIndex][areaIndex].name + "/"
                reqNewPub.unloadAddrArea = name

                requireView().findViewById<TextView>(R.id.tvEndProvince).text =
                    name.replace("/", "")
            }
        }
        tvStartPoint = view.findViewById(R.id.tvStartProvince) //起点地址
        tvEndPoint = view.findViewById(R.id.tvEndProvince) //终点地址

        etStartAddress = view.findViewById(R.id.etStartDetailAddress) //起点详细地址
        etEndAddress = view.findViewById(R.id.etEndDetailAddress) //终点详细地址
        etCanSpace = view.findViewById(R.id.etCanSpace) //可用空间


        tvStarDate = view.findViewById(R.id.tvStartTime)
        tvStarDate!!.setOnClickListener {
            // popDate writes only into the clicked label, and newPub later reads departDate from
            // that label.
            popDate(it as TextView)
        }
        tvEndDate = view.findViewById<TextView>(R.id.tvGetTime)

        // Same date picker as the start time; its text becomes arriveDate in newPub.
        tvEndDate!!.setOnClickListener { popDate(it as TextView) }

        spinner = view.findViewById(R.id.spinner)
        spinner!!.setOnClickListener {
            // The car list is fetched again on every click, and each response selects its first
            // car again.
            loadNormalCarInfo()
        }
        spinner!!.setHint("请选择车辆")

        tvSpaceEnable = view.findViewById(R.id.tvSpaceEnable)
        tvSpaceEnable!!.setOnClickListener {
            // The callback shows item.name in the label and stores item.id as the unit.
            popBottomSelect(
                84, "请选择可用空间单位"
            ) { item, result ->
                tvSpaceEnable!!.text = item.name
                // Only the id is sent; the name lives only in the label.
                reqNewPub.spaceUnit = item.id
            }
        }

        view.findViewById<Button>(R.id.btnPub).setOnClickListener {
            // Both this button and btnRePub submit through newPub; showEditPubViews hides this one
            // in edit mode.
            newPub()
        }
        btnPub = view.findViewById(R.id.btnPub)
        view.findViewById<Button>(R.id.btnRePub).setOnClickListener {
            newPub()
        }
        view.findViewById<Button>(R.id.btnCancel).setOnClickListener {
            //取消
            deleteOrder()
        }
        // The title view comes from the shared library layout, and tapping it goes back.
        titleView = view.findViewById(com.galtanor.golib.R.id.tvTitle)
        llEditPub = view.findViewById(R.id.llEditPubOrder)
        titleView!!.setOnClickListener { _mActivity.onBackPressed() }
        // Must stay after the lookups above, since it dereferences llEditPub, titleView and
        // btnPub.
        showEditPubViews()
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The orderItem is present only when an existing order is opened; setEditValue then fills
        // the form before region data is loaded.
        if (arguments?.getSerializable("orderItem") != null) {
            val item = arguments!!.getSerializable("orderItem") as HistoryPubItem
            setEditValue(item)
        }
        loadRegionData()
    }

    /**
     * 是否显示编辑订单相关按钮
     */
    private fun showEditPubViews() {
        //是否可编辑
        if (arguments!!.getBoolean("isEditPubOrder")) {
            // There is no else branch, so a new form keeps the visibilities set in the layout.
            llEditPub!!.visibility = View.VISIBLE
            titleView!!.visibility = View.VISIBLE
            btnPub!!.visibility = View.GONE

        }
    }

    //编辑订单时回填数据
    private fun setEditValue(item: HistoryPubItem) {
        val loadRegion = item.loadRegion
        val unRegion = item.unLoadRegion
        // Names are joined with no separator, matching what the address pickers show.
        tvStartPoint!!.text =
            loadRegion.province.name + loadRegion.city.name + loadRegion.county.name
        tvEndPoint!!.text = unRegion.province.name + unRegion.city.name + unRegion.county.name

        etStartAddress!!.setText(item.loadAddress)
        etEndAddress!!.setText(item.unloadAddress)
        etCanSpace!!.setText(item.availableSpace.toString())
        tvSpaceEnable!!.text = item.spaceUnitName

        tvStarDate!!.text = item.departDate
        tvEndDate!!.text = item.arriveDate

        spinner!!.setText(item.carNumber)

        // Copied back from the views just filled, so an unchanged re-submit sends the order's own
        // values.
        reqNewPub.loadAddress = etStartAddress!!.text.toString()//起点地址
        reqNewPub.unloadAddress = etEndAddress!!.text.toString() //终点地址
        reqNewPub.departDate = tvStarDate!!.text.toString() //出发时间
        reqNewPub.arriveDate = tvEndDate!!.text.toString() //到达时间

        //起点地址
        reqNewPub.loadAddrArea = loadRegion.province.name + "/" +
                loadRegion.city.name + "/" +
                loadRegion.county.name + "/"
        // Same slash-terminated shape the pickers write, for example "A/B/C/".
        reqNewPub.loadAddrAreaPath = loadRegion.province.code + "/" +
                loadRegion.city.code + "/" +
                loadRegion.county.code + "/"
        //终点地址
        reqNewPub.unloadAddrArea = unRegion.province.name + "/" +
                unRegion.city.name + "/" +
                unRegion.county.name + "/"
        reqNewPub.unloadAddrAreaPath = unRegion.province.code + "/" +
                unRegion.city.code + "/" +
                unRegion.county.code + "/"
        reqNewPub.availableSpace = item.availableSpace//可用空间
        reqNewPub.spaceUnit = item.spaceUnit //可用空间 单位
        reqNewPub.carId = item.carId //车辆id
        reqNewPub.driverId = item.driverId //司机id
        reqNewPub.carNumber = item.carNumber //车牌号
        // With id set, the Save call in newPub sends the existing order's id.
        reqNewPub.id = item.id//订单id

    }

    //加载正常车辆列表数据
    private fun loadNormalCarInfo() {
        // The request body is an empty object.
        val req = Any()
        //车辆证件类型为正常
        val type = object : TypeToken<JhResponse<ArrayList<CarInfo>>>() {}.type
        upJsonRequest<ArrayList<CarInfo>, Any>(
            "JHCar/GetPageNormal",
            req,
            type
        ) {
            // The !! throws if the response carries no data.
            val data = it.body().data!!
            // Plate numbers are added in response order, so a spinner position is also an index
            // into data.
            val items: ArrayList<Any> = ArrayList()
            for (item in data) {
                items.add(item.carNumber)
            }
            // The spinner is rebuilt on each load, dropping any earlier list.
            spinner!!.setItems(items)
            // The default first car fills the same fields as a pick through the listener below.
            if (items.size > 0) {
                spinner!!.setSelectedIndex(0) //默认选中第一个
                //车辆id
                reqNewPub.carId = data[0].id
                reqNewPub.carNumber = data[0].carNumber
                reqNewPub.driverId = data[0].driverId
            }
            // The listener captures this response's data, so position maps to the car shown at
            // that index.
            spinner!!.setOnItemSelectedListener { view, position, id, item ->
                val carInfo = data[position]
                reqNewPub.carId = carInfo.id //车辆id
                reqNewPub.carNumber = carInfo.carNumber //车辆车牌号
                reqNewPub.driverId = carInfo.driverId //司机id
            }
        }
    }

    /**
     * 封装弹窗选择地址
     */
    fun showAddressPicker(
        title: String,
        onSel: ((provinceIndex: Int, cityIndex: Int, areaIndex: Int) -> Unit)
    ) {
        // No initial selection is passed to the picker.
        getAddressPicker(title, null, onSel).show()
    }


    private fun popDate(tv: TextView) {
        TimePicker.show(
            context,
            booleanArrayOf(true, true, true, true, true, true)
        ) { date, clickSure ->
            val dateTime = DateUtils.format(date, "yyyy-MM-dd HH:mm:ss")
            // The formatted "yyyy-MM-dd HH:mm:ss" text is exactly what newPub sends as the date.
            tv.text = dateTime
        }

    }

    //发布空车/重新发布订单方法
    private fun newPub() {
        //非空判断
        if (checkEmpty(arrayOf(
                etStartAddress,
                etEndAddress,
                etCanSpace,
                tvStartPoint,
                tvEndPoint,
                spinner,
                tvStarDate,
                tvEndDate,
                tvSpaceEnable
            ))
        ) {
            // Text values are re-read from the view when the form is submitted, while region
            // paths, unit and car ids were already stored by their pickers.
            val etStartDetailAddress = requireView().findViewById<EditText>(R.id.etStartDetailAddress)
           reqNewPub.loadAddress =etStartDetailAddress.text.toString()

            val etEndDetailAddress = requireView().findViewById<EditText>(R.id.etEndDetailAddress)
            reqNewPub.unloadAddress =etEndDetailAddress.text.toString()

            val tvStartTime = requireView().findViewById<TextView>(R.id.tvStartTime)
            reqNewPub.departDate =tvStartTime.text.toString()

            val tvGetTime = requireView().findViewById<TextView>(R.id.tvGetTime)
            reqNewPub.arriveDate =tvGetTime.text.toString()

            // "12.5" becomes 12.5f; text that is not a number shows the field's hint, as an empty
            // field does.
            reqNewPub.availableSpace = (etCanSpace!!).text.toString()
                .toFloatOrNull() ?: return toastError(etCanSpace!!.hint.toString()) //可用空间
            // The token lets the response body be parsed with a Boolean data field.
            val type = object : TypeToken<JhResponse<Boolean>>() {}.type
            upJsonRequest<Boolean, Any>("JHEmptyCar/Save", reqNewPub, type) {
                // Throws if the response has no data.
                val data = it.body().data!!
                if (data) { //等于true 发布成功
                    toastSuccess(it.body().msg)
                    // Clears the visible fields only; reqNewPub keeps the values just sent.
                    resetView()
                    // In edit mode the fragment closes after a successful save, while a new form
                    // stays open, cleared for another offer.
                    if (arguments!!.getBoolean("isEditPubOrder")) { //编辑订单时返回
                        pop()
                    }
                } else {
                    // A false result shows the server's message and leaves the form as it is.
                    toastError(it.body().msg)
                }

            }

        }
    }

    /**
     * 取消发布的 订单
     */
    private fun deleteOrder() {

        // The cast requires orderItem in the arguments and throws when it is absent.
        val orderItem = arguments!!.getSerializable("orderItem") as HistoryPubItem
        val id = orderItem.id
        // The cancel request is built and sent only from inside the alert block.
        alert {
            val common = PubCommon(id)
            val type = object : TypeToken<JhResponse<Boolean>>() {}.type
            upJsonRequest<Boolean, Any>("JHEmptyCar/Cancel", common, type) {
                val data = it.body().data!!
                if (data){
                    toastSuccess(it.body().msg)
                    // The fragment closes only on a true result; a false one gives no message.
                    pop()
                }
            }
        }
    }

    /**
     * Dates, unit and car selection stay, and so does everything in reqNewPub.
     */
    private fun resetView() {
        tvStartPoint?.text = "" //起点地址
        tvEndPoint?.text = "" //终点地址
        etStartAddress?.setText("")
        etEndAddress?.setText("")
        etCanSpace?.setText("") //可用空间
    }

    companion object {
        /**
         * An empty Bundle keeps the arguments!! reads from throwing, and a missing isEditPubOrder
         * reads as false, so the form opens in publish mode.
         */
        fun newInstance(): PubNewCarFragment {
            val args = Bundle()
            val fragment = PubNewCarFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
