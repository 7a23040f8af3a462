/*
 * Runs a three-column area picker whose lists cascade. Tapping a province loads its cities and
 * empties the town column, and tapping a city loads that city's towns. Each column's last tapped
 * row index is kept in options, and the chosen names and codes are kept in the string fields. The
 * OK button joins these and passes them to the parent SrcFilterFragment. setData must run after
 * the view exists, because initAdapter attaches the adapters through requireView().
 */
package com.galtanor.app.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.galtanor.app.R
import com.galtanor.app.adapter.AreaPickerAdapter
import com.galtanor.app.entity.Region

class AreaPikcerFragment : JHBaseFragment() {
    private var provinceAdapter: AreaPickerAdapter? = null
    private var cityAdapter: AreaPickerAdapter? = null
    private var townAdapter: AreaPickerAdapter? = null
    /**
     * Passed back unchanged to the parent's collapse, so the parent can tell which of its entries
     * this result belongs to.
     */
    private var expandIndex = 0
    /**
     * Holds the last tapped row for the province, city and town columns, in that order; it both
     * unchecks the old row and indexes into cityList and areaList.
     */
    private var options = intArrayOf(0, 0, 0)
    private var province = ""
    private var city = ""
    private var area = ""
    /**
     * Province and city codes are stored with a trailing slash, so the codes A, B and C are sent
     * as "A/B/C".
     */
    private var codeProvince = ""
    private var codeCity = ""
    private var codeTown = ""

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_area_picker, container, false)
        view.findViewById<TextView>(R.id.tvOK).setOnClickListener {
            (parentFragment as SrcFilterFragment).collapse(expandIndex, "$province$city$area", codeProvince + codeCity + codeTown)
            // Only the label is reset here; the stored names, codes and indices stay as they were.
            requireView().findViewById<TextView>(R.id.tvSelected).text = "请选择地址"
        }
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Only layout managers are set here; the adapters are attached later by initAdapter, once
        // setData supplies the lists.
        requireView().findViewById<RecyclerView>(R.id.rvProvince).layoutManager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.rvCity).layoutManager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.rvTown).layoutManager = LinearLayoutManager(context)
    }

    fun setData(provinceList: MutableList<Region>,
                cityList: MutableList<MutableList<Region>>,
                areaList: MutableList<MutableList<MutableList<Region>>>,
                expandIndex: Int) {
        this.expandIndex = expandIndex
        this.provinceList = provinceList
        this.cityList = cityList
        this.areaList = areaList
        initAdapter()
    }

    private fun initAdapter() {
        provinceAdapter = AreaPickerAdapter(R.layout.view_area_picker_item, provinceList)
        cityAdapter = AreaPickerAdapter(R.layout.view_area_picker_item, ArrayList())
        townAdapter = AreaPickerAdapter(R.layout.view_area_picker_item, ArrayList())

        provinceAdapter!!.setOnItemClickListener { adapter, _, position ->
            cityAdapter!!.setNewData(cityList[position])
            townAdapter!!.setNewData(ArrayList())
            province = provinceList[position].name
            requireView().findViewById<TextView>(R.id.tvSelected).text = province
            // Clearing the lower codes and names means that pressing OK now reports the province
            // alone.
            codeProvince = "${provinceList[position].code}/"
            codeCity = ""
            codeTown = ""
            city = ""
            area = ""
            changeItemState(options[0], position, adapter as AreaPickerAdapter)
            // cityAdapter already holds the new province's cities here, so the stale options[1] index
            // is cleared within that new list.
            resetItemState(options[1], cityAdapter!!)
            options[0] = position
        }

        cityAdapter!!.setOnItemClickListener { adapter, _, position ->
            townAdapter!!.setNewData(areaList[options[0]][position])
            city = cityList[options[0]][position].name
            requireView().findViewById<TextView>(R.id.tvSelected).text = "$province$city"
            codeCity = "${cityList[options[0]][position].code}/"
            area = ""
            changeItemState(options[1], position, adapter as AreaPickerAdapter)
            resetItemState(options[2], townAdapter!!)
            options[1] = position
        }

        townAdapter!!.setOnItemClickListener { adapter, _, position ->
            area = areaList[options[0]][options[1]][position].name
            requireView().findViewById<TextView>(R.id.tvSelected).text = "$province$city$area"
            // The town code gets no trailing slash because it ends the joined code.
            codeTown = areaList[options[0]][options[1]][position].code
            changeItemState(options[2], position, adapter as AreaPickerAdapter)
            options[2] = position
        }

        provinceAdapter!!.openLoadAnimation(BaseQuickAdapter.SCALEIN)
        cityAdapter!!.openLoadAnimation(BaseQuickAdapter.SCALEIN)
        townAdapter!!.openLoadAnimation(BaseQuickAdapter.SCALEIN)
        requireView().findViewById<RecyclerView>(R.id.rvProvince).adapter = provinceAdapter
        requireView().findViewById<RecyclerView>(R.id.rvCity).adapter = cityAdapter
        requireView().findViewById<RecyclerView>(R.id.rvTown).adapter = townAdapter
    }

    /**
     * Unchecks the previous row, checks the tapped one and redraws both rows; if either index
     * falls outside the list, nothing changes. With lastIndex 0, currentIndex 3 and five rows, row
     * 0 is cleared and row 3 is checked. Equal indices leave that row checked.
     */
    private fun changeItemState(lastIndex: Int, currentIndex: Int, adapter: AreaPickerAdapter) {
        if (lastIndex < adapter.data.size && currentIndex < adapter.data.size) {
            adapter.data[lastIndex].isChecked = false
            adapter.data[currentIndex].isChecked = true
            adapter.notifyItemChanged(lastIndex)
            adapter.notifyItemChanged(currentIndex)
        }
    }

    /**
     * An index past the end of the list is ignored, for example a stale index 7 on a three-row
     * list.
     */
    private fun resetItemState(lastIndex: Int, adapter: AreaPickerAdapter) {
        if (lastIndex < adapter.data.size) {
            adapter.data[lastIndex].isChecked = false
            adapter.notifyItemChanged(lastIndex)
        }
    }

    /**
     * Unchecks only the province row at options[0] and empties the city and town columns; the
     * stored names and codes are kept.
     */
    fun resetAdapter() {
        resetItemState(options[0], provinceAdapter!!)
        cityAdapter!!.setNewData(ArrayList())
        townAdapter!!.setNewData(ArrayList())
    }
}
