/*
 * Builds a SrcInfoQueryType from a drawer form and hands it to the parent MainFragment when the
 * user submits. Two child AreaPikcerFragment pickers sit inside expandable panels. Tapping the
 * start or end row feeds a picker the region lists with index 0 or 1 and toggles its panel, and
 * collapse takes that same index to choose which panel closes and which address field is written.
 * Checkbox and radio changes write into queryParams at once, while the distance and price text
 * fields are read only at submit time by collectQueryParams. Reset sends a fresh default
 * SrcInfoQueryType instead of the accumulated one.
 */
package com.galtanor.app.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.TextView

import com.galtanor.app.R
import com.galtanor.app.entity.SrcInfoQueryType

import net.cachapa.expandablelayout.ExpandableLayout

class SrcFilterFragment : JHBaseFragment() {

    private var fragStartAreaPicker: AreaPikcerFragment? = null
    private var fragEndAreaPicker: AreaPikcerFragment? = null

    /**
     * Lives as long as the fragment, so choices build up across submits. Reset does not clear this
     * object.
     */
    private var queryParams = SrcInfoQueryType()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_src_filter, container, false)

        // A click on the end-point panel closes the start-point panel.
        view.findViewById<ExpandableLayout>(R.id.expanEndPoint).setOnClickListener {
            requireView().findViewById<ExpandableLayout>(R.id.expanStartPoint).collapse(true)
        }

        // Both casts assume the inflated layout declares these two picker fragments. If either
        // lookup finds nothing, the cast fails and onCreateView throws.
        fragStartAreaPicker = childFragmentManager.findFragmentById(R.id.fragAreaPicker) as AreaPikcerFragment
        fragEndAreaPicker = childFragmentManager.findFragmentById(R.id.fragAreaPicker1) as AreaPikcerFragment

        view.findViewById<LinearLayout>(R.id.llStartPoint).setOnClickListener {
            // The final argument is the row index, 0 for start and 1 for end, that collapse
            // switches on. The lists are pushed again on every tap before the panel toggles.
            fragStartAreaPicker!!.setData(provinceList, cityList, areaList, 0)
            if (requireView().findViewById<ExpandableLayout>(R.id.expanStartPoint).isExpanded)
                requireView().findViewById<ExpandableLayout>(R.id.expanStartPoint).collapse(true)
            else requireView().findViewById<ExpandableLayout>(R.id.expanStartPoint).expand()
        }

        view.findViewById<LinearLayout>(R.id.llEndPoint).setOnClickListener {
            fragEndAreaPicker!!.setData(provinceList, cityList, areaList, 1)
            if (requireView().findViewById<ExpandableLayout>(R.id.expanEndPoint).isExpanded)
                requireView().findViewById<ExpandableLayout>(R.id.expanEndPoint).collapse(true)
            else requireView().findViewById<ExpandableLayout>(R.id.expanEndPoint).expand()
        }

        // Checked stores 1 and unchecked stores -1. Until the first change, the field keeps its
        // SrcInfoQueryType default.
        view.findViewById<CheckBox>(R.id.cbPayOnline).setOnCheckedChangeListener { _, isChecked ->
            queryParams.InfoPriceIsOnline = if (isChecked) 1 else -1
        }

        // The three time buttons map to 1, 2 and 3. Any other checked id leaves StartTime
        // unchanged.
        view.findViewById<RadioGroup>(R.id.rgTime).setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                R.id.rbBelow3 -> {
                    queryParams.StartTime = 1
                }
                R.id.rbBelow7 -> {
                    queryParams.StartTime = 2
                }
                R.id.rbGreat7 -> {
                    queryParams.StartTime = 3
                }
            }
        }

        view.findViewById<TextView>(R.id.tvSubmit).setOnClickListener {
            // The text fields are copied only here, so this must run before closeDrawer receives
            // queryParams.
            collectQueryParams()
            (parentFragment as MainFragment).closeDrawer(queryParams)
        }

        // A new default query is sent, and queryParams and the on-screen inputs keep their current
        // values.
        view.findViewById<TextView>(R.id.tvReset).setOnClickListener {
            (parentFragment as MainFragment).closeDrawer(SrcInfoQueryType())
        }

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs after onCreateView has attached the listeners that pass the region lists to the
        // pickers.
        loadRegionData()
    }

    /**
     * Index 0 fills the start point and 1 fills the end point; any other index does nothing. For
     * example, collapse(1, text, code) closes the end panel, resets its picker, shows text in
     * tvEndPoint and stores code in SLR_UnloadAddrAreaPath.
     */
    fun collapse(index: Int, resultText: String, resultCode: String) {
        when(index) {
            0 -> {
                requireView().findViewById<ExpandableLayout>(R.id.expanStartPoint).collapse(true)
                fragStartAreaPicker!!.resetAdapter()
                requireView().findViewById<TextView>(R.id.tvStartPoint).text = resultText
                queryParams.SLR_LoadAddrAreaPath = resultCode
            }
            1 -> {
                requireView().findViewById<ExpandableLayout>(R.id.expanEndPoint).collapse(true)
                fragEndAreaPicker!!.resetAdapter()
                requireView().findViewById<TextView>(R.id.tvEndPoint).text = resultText
                queryParams.SLR_UnloadAddrAreaPath = resultCode
            }
        }
    }

    /**
     * The values are stored as raw strings, with no parsing and no check that min is below max.
     */
    fun collectQueryParams(){
        val min = requireView().findViewById<EditText>(R.id.etMinDistance).text.toString()
        val max = requireView().findViewById<EditText>(R.id.etMaxDistance).text.toString()
        val minPrice = requireView().findViewById<EditText>(R.id.etMinPrice).text.toString()
        val maxPrice = requireView().findViewById<EditText>(R.id.etMaxPrice).text.toString()

        queryParams.SEGT_AddressRange = min
        queryParams.SELT_AddressRange = max
        queryParams.SEGT_SubletTotalPrice = minPrice
        queryParams.SELT_SubletTotalPrice = maxPrice
    }
}
