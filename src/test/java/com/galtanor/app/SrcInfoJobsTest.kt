/*
 * Checks the source-info tab: its three pages, the row order each sort button gives, row details,
 * and the drawer filter with reset. Every expected list comes from the backend's
 * JHOrder/GetPageSource call through expected. The test therefore compares the displayed codes
 * with what the server returns for the same order string and query, not with fixed lists. The
 * first page shows the empty view, the second holds only type 1 orders, and the third, which
 * allPage returns, lists every type.
 */
package com.galtanor.app

import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import android.widget.TextView
import com.galtanor.app.entity.OrderDetailItem
import com.galtanor.app.entity.SrcInfoItem
import com.galtanor.app.ui.MainActivity
import com.galtanor.app.ui.fragment.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** J17, J18: the source info lists with their sorting, and the drawer filter. */
class SrcInfoJobsTest : MainTabsBase() {

    /**
     * Order codes of the rows now in the page's adapter, in display order.
     */
    private fun codes(f: SrcInfoItemFragment) = rows(f).map { (it as SrcInfoItem).code }

    /** The codes the backend lists for this order and filter, as the app should show them. */
    private fun expected(order: String, query: String = "") = api("13800000001", "JHOrder/GetPageSource",
        """{"pageNum":1,"pageSize":20,"order":"$order","query":{"OrderType":-1$query}}""").getAsJsonArray("data").map { it.asJsonObject["code"].asString }

    /**
     * Returns the source tab together with its third page, the page that lists every order type.
     */
    private fun MainActivity.allPage(): Pair<SrcInfoFragment, SrcInfoItemFragment> {
        val src = tab<SrcInfoFragment>(1)
        return src to page(src, R.id.vpSrcInfo, 2)
    }

    @Test
    fun sourceInfoListsItsThreePagesSortsAndOpensAnyRowsDetail() {
        val main = openMain()
        val src = main.tab<SrcInfoFragment>(1)
        val assigned = page<SrcInfoItemFragment>(src, R.id.vpSrcInfo, 0)
        // A single adapter item with no data rows means the empty view is showing.
        waitFor("empty view") { rv(assigned).adapter?.itemCount == 1 && rows(assigned).isEmpty() }
        val grab = page<SrcInfoItemFragment>(src, R.id.vpSrcInfo, 1)
        waitForRows(grab, 7)
        assertTrue(rows(grab).all { (it as SrcInfoItem).orderType == 1 })
        val all = page<SrcInfoItemFragment>(src, R.id.vpSrcInfo, 2)
        waitForRows(all, 7)
        // With no sort button tapped, the list follows AddressRange desc.
        assertEquals(expected("AddressRange desc"), codes(all))
        val items = rows(all).map { it as SrcInfoItem }
        // The holder of the first remarked row is rebound to the first item without a remark,
        // which checks that binding hides tvRemark instead of keeping the old text.
        val remarked = rv(all).findViewHolderForAdapterPosition(items.indexOfFirst { it.remark.isNotEmpty() })!!
        @Suppress("UNCHECKED_CAST")       // the row reused for an item without remark
        (rv(all).adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>).bindViewHolder(remarked, items.indexOfFirst { it.remark.isEmpty() })
        assertEquals(View.GONE, remarked.itemView.findViewById<View>(R.id.tvRemark).visibility)

        // The code is read before the tap so it can be matched against the first detail row, which
        // holds the order code.
        val code = codes(all)[6]
        row(all, 6).performClick()
        idle()
        val detail = main.waitForTop<OrderDetailFragment>()
        waitFor("detail rows") { rows(detail, R.id.rvDetail).isNotEmpty() }
        assertEquals(code, (rows(detail, R.id.rvDetail)[0] as OrderDetailItem).content)
        main.onBackPressed()
        // Back returns to the list with its seven rows still loaded.
        waitForRows(all, 7)

        // rbFreight appears twice because a second tap flips the freight sort from high-first to
        // low-first. The final assertion makes sure those two orders really differ.
        for ((button, order) in listOf(R.id.rbPubTime to "PublishTime desc", R.id.rbFreight to "SubletTotalPrice desc",
                R.id.rbFreight to "SubletTotalPrice asc")) {
            src.click(button)
            waitFor(order) { codes(all) == expected(order) }
            idle()
        }
        assertTrue(expected("SubletTotalPrice asc") != expected("SubletTotalPrice desc"))
    }

    @Test
    fun drawerFilterReloadsTheListAndResetClearsIt() {
        val main = openMain()
        val (src, all) = main.allPage()
        waitForRows(all, 7)
        src.click(R.id.rbFreight)
        waitFor("by freight, high first") { codes(all) == expected("SubletTotalPrice desc") }
        src.click(R.id.tvFilter)
        // Submitting the drawer without changes reloads the list, and the sort chosen before must
        // survive it.
        main.mainFragment().childFragmentManager.findFragmentById(R.id.flDrawer)!!.click(R.id.tvSubmit)
        settle()
        waitForRows(all, 7)
        assertEquals(expected("SubletTotalPrice desc"), codes(all))  // the filter keeps the sort shown
        src.click(R.id.tvFilter)
        val filter = main.mainFragment().childFragmentManager.findFragmentById(R.id.flDrawer) as SrcFilterFragment
        val picker = filter.childFragmentManager.findFragmentById(R.id.fragAreaPicker) as AreaPikcerFragment
        filter.click(R.id.llStartPoint)
        // Waits for the province list to hold its five rows before tapping into it.
        waitFor("provinces") { rows(picker, R.id.rvProvince).size == 5 }
        // Province row 2, city row 0 and town row 1 give the start point checked below.
        row(picker, 2, R.id.rvProvince).performClick()
        idle()
        row(picker, 0, R.id.rvCity).performClick()
        idle()
        row(picker, 1, R.id.rvTown).performClick()
        idle()
        picker.click(R.id.tvOK)
        assertEquals("广东省广州市白云区", filter.requireView().findViewById<TextView>(R.id.tvStartPoint).text)
        filter.click(R.id.cbPayOnline)
        filter.requireView().findViewById<EditText>(R.id.etMinPrice).setText("1000")
        filter.click(R.id.tvSubmit)
        val filtered = expected("AddressRange desc",
            ""","SLR_LoadAddrAreaPath":"44/4401/440111","InfoPriceIsOnline":1,"SEGT_SubletTotalPrice":"1000"""")
        // The area leaves out SO2024100107, the online fee SO2024100101 and 103, the price SO2024100105.
        assertEquals(listOf("SO2024100102"), filtered)
        waitFor("filtered list") { codes(all) == filtered }
        idle()
        src.click(R.id.tvFilter)
        filter.click(R.id.rbGreat7)
        filter.click(R.id.tvSubmit)
        // SO2024100102 starts within 3 days.
        waitFor("nothing starting after 7 days") { rows(all).isEmpty() && rv(all).adapter?.itemCount == 1 }

        src.click(R.id.tvFilter)
        // Reset clears every filter, and the page shows all seven rows again.
        filter.click(R.id.tvReset)
        waitForRows(all, 7)
    }
}
