// Stand-in for Android-PickerView (com.bigkoo.pickerview), which no registry serves: the part shared by the
// options and time pickers -- a bar with "取消", title and "确定" above a row of NumberPicker wheels, shown
// either as a bottom Dialog or as an overlay added into a parent view.
package com.bigkoo.pickerview.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

public abstract class BasePickerView {
    protected final Context context;
    /** Holds {@link #contentContainer}; the Dialog's content view, or the overlay added into the parent. */
    protected final FrameLayout rootView;
    /** Title bar plus wheels, a child of {@link #rootView} at its bottom. */
    protected final LinearLayout contentContainer;
    protected final LinearLayout wheelRow;
    protected final TextView titleView;
    private final ViewGroup decorView;
    private Dialog dialog;

    /**
     * isDialog: show in a Dialog. Otherwise the picker is added into decorView, or into the activity's content
     * view when decorView is null (and falls back to a Dialog when the context has no activity).
     */
    protected BasePickerView(Context context, boolean isDialog, ViewGroup decorView, String title) {
        if (context == null && decorView != null) context = decorView.getContext();
        if (context == null) throw new IllegalStateException("picker needs a context or a decor view");
        this.context = context;
        this.decorView = decorView;

        rootView = new FrameLayout(context);
        contentContainer = new LinearLayout(context);
        contentContainer.setOrientation(LinearLayout.VERTICAL);
        contentContainer.setBackgroundColor(Color.WHITE);
        contentContainer.setClickable(true); // clicks on the panel don't reach the dimmed overlay
        rootView.addView(contentContainer, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

        LinearLayout bar = new LinearLayout(context);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.setBackgroundColor(0xFFF5F5F5);
        TextView cancel = barText("取消", 0xFF057DFF);
        cancel.setOnClickListener(v -> dismiss());
        titleView = barText(title == null ? "" : title, Color.BLACK);
        titleView.setGravity(Gravity.CENTER);
        TextView confirm = barText("确定", 0xFF057DFF);
        confirm.setOnClickListener(v -> {
            onConfirm(v);
            dismiss();
        });
        bar.addView(cancel);
        bar.addView(titleView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        bar.addView(confirm);
        contentContainer.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(44)));

        wheelRow = new LinearLayout(context);
        wheelRow.setGravity(Gravity.CENTER);
        contentContainer.addView(wheelRow, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        if (isDialog || (decorView == null && findActivity(context) == null)) {
            dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(rootView);
            dialog.setCanceledOnTouchOutside(true);
            Window w = dialog.getWindow();
            if (w != null) {
                w.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                w.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                w.setGravity(Gravity.BOTTOM);
            }
        } else {
            rootView.setBackgroundColor(0x60000000);
            rootView.setOnClickListener(v -> dismiss()); // touch outside the panel
        }
    }

    /** Confirm was pressed (the picker is dismissed right after). */
    protected abstract void onConfirm(View v);

    /** The Dialog the picker shows in, or null when it shows inside a parent view. */
    public Dialog getDialog() {
        return dialog;
    }

    /** The panel (title bar and wheels); its parent is a FrameLayout. */
    public ViewGroup getDialogContainerLayout() {
        return contentContainer;
    }

    public void show() {
        if (dialog != null) {
            dialog.show();
            return;
        }
        if (rootView.getParent() != null) return;
        ViewGroup parent = decorView;
        if (parent == null) parent = findActivity(context).findViewById(android.R.id.content);
        parent.addView(rootView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        } else if (rootView.getParent() instanceof ViewGroup) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
    }

    public boolean isShowing() {
        return dialog != null ? dialog.isShowing() : rootView.getParent() != null;
    }

    /** Adds an empty wheel to the row. */
    protected NumberPicker addWheel() {
        NumberPicker p = new NumberPicker(context);
        p.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS); // scroll only, no keyboard
        p.setWrapSelectorWheel(false);
        wheelRow.addView(p, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        return p;
    }

    /** Text size (sp) and colour of a wheel; used where the platform supports it (API 29+). */
    protected void styleWheel(NumberPicker p, int textSizeSp, Integer textColor) {
        if (Build.VERSION.SDK_INT < 29) return;
        if (textSizeSp > 0) p.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSizeSp,
                context.getResources().getDisplayMetrics()));
        if (textColor != null) p.setTextColor(textColor);
    }

    /** Gives the wheel these labels (one blank entry when there are none) and selects value, clamped. */
    protected static void setItems(NumberPicker p, String[] labels, int value) {
        if (labels.length == 0) labels = new String[] {""};
        p.setDisplayedValues(null); // the old labels may be shorter than the new range
        p.setMinValue(0);
        p.setMaxValue(labels.length - 1);
        p.setDisplayedValues(labels);
        p.setValue(Math.max(0, Math.min(value, labels.length - 1)));
    }

    private TextView barText(String text, int color) {
        TextView t = new TextView(context);
        t.setText(text);
        t.setTextColor(color);
        t.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        t.setPadding(dp(16), 0, dp(16), 0);
        t.setGravity(Gravity.CENTER_VERTICAL);
        t.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return t;
    }

    protected int dp(float v) {
        return Math.round(v * context.getResources().getDisplayMetrics().density);
    }

    private static Activity findActivity(Context c) {
        while (c instanceof ContextWrapper) {
            if (c instanceof Activity) return (Activity) c;
            c = ((ContextWrapper) c).getBaseContext();
        }
        return null;
    }
}
