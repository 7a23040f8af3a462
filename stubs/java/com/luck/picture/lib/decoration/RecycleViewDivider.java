// Stand-in for PictureSelector's com.luck.picture.lib.decoration.RecycleViewDivider, which the served
// pictureselector v2.7.3-rc10 no longer contains. Draws a solid line of heightPx after each item.
package com.luck.picture.lib.decoration;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class RecycleViewDivider extends RecyclerView.ItemDecoration {
    private final int orientation;
    private final int dividerHeight;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * @param context     unused, may be null
     * @param orientation LinearLayoutManager.HORIZONTAL (0): horizontal lines under each row of a vertical list;
     *                    VERTICAL (1): vertical lines right of each item of a horizontal list
     * @param heightPx    line thickness in pixels
     * @param color       line colour, painted exactly as given (a value without an alpha byte is transparent)
     */
    public RecycleViewDivider(Context context, int orientation, int heightPx, int color) {
        this.orientation = orientation;
        this.dividerHeight = heightPx;
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
    }

    private boolean horizontalLines() {
        return orientation == LinearLayoutManager.HORIZONTAL;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (horizontalLines()) outRect.set(0, 0, 0, dividerHeight);
        else outRect.set(0, 0, dividerHeight, 0);
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
            if (horizontalLines()) {
                int top = child.getBottom() + lp.bottomMargin + Math.round(child.getTranslationY());
                canvas.drawRect(parent.getPaddingLeft(), top, parent.getWidth() - parent.getPaddingRight(),
                        top + dividerHeight, paint);
            } else {
                int left = child.getRight() + lp.rightMargin + Math.round(child.getTranslationX());
                canvas.drawRect(left, parent.getPaddingTop(), left + dividerHeight,
                        parent.getHeight() - parent.getPaddingBottom(), paint);
            }
        }
    }
}
