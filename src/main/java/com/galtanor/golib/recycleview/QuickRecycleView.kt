/*
 * Lets a RecyclerView get its layout manager by picking one of six layout kinds instead of
 * building the manager by hand. The three constructors pass straight through to RecyclerView, so
 * the view can be created in code or inflated from XML. setLayoutManager(type, spanCount) builds a
 * linear, grid or staggered manager with the chosen orientation and installs it through the base
 * setLayoutManager.
 */
package com.galtanor.golib.recycleview

import android.content.Context
import android.util.AttributeSet

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

class QuickRecycleView : RecyclerView {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)


    /**
     * 布局管理器
     */
    enum class LayoutType{
        // Each kind pairs a manager family with an orientation, and spanCount matters only for the
        // Grid and Staggered kinds.
        LinearVertical, LinearHorizontal, //默认纵向线性
        GirdVertical, GridHorizontal,
        StaggeredVertical, StaggeredHorizontal
    }

    /**
     * 默认的是纵向的线性布局
     * 网格选项，spanCount默认是2列
     */
    fun setLayoutManager(type: LayoutType, spanCount: Int = 2) {
        var layoutManager:androidx.recyclerview.widget.RecyclerView.LayoutManager
        when (type) {
            //默认纵向
            LayoutType.LinearVertical -> layoutManager = LinearLayoutManager(context).apply { orientation =
                LinearLayoutManager.VERTICAL }
            LayoutType.LinearHorizontal -> layoutManager = LinearLayoutManager(context).apply { orientation =
                LinearLayoutManager.HORIZONTAL }

            // In a vertical grid spanCount is the number of columns; for GridHorizontal it is the
            // number of rows, so spanCount 3 gives three rows that scroll sideways.
            LayoutType.GirdVertical -> layoutManager = GridLayoutManager(context, spanCount).apply {
                orientation = GridLayoutManager.VERTICAL
            }
            LayoutType.GridHorizontal -> layoutManager = GridLayoutManager(context, spanCount).apply {
                orientation = GridLayoutManager.HORIZONTAL
            }

            // StaggeredGridLayoutManager takes no Context, only the span count and the
            // orientation.
            LayoutType.StaggeredHorizontal -> layoutManager = StaggeredGridLayoutManager(spanCount, StaggeredGridLayoutManager.HORIZONTAL)
            LayoutType.StaggeredVertical -> layoutManager = StaggeredGridLayoutManager(spanCount, StaggeredGridLayoutManager.VERTICAL)
            else -> layoutManager = LinearLayoutManager(context).apply { orientation =
                LinearLayoutManager.VERTICAL }
        }
        // Kotlin picks RecyclerView's own overload by argument type, so this call does not
        // re-enter this method.
        setLayoutManager(layoutManager)
    }
}
