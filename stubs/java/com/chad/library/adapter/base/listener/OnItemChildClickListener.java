// Stand-in for BaseRecyclerViewAdapterHelper 2.x (com.chad.library.adapter.base.listener.OnItemChildClickListener).
// Added with recyclerView.addOnItemTouchListener(...). The clicks themselves come from the View.OnClickListener that
// BaseViewHolder.addOnClickListener puts on the child (so performClick() and real taps both work); the adapter finds
// the listeners registered on its RecyclerView through dispatch(...) below.
package com.chad.library.adapter.base.listener;

import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public abstract class OnItemChildClickListener implements RecyclerView.OnItemTouchListener {
    public abstract void onSimpleItemChildClick(BaseQuickAdapter adapter, View view, int position);

    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        onSimpleItemChildClick(adapter, view, position);
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }

    /** Calls every OnItemChildClickListener currently added to {@code rv}. */
    public static void dispatch(RecyclerView rv, BaseQuickAdapter adapter, View view, int position) {
        if (rv == null) return;
        for (OnItemChildClickListener l : listenersOf(rv)) l.onItemChildClick(adapter, view, position);
    }

    /** RecyclerView keeps its item touch listeners private (mOnItemTouchListeners in recyclerview 1.2.1). */
    private static List<OnItemChildClickListener> listenersOf(RecyclerView rv) {
        List<OnItemChildClickListener> out = new ArrayList<>();
        try {
            Field f = RecyclerView.class.getDeclaredField("mOnItemTouchListeners");
            f.setAccessible(true);
            for (Object o : (List<?>) f.get(rv)) {
                if (o instanceof OnItemChildClickListener) out.add((OnItemChildClickListener) o);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return out;
    }
}
