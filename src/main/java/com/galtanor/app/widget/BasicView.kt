/*
 * Draws one bitmap resource stretched to the view's size and shifted 100 px right and down, on a
 * software layer. Each of the three constructors does the same setup, so onDraw can rely on mPaint
 * and mBitmap being set.
 */
package com.galtanor.app.widget

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View

import com.galtanor.app.R

class BasicView : View {

    /**
     * Default Paint used for every bitmap draw.
     */
    private lateinit var mPaint: Paint
    private lateinit var mBitmap: Bitmap

    constructor(context: Context) : super(context) {
        setLayerType(LAYER_TYPE_SOFTWARE, null)
        mPaint = Paint()
        // Decoded once per view instance and reused on every onDraw.
        mBitmap = BitmapFactory.decodeResource(context.resources, R.mipmap.dog)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        setLayerType(LAYER_TYPE_SOFTWARE, null)
        mPaint = Paint()
        mBitmap = BitmapFactory.decodeResource(context.resources, R.mipmap.dog)
    }

    constructor(context: Context, attrs:AttributeSet, defStyle:Int) : super(context, attrs, defStyle) {
        setLayerType(LAYER_TYPE_SOFTWARE, null)
        mPaint = Paint()
        mBitmap = BitmapFactory.decodeResource(context.resources, R.mipmap.dog)
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        canvas?.saveLayer(0f, 0f, width.toFloat(), height.toFloat(), null)
        // The translate moves the destination rect as well. For a 500x300 view, the bitmap fills
        // (100,100)-(600,400), so only its top-left 400x200 part is visible.
        canvas?.translate(100f, 100f)
        canvas?.drawBitmap(mBitmap, null, Rect(0, 0, width, height), mPaint)
    }
}
