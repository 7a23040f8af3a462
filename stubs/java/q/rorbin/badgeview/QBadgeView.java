// Stand-in for BadgeView (q.rorbin.badgeview), which no registry serves: a red circle (rounded rect for
// several digits) with the number, drawn at a corner of the target view. The badge lives in the target's
// overlay, so the target's place in its parent is left alone. Drag-to-dismiss is not offered: the drag
// listener is kept but never called.
package q.rorbin.badgeview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

public class QBadgeView extends View implements Badge {
    private final Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int number;
    private int gravity = Gravity.END | Gravity.TOP;
    private View target;
    private OnDragStateChangedListener dragListener;
    /** Used when the target is not a ViewGroup: a ViewOverlay only takes drawables. */
    private final Drawable overlayDrawable = new Drawable() {
        @Override public void draw(Canvas canvas) { QBadgeView.this.draw(canvas); }
        @Override public void setAlpha(int alpha) {}
        @Override public void setColorFilter(ColorFilter cf) {}
        @Override public int getOpacity() { return PixelFormat.TRANSLUCENT; }
    };
    private final OnLayoutChangeListener followTarget = (v, l, t, r, b, ol, ot, or, ob) -> fitTarget();

    public QBadgeView(Context context) {
        super(context);
        fill.setColor(0xFFE84E40);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(0);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 11,
                getResources().getDisplayMetrics()));
        setVisibility(GONE);
    }

    @Override
    public Badge bindTarget(View target) {
        if (this.target != null) {
            this.target.removeOnLayoutChangeListener(followTarget);
            if (this.target instanceof ViewGroup) ((ViewGroup) this.target).getOverlay().remove(this);
            else this.target.getOverlay().remove(overlayDrawable);
        }
        this.target = target;
        if (target != null) {
            if (target instanceof ViewGroup) ((ViewGroup) target).getOverlay().add(this);
            else target.getOverlay().add(overlayDrawable);
            target.addOnLayoutChangeListener(followTarget);
            fitTarget();
        }
        return this;
    }

    @Override
    public View getTargetView() {
        return target;
    }

    @Override
    public Badge setBadgeNumber(int number) {
        this.number = number;
        setVisibility(number > 0 ? VISIBLE : GONE);
        refresh();
        return this;
    }

    @Override
    public int getBadgeNumber() {
        return number;
    }

    /** The text the badge shows ("" when hidden). */
    public String getBadgeText() {
        return number <= 0 ? "" : number > 99 ? "99+" : String.valueOf(number);
    }

    @Override
    public Badge setBadgeGravity(int gravity) {
        // This stub stores any gravity and passes it to Gravity.apply, unlike the library's
        // QBadgeView, which accepts only its corner, edge-center and center combinations and
        // throws IllegalStateException for any other value.
        this.gravity = gravity;
        refresh();
        return this;
    }

    @Override
    public Badge stroke(int color, float width, boolean isDpValue) {
        strokePaint.setColor(color);
        strokePaint.setStrokeWidth(isDpValue ? dp(width) : width);
        refresh();
        return this;
    }

    @Override
    public Badge setOnDragStateChangedListener(OnDragStateChangedListener listener) {
        this.dragListener = listener;
        return this;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        String text = getBadgeText();
        if (text.isEmpty() || getVisibility() != VISIBLE) return;
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        float h = Math.max(dp(16), fm.descent - fm.ascent + dp(2));
        float w = Math.max(h, textPaint.measureText(text) + dp(8));
        Rect box = new Rect();
        int margin = Math.round(dp(1) + strokePaint.getStrokeWidth());
        Rect area = new Rect(margin, margin, getWidth() - margin, getHeight() - margin);
        Gravity.apply(gravity, Math.round(w), Math.round(h), area, box, getLayoutDirection());
        RectF r = new RectF(box);
        canvas.drawRoundRect(r, h / 2, h / 2, fill);
        if (strokePaint.getStrokeWidth() > 0) canvas.drawRoundRect(r, h / 2, h / 2, strokePaint);
        canvas.drawText(text, r.centerX(), r.centerY() - (fm.ascent + fm.descent) / 2, textPaint);
    }

    /** The badge covers the whole target and draws in the corner given by its gravity. */
    private void fitTarget() {
        if (target == null) return;
        layout(0, 0, target.getWidth(), target.getHeight());
        overlayDrawable.setBounds(0, 0, target.getWidth(), target.getHeight());
        refresh();
    }

    private void refresh() {
        invalidate();
        if (target != null) target.invalidate();
    }

    private float dp(float v) {
        return v * getResources().getDisplayMetrics().density;
    }
}
