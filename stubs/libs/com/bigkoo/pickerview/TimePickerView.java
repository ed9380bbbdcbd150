// Stand-in for the picker library's time picker, written from the app's calls.
// A dialog with one NumberPicker column per shown field, in the order of setType's six
// flags: year (1900-2100), month (1-12), day, hour (0-23), minute, second. The columns
// are tagged "year", "month", "day", "hour", "minute" and "second" and start at the
// current time. Confirming reports the chosen Date: hidden fields keep the current
// time's value, milliseconds are 0, and a day past the month's end is moved back to
// its last day. With no setType all six columns are shown. isDialog(true) centres the
// dialog, otherwise it sits at the bottom of the screen.
package com.bigkoo.pickerview;

import android.content.Context;
import android.view.View;
import android.widget.NumberPicker;

import java.util.Calendar;
import java.util.Date;

public class TimePickerView extends BasePickerView {

    public interface OnTimeSelectListener {
        void onTimeSelect(Date date, View v);
    }

    public static class Builder {

        private final Context mContext;
        private final OnTimeSelectListener mListener;
        private boolean mIsDialog;
        private boolean[] mType = {true, true, true, true, true, true};

        public Builder(Context context, OnTimeSelectListener listener) {
            mContext = context;
            mListener = listener;
        }

        public Builder isDialog(boolean isDialog) {
            mIsDialog = isDialog;
            return this;
        }

        public Builder setType(boolean[] type) {
            mType = type;
            return this;
        }

        public TimePickerView build() {
            return new TimePickerView(this);
        }
    }

    private static final int YEAR_MIN = 1900;
    private static final int YEAR_MAX = 2100;
    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
            Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};
    private static final String[] TAGS = {"year", "month", "day", "hour", "minute", "second"};
    private static final int DAY = 2;

    private final OnTimeSelectListener mListener;
    private final Calendar mStart;
    private final boolean[] mShown = new boolean[FIELDS.length];
    private final NumberPicker[] mColumns = new NumberPicker[FIELDS.length];

    private TimePickerView(Builder builder) {
        super(builder.mContext, builder.mIsDialog);
        mListener = builder.mListener;
        mStart = Calendar.getInstance();
        mStart.set(Calendar.MILLISECOND, 0);

        NumberPicker.OnValueChangeListener dayRangeUpdater = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                mColumns[DAY].setMaxValue(daysInChosenMonth());
            }
        };
        for (int i = 0; i < FIELDS.length; i++) {
            mShown[i] = builder.mType != null && i < builder.mType.length && builder.mType[i];
            NumberPicker column = addColumn(TAGS[i]);
            column.setMinValue(minValue(i));
            column.setMaxValue(maxValue(i));
            column.setValue(startValue(i));
            column.setVisibility(mShown[i] ? View.VISIBLE : View.GONE);
            if (i < DAY) {
                column.setOnValueChangedListener(dayRangeUpdater);
            }
            mColumns[i] = column;
        }
    }

    @Override
    protected void onConfirm(View confirmButton) {
        if (mListener == null) {
            return;
        }
        Calendar chosen = (Calendar) mStart.clone();
        // The day is set last, once the month is known, so it cannot spill into the next month.
        chosen.set(Calendar.DAY_OF_MONTH, 1);
        for (int i = 0; i < FIELDS.length; i++) {
            if (i != DAY) {
                chosen.set(FIELDS[i], chosenValue(i));
            }
        }
        int day = Math.min(chosenValue(DAY), chosen.getActualMaximum(Calendar.DAY_OF_MONTH));
        chosen.set(Calendar.DAY_OF_MONTH, day);
        mListener.onTimeSelect(chosen.getTime(), confirmButton);
    }

    /**
     * The calendar value of a field: the column's value when shown, else the start value.
     */
    private int chosenValue(int index) {
        if (!mShown[index]) {
            return mStart.get(FIELDS[index]);
        }
        int value = mColumns[index].getValue();
        // The month column counts from 1, Calendar.MONTH from 0.
        return FIELDS[index] == Calendar.MONTH ? value - 1 : value;
    }

    private int daysInChosenMonth() {
        Calendar month = Calendar.getInstance();
        month.clear();
        month.set(chosenValue(0), chosenValue(1), 1);
        return month.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    private int startValue(int index) {
        int value = mStart.get(FIELDS[index]);
        if (FIELDS[index] == Calendar.MONTH) {
            return value + 1;
        }
        if (FIELDS[index] == Calendar.YEAR) {
            return Math.max(YEAR_MIN, Math.min(YEAR_MAX, value));
        }
        return value;
    }

    private int minValue(int index) {
        switch (FIELDS[index]) {
            case Calendar.YEAR:
                return YEAR_MIN;
            case Calendar.MONTH:
            case Calendar.DAY_OF_MONTH:
                return 1;
            default:
                return 0;
        }
    }

    private int maxValue(int index) {
        switch (FIELDS[index]) {
            case Calendar.YEAR:
                return YEAR_MAX;
            case Calendar.MONTH:
                return 12;
            case Calendar.DAY_OF_MONTH:
                return mStart.getActualMaximum(Calendar.DAY_OF_MONTH);
            case Calendar.HOUR_OF_DAY:
                return 23;
            default:
                return 59;
        }
    }
}
