/*
 * Gives fragments shared helpers and hands network requests, image uploads, loading dialogs, SMS
 * codes and QR scanning to the host activity, cast to JhBaseActivity. loadRegionData fills three
 * parallel region lists, and getAddressPicker hands those lists to its picker when it is built, so
 * their contents at that moment are what the picker gets. loadPubCommon fetches a list of
 * PubCommonItem, and popBottomSelect shows that list in a bottom dialog once the response arrives.
 * The confirm dialog, date picker, empty-field check and title-bar listeners need only the
 * fragment's own context or views.
 */
package com.galtanor.app.ui.fragment

import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.view.OptionsPickerView
import com.google.gson.reflect.TypeToken
import com.galtanor.app.R
import com.galtanor.app.adapter.PubCommonAdapter
import com.galtanor.app.entity.ImgFile
import com.galtanor.app.entity.JhResponse
import com.galtanor.app.entity.PubCommon
import com.galtanor.app.entity.PubCommonItem
import com.galtanor.app.entity.Region
import com.galtanor.app.entity.SendMsgCodeParam
import com.galtanor.app.entity.UploadParams
import com.galtanor.app.ui.JhBaseActivity
import com.galtanor.golib.ui.fragment.BaseFragment
import com.galtanor.golib.utils.DateUtils
import com.galtanor.golib.widget.imgpicker.PhotoPickerFragment
import com.galtanor.golib.widget.popup.dialog.CustomLayoutListener
import com.galtanor.golib.widget.popup.dialog.DefaultDialogOnClickButtonListener
import com.galtanor.golib.widget.popup.dialog.KoDialog
import com.galtanor.golib.widget.popup.dialog.KoDialogBuilder
import com.galtanor.golib.widget.timepicker.TimePicker
import com.galtanor.golib.widget.timer.CountDownTimerView
import com.lzy.okgo.model.Response
import com.chad.library.adapter.base.BaseQuickAdapter
import com.luck.picture.lib.decoration.RecycleViewDivider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import java.lang.reflect.Type
import java.util.ArrayList
import me.yokeyword.fragmentation.SupportFragment

/**
 * Fragment 的基类
 */
open class JHBaseFragment : BaseFragment() {

    /**
     * Stays null unless a subclass assigns it; setLeftIconAndRightIconClickListener finds its
     * icons through this getter, so with no bar here or in any JHBaseFragment parent no listeners
     * are attached.
     */
    protected var titleBar: View? = null
        // A child fragment without a bar of its own uses its parent's, such as MainFragment's.
        get() = field ?: (parentFragment as? JHBaseFragment)?.titleBar

    /**
     * These three lists line up by index: cityList[i] holds the cities of provinceList[i], and
     * areaList[i][j] holds the areas of cityList[i][j]; picker indices (2, 0, 1) mean
     * provinceList[2], cityList[2][0], areaList[2][0][1].
     */
    protected var provinceList: MutableList<Region> = mutableListOf()
    protected var cityList: MutableList<MutableList<Region>> = mutableListOf()
    protected var areaList = mutableListOf<MutableList<MutableList<Region>>>()

    /**
     * 去下一个页面
     */
    fun startBrotherFragment(targetFragment: SupportFragment) {
        // start() comes from the Fragmentation SupportFragment and pushes the target on top of
        // this fragment in the same stack.
        start(targetFragment)
    }

    /**
     * 获取地址选择器
     */
    fun getAddressPicker(title: String, parentContainer: ViewGroup? = null,
                         onSel: (Int, Int, Int) -> Unit): OptionsPickerView<Region> {
        // The picker's view argument is dropped; only the three selected indices reach onSel, and
        // they index the region lists described above.
        val builder = OptionsPickerBuilder(activity) { options1, option2, options3, _ ->
            onSel(options1, option2, options3)
        }.setTitleText(title).setContentTextSize(20).setDividerColor(Color.BLACK).setTextColorCenter(Color.BLACK)
        // With a container the picker is placed inside that ViewGroup instead of opening as a
        // dialog.
        if (parentContainer != null) {
            builder.isDialog(false)
            builder.setDecorView(parentContainer)
        }
        val pv: OptionsPickerView<Region> = builder.build()
        // If loadRegionData's response has not arrived yet, the picker is given empty lists.
        pv.setPicker(provinceList, cityList, areaList)
        return pv
    }

    /**
     * 标题栏左边的图标和右边的'消息'的提示按钮
     */
    fun setLeftIconAndRightIconClickListener(leftListener: () -> Unit,
                                                     rightListener: () -> Unit) {
        // Nothing is attached when titleBar is null or lacks these ids.
        titleBar?.findViewById<ImageView>(R.id.imgvLeftIco)?.setOnClickListener {
            leftListener()
        }
        titleBar?.findViewById<ImageView>(R.id.imgvMsg)?.setOnClickListener {
            rightListener()
        }
    }

