// Stand-in for the picker library's shared dialog, written from the app's calls.
// It builds a plain Dialog in code: a bar with a "取消" (cancel) and a "确定" (confirm)
// button on top of a row of NumberPicker columns. The confirm button calls onConfirm
// and then dismisses the dialog; cancel only dismisses it.
// Tags, for finding the views in tests: the buttons are "cancel" and "submit", and each
// column carries the tag its subclass gives it.
package com.bigkoo.pickerview;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.util.List;

public abstract class BasePickerView {

    private final Context mContext;
    private final Dialog mDialog;
    private final LinearLayout mColumns;

    protected BasePickerView(Context context, boolean centered) {
        mContext = context;
        mDialog = new Dialog(context);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);

        LinearLayout bar = new LinearLayout(context);
        bar.setOrientation(LinearLayout.HORIZONTAL);
        bar.setBackgroundColor(0xFFF5F5F5);
        TextView cancel = createButton("取消", "cancel");
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
        TextView confirm = createButton("确定", "submit");
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onConfirm(v);
                mDialog.dismiss();
            }
        });
        bar.addView(cancel);
        bar.addView(new View(context), new LinearLayout.LayoutParams(0, 1, 1f));
        bar.addView(confirm);
        root.addView(bar, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        mColumns = new LinearLayout(context);
        mColumns.setOrientation(LinearLayout.HORIZONTAL);
        root.addView(mColumns, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        mDialog.setContentView(root);
        Window window = mDialog.getWindow();
        if (window != null) {
            window.setGravity(centered ? Gravity.CENTER : Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    public void show() {
        mDialog.show();
    }

    /**
     * Called when the confirm button is tapped, just before the dialog closes.
     */
    protected abstract void onConfirm(View confirmButton);

    /**
     * Adds one column to the right of the existing ones.
     */
    protected NumberPicker addColumn(String tag) {
        NumberPicker column = new NumberPicker(mContext);
        column.setTag(tag);
        column.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        column.setWrapSelectorWheel(false);
        mColumns.addView(column, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        return column;
    }

    /**
     * Shows the given labels in a column and moves it to the first one. An empty or missing
     * list shows a single blank row and disables the column.
     */
    protected static void setColumnLabels(NumberPicker column, List<String> labels) {
        boolean hasLabels = labels != null && !labels.isEmpty();
        String[] shown = hasLabels ? labels.toArray(new String[0]) : new String[]{""};
        // The old labels are dropped first, because NumberPicker checks them against the range.
        column.setDisplayedValues(null);
        column.setMinValue(0);
        column.setMaxValue(shown.length - 1);
        column.setDisplayedValues(shown);
        column.setValue(0);
        column.setEnabled(hasLabels);
    }

    private TextView createButton(String text, String tag) {
        int padding = Math.round(12 * mContext.getResources().getDisplayMetrics().density);
        TextView button = new TextView(mContext);
        button.setText(text);
        button.setTag(tag);
        button.setTextSize(16);
        button.setTextColor(0xFF057DFF);
        button.setPadding(padding, padding, padding, padding);
        return button;
    }
}
