// Stand-in for the picker library's options picker, written from the app's calls.
// A dialog with one NumberPicker column per level: setPicker(list) gives one column
// (tag "options1"), setPicker(list, groups) adds a second column (tag "options2") that
// shows the group belonging to the row chosen in the first. Confirming reports the
// chosen rows (the third level is always 0) and closes the dialog. Nothing is reported
// when the chosen column is empty.
package com.bigkoo.pickerview;

import android.content.Context;
import android.view.View;
import android.widget.NumberPicker;

import java.util.List;

public class OptionsPickerView extends BasePickerView {

    public interface OnOptionsSelectListener {
        void onOptionsSelect(int options1, int options2, int options3, View v);
    }

    public static class Builder {

        private final Context mContext;
        private final OnOptionsSelectListener mListener;

        public Builder(Context context, OnOptionsSelectListener listener) {
            mContext = context;
            mListener = listener;
        }

        public OptionsPickerView build() {
            return new OptionsPickerView(this);
        }
    }

    private final OnOptionsSelectListener mListener;
    private final NumberPicker mFirstColumn;
    private final NumberPicker mSecondColumn;
    private List<String> mFirstItems;
    private List<List<String>> mSecondItems;

    private OptionsPickerView(Builder builder) {
        super(builder.mContext, false);
        mListener = builder.mListener;
        mFirstColumn = addColumn("options1");
        mSecondColumn = addColumn("options2");
        mSecondColumn.setVisibility(View.GONE);
        mFirstColumn.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                refreshSecondColumn();
            }
        });
    }

    public void setPicker(List<String> items) {
        setPicker(items, null);
    }

    public void setPicker(List<String> items, List<List<String>> subItems) {
        mFirstItems = items;
        mSecondItems = subItems;
        setColumnLabels(mFirstColumn, items);
        mSecondColumn.setVisibility(subItems == null ? View.GONE : View.VISIBLE);
        refreshSecondColumn();
    }

    @Override
    protected void onConfirm(View confirmButton) {
        if (mFirstItems == null || mFirstItems.isEmpty() || mListener == null) {
            return;
        }
        int options1 = mFirstColumn.getValue();
        int options2 = 0;
        if (mSecondItems != null) {
            List<String> group = groupAt(options1);
            if (group == null || group.isEmpty()) {
                return;
            }
            // NumberPicker.setValue does not refresh the second column, so its row is kept
            // inside the group here.
            options2 = Math.min(mSecondColumn.getValue(), group.size() - 1);
        }
        mListener.onOptionsSelect(options1, options2, 0, confirmButton);
    }

    private void refreshSecondColumn() {
        if (mSecondItems != null) {
            setColumnLabels(mSecondColumn, groupAt(mFirstColumn.getValue()));
        }
    }

    private List<String> groupAt(int index) {
        return index < mSecondItems.size() ? mSecondItems.get(index) : null;
    }
}