    /**
     * 设置照片选择器部件的默认图片和按钮的背景
     */
    protected fun setPhotoPicker(fragment: PhotoPickerFragment, bgkImgRes: Int, btnBgkRes: Int) {
        // The safe calls mean nothing changes if the picker's views do not exist yet.
        fragment.imageView?.apply {
            setImageResource(bgkImgRes)
        }
        fragment.btnPicker?.apply {
            // With no context (detached fragment) the background is set to null.
            background = this@JHBaseFragment.context?.getDrawable(btnBgkRes)
        }
    }

    /**
     * 上传Json格式的网络请求, argJson 直接写对象, 不需要转Json字符串
     */
    fun <T, K> upJsonRequest(path: String, argJson: K, gsonType: Type, isCache: Boolean = false,
                         success: (Response<JhResponse<T>>) -> Unit) {
        // When the fragment is detached, activity is null and no request is sent; a host that is
        // not a JhBaseActivity throws on the cast.
        activity?.apply {
            (this as JhBaseActivity).upJsonRequest(path, argJson, gsonType, isCache, success)
        }
    }

    /**
     * 上传照片, 成功后返回自定义类型的数据
     */
    fun <T> uploadImage(imgPath: String, upParams: UploadParams,
                        gsonType: Type, success: (Response<JhResponse<T>>) -> Unit) {
        // Unlike upJsonRequest, this cast throws when the fragment is detached, because activity
        // is null.
        val activity = activity as JhBaseActivity
        activity.uploadImage(imgPath, upParams, gsonType, success)
    }

    /** 上传照片, 成功后返回ArrayList<ImgFile>*/
    fun uploadImage(imgPath: String, upParams: UploadParams,
                        success: (Response<JhResponse<ArrayList<ImgFile>>>) -> Unit) {
        // The anonymous TypeToken subclass keeps the full generic type, so Gson can parse the
        // nested ImgFile list.
        val gsonType = object : TypeToken<JhResponse<ArrayList<ImgFile>>>() {}.type
        uploadImage(imgPath, upParams, gsonType, success)
    }

    /**
     * 加载省市区的数据到内存
     */
    protected fun loadRegionData() {

        // 方法: 通过父级获取, 父级是字段 code, 子级是字段 parentcode
        val getSub = { parentcode: String, list: ArrayList<Region> ->
            val subList = ArrayList<Region>(list.size)
            list.forEach {
                // Keeps the entries whose parentcode matches, in the order they appear in the
                // input.
                if (it.parentcode == parentcode) subList.add(it)  // 加到子列表中
            }
            subList
        }

        // 通过Json请求
        val bean = RegionRequestBean("")
        val gsonType = object : TypeToken<JhResponse<ArrayList<Region>>>() {}.type
        // Caching is on, and an empty RegionRequestBean asks for the whole flat list of regions in
        // one response.
        upJsonRequest("PubRegion/GetList", bean, gsonType, true) { response: Response<JhResponse<ArrayList<Region>>> ->
            val regionList = response.body().data
            // Top-level entries are those whose parentcode is "0"; a null data field throws here.
            provinceList.addAll(getSub("0", regionList!!))
            // For each province the whole flat list is scanned, so cityList gets exactly one entry
            // per province, in the same order; for example, a province with code 11 collects every
            // region whose parentcode is 11.
            provinceList.forEach { province ->
                val cities = ArrayList<Region>()
                val iterator = regionList.iterator()
                while (iterator.hasNext()) {
                    val city = iterator.next()
                    if (province.code == city.parentcode) cities.add(city)
                }
                cityList.add(cities)
            }
            // Each city's areas are found by another full scan, keyed by the city's code, so
            // areaList[i][j] lines up with cityList[i][j] even when it is empty.
            cityList.forEach { cities ->
                val provinceAreas = mutableListOf<MutableList<Region>>()
                cities.forEach { city ->
                    val areas = mutableListOf<Region>()
                    val iterator = regionList.iterator()
                    while (iterator.hasNext()) {
                        val area = iterator.next()
                        if (area.parentcode == city.code) areas.add(area)
                    }
                    provinceAreas.add(areas)
                }
                areaList.add(provinceAreas)
            }
        }
    }

    /**
     * 公共数据加载
     */
    fun loadPubCommon(id: Int, success: (ArrayList<PubCommonItem>) -> Unit) {
        // The id selects which common list the server returns.
        val bean = PubCommon(id)
        val gsonType = object : TypeToken<JhResponse<ArrayList<PubCommonItem>>>() {}.type
        upJsonRequest("PubCommon/GetPage", bean, gsonType, true) { response: Response<JhResponse<ArrayList<PubCommonItem>>> ->
            val data = response.body().data
            // A null data field throws here instead of reaching success.
            success(data!!)
        }
    }

