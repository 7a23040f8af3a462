// Stand-in for BGAQRCode (cn.bingoogolapple.qrcode), which no registry serves: the scan frame -- a dimmed
// screen with a clear square in the middle, corner marks, and the tip text under the square.
package cn.bingoogolapple.qrcode.core;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * Draws a still scan frame: a dimmed mask around a square two thirds of the shorter side, centred
 * and raised by a tenth of the height, with corner marks and the tip text below. Unlike the
 * library's scan box, which animates a moving scan line, nothing here moves. No custom scan-box
 * attributes are read, so its colours and sizes are fixed.
 */
public class ScanBoxView extends View {
    private final Paint maskPaint = new Paint();
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint tipPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect box = new Rect();
    private String tipText = "将二维码/条码放入框内，即可自动扫描";

    public ScanBoxView(Context context) {
        this(context, null);
    }

    public ScanBoxView(Context context, AttributeSet attrs) {
        super(context, attrs);
        maskPaint.setColor(0x66000000);
        framePaint.setColor(Color.WHITE);
        tipPaint.setColor(Color.WHITE);
        tipPaint.setTextAlign(Paint.Align.CENTER);
        tipPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14,
                getResources().getDisplayMetrics()));
    }

    public String getTipText() {
        return tipText;
    }

    public void setTipText(String tipText) {
        this.tipText = tipText == null ? "" : tipText;
        invalidate();
    }

    /** The clear square, in this view's coordinates (empty before layout). */
    public Rect getFramingRect() {
        return new Rect(box);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        int side = Math.min(w, h) * 2 / 3;
        int left = (w - side) / 2, top = (h - side) / 2 - h / 10;
        box.set(left, Math.max(0, top), left + side, Math.max(0, top) + side);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth(), h = getHeight();
        canvas.drawRect(0, 0, w, box.top, maskPaint);
        canvas.drawRect(0, box.top, box.left, box.bottom, maskPaint);
        canvas.drawRect(box.right, box.top, w, box.bottom, maskPaint);
        canvas.drawRect(0, box.bottom, w, h, maskPaint);

        float len = dp(20), thick = dp(3);
        framePaint.setStrokeWidth(dp(1));
        canvas.drawLine(box.left, box.top, box.right, box.top, framePaint);
        canvas.drawLine(box.left, box.bottom, box.right, box.bottom, framePaint);
        canvas.drawLine(box.left, box.top, box.left, box.bottom, framePaint);
        canvas.drawLine(box.right, box.top, box.right, box.bottom, framePaint);
        canvas.drawRect(box.left, box.top, box.left + len, box.top + thick, framePaint);
        canvas.drawRect(box.left, box.top, box.left + thick, box.top + len, framePaint);
        canvas.drawRect(box.right - len, box.top, box.right, box.top + thick, framePaint);
        canvas.drawRect(box.right - thick, box.top, box.right, box.top + len, framePaint);
        canvas.drawRect(box.left, box.bottom - thick, box.left + len, box.bottom, framePaint);
        canvas.drawRect(box.left, box.bottom - len, box.left + thick, box.bottom, framePaint);
        canvas.drawRect(box.right - len, box.bottom - thick, box.right, box.bottom, framePaint);
        canvas.drawRect(box.right - thick, box.bottom - len, box.right, box.bottom, framePaint);

        Paint.FontMetrics fm = tipPaint.getFontMetrics();
        float y = box.bottom + dp(16) - fm.ascent;
        for (String line : tipText.split("\n")) { // one centred line per text line
            canvas.drawText(line, w / 2f, y, tipPaint);
            y += fm.descent - fm.ascent;
        }
    }

    private float dp(float v) {
        return v * getResources().getDisplayMetrics().density;
    }
}