    /**
     * 底部弹出列表对话框, 可列表或网格显示, Id = 识别码, title = 对话框标题
     */
    fun popBottomSelect(id: Int, title: String,
                        isGridLayout: Boolean = false,
                        callback: (PubCommonItem, Int) -> Unit) {
        // The dialog is built only after the items arrive, so each call makes one request.
        loadPubCommon(id) { items ->
            var dlg: KoDialog? = null
            // dlg is declared before it is built so the click listener can refer to it; it has
            // been assigned by the time any item can be clicked.
            dlg = KoDialogBuilder(context).isPopFromBottom(true)
                .setLayoutRes(R.layout.dialog_select_list)
                .setCustomLayoutListener(object : CustomLayoutListener {
                    override fun customLayout(view: View) {
                        view.findViewById<TextView>(R.id.tvDlgTitle).text = title
                        view.findViewById<RecyclerView>(R.id.rvList).apply {
                            // 添加分隔线
                            if (!isGridLayout) addItemDecoration(RecycleViewDivider(activity,
                                LinearLayoutManager.HORIZONTAL, 2, Color.GRAY))

                            // 设置列表还是网格
                            layoutManager = if (isGridLayout) {
                                // The grid has six columns; list mode uses a single column with
                                // the gray divider added above.
                                GridLayoutManager(this@JHBaseFragment.context, 6)
                            } else {
                                LinearLayoutManager(this@JHBaseFragment.context)
                            }

                            // 创建适配器
                            val listId = if (isGridLayout) R.layout.rv_item_pub_grid_list
                            else R.layout.rv_item_pub_list
                            // Items are shown with the grid or list row layout chosen just above.
                            val adapter = PubCommonAdapter(listId, items)
                            adapter.openLoadAnimation(BaseQuickAdapter.SLIDEIN_RIGHT)
                            this.adapter = adapter

                            // 直接执行第一条
                            if (adapter.data.size > 0) callback(adapter.data[0], 0)

                            // 点击事件
                            adapter.onItemClickListener = BaseQuickAdapter.OnItemClickListener { clickedAdapter, _, position ->
                                val data = (clickedAdapter as PubCommonAdapter).data[position]
                                // The caller gets the item first, then the dialog closes; the
                                // first item was already passed to callback once while the dialog
                                // was being laid out.
                                callback(data, position)
                                dlg!!.dismiss()
                            }
                        }
                    }
                })
                .build()
            // The dialog appears only if the request succeeds.
            dlg.show()
        }
    }

    /**
     * 发送验证码的功能
     */
    fun sendMsgCode(arg: SendMsgCodeParam, path: String,
                    view: CountDownTimerView) {
        // Throws when the fragment is detached or the host is not a JhBaseActivity.
        val activity = activity as JhBaseActivity
        activity.sendMsgCode(arg, path, view)
    }

    /**
     * 设置照片选择监听器
     */
    fun setUploadListener(fragPicker: PhotoPickerFragment,
                      success: (Button, ImageView, String) -> Unit) {
        // This replaces any listener the picker already had.
        fragPicker.listener = object : PhotoPickerFragment.OnClickButtonListener {
            override fun onClick(button: Button, imgv: ImageView, path: String) {
                success(button, imgv, path)
            }
        }
    }

    /**
     * 弹出日期选择对话框
     */
    fun popDeateDialog(tv: TextView) {
        // The chosen value is formatted with DateUtils.format and written into tv; the callback's
        // second argument is ignored.
        TimePicker.show(context, booleanArrayOf(true, true, true, false, false, false)) { date, _ ->
            tv.text = DateUtils.format(date)
        }
    }

    /**
     * 显示进度对话框
     */
    fun popLoading() {
        // Throws when the fragment is detached or the host is not a JhBaseActivity.
        val activity = activity as JhBaseActivity
        activity.popLoading()
    }

    /**
     * 解除显示的进度对话框
     */
    fun dismissLoading() {
        // Same cast as in popLoading, so it has the same failure cases.
        val activity = activity as JhBaseActivity
        activity.dismissLoading()
    }

    /**
     * 确认对话框
     * @param next 顾名思义, 下一步
     */
    fun alert(content: String = "你确定要继续执行当前操作吗?", next: () -> Unit) {
        // A touch outside does not close the dialog, and next runs only from the OK button.
        KoDialogBuilder(context)
            .setOutsideCancelable(false)
            .isDefaultDialog(true,
                "提示信息", content, object : DefaultDialogOnClickButtonListener() {
                    override fun onClickOk(dialog: KoDialog) { next() }
                })
            .build().show()
    }

    /**
     * 检测数据是否存在空的,  使用提示
     */
    fun checkEmpty(arrayText: Array<TextView?>): Boolean {
        // Fields are checked in array order and the loop stops at the first empty one; a null
        // entry passes, because its text becomes the string "null".
        arrayText.forEach {
            if (it?.text.toString().isEmpty()) {
                // The field's hint is used as the error message, so a field with no hint shows
                // "null".
                toastError(it?.hint.toString())
                return false
            }
        }
        return true
    }

    /**
     * 打开扫描二维码Activity
     */
    fun openScanActivity(listener: JhBaseActivity.OnScanResultListener? = null) {
        // A null listener is passed through to the activity unchanged.
        val activity = activity as JhBaseActivity
        activity.openScanActivity(listener)
    }
}
