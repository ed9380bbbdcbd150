// Stand-in for the calendar library's day picker, written from the app's calls.
// A ScrollView holding every month at once (no recycling): for each of monthCount months
// from yearStart/monthStart, a title, a week header starting on Sunday and rows of seven
// cells. Each day cell is a clickable TextView whose tag is its CalendarDay's toString(),
// "yyyy-M-d" with a 1-based month (e.g. "2024-3-5" for 5 March 2024).
// Every tap is reported through onDayOfMonthSelected. In range mode (singleSelection
// false) the first tap picks one end and the second the other; the days between them,
// both included and earliest first, go to onDateRangeSelected, unless their count is
// below leastDaysNum or above mostDaysNum (0 means no upper limit), in which case
// alertSelectedFail is called and the selection starts over. Chosen cells are selected
// (View.isSelected) and highlighted.
package com.henry.calendarview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.henry.calendarview.SimpleMonthAdapter.CalendarDay;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class DayPickerView extends ScrollView {

    public static class DataModel {
        public int yearStart;
        /** 0-based, like Calendar.MONTH. */
        public int monthStart;
        public int monthCount;
        public int leastDaysNum;
        public int mostDaysNum;
        public boolean singleSelection;
    }

    private static final String[] WEEK_DAYS = {"日", "一", "二", "三", "四", "五", "六"};
    private static final int COLOR_END = 0xFF057DFF;
    private static final int COLOR_BETWEEN = 0xFFCCE4FF;

    private final LinearLayout mMonthList;
    /** The day cells in calendar order, and the day each one shows. */
    private final List<TextView> mDayCells = new ArrayList<>();
    private final List<CalendarDay> mDays = new ArrayList<>();
    private DataModel mDataModel;
    private DatePickerController mController;
    private CalendarDay mFirstDay;
    private CalendarDay mLastDay;

    public DayPickerView(Context context) {
        this(context, null);
    }

    public DayPickerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DayPickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mMonthList = new LinearLayout(context);
        mMonthList.setOrientation(LinearLayout.VERTICAL);
        addView(mMonthList, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void setParameter(DataModel dataModel, DatePickerController controller) {
        mDataModel = dataModel;
        mController = controller;
        mFirstDay = null;
        mLastDay = null;
        mMonthList.removeAllViews();
        mDayCells.clear();
        mDays.clear();

        Calendar month = Calendar.getInstance();
        month.clear();
        month.set(dataModel.yearStart, dataModel.monthStart, 1);
        for (int i = 0; i < dataModel.monthCount; i++) {
            mMonthList.addView(createMonth(month.get(Calendar.YEAR), month.get(Calendar.MONTH)));
            month.add(Calendar.MONTH, 1);
        }
    }

    private View createMonth(int year, int month) {
        LinearLayout block = new LinearLayout(getContext());
        block.setOrientation(LinearLayout.VERTICAL);

        TextView title = createCell(year + "年" + (month + 1) + "月");
        title.setTextSize(16);
        title.setPadding(0, dp(12), 0, dp(4));
        block.addView(title);

        LinearLayout header = createRow();
        for (String weekDay : WEEK_DAYS) {
            TextView cell = createCell(weekDay);
            cell.setTextColor(Color.GRAY);
            addToRow(header, cell);
        }
        block.addView(header);

        Calendar first = Calendar.getInstance();
        first.clear();
        first.set(year, month, 1);
        int blanks = first.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
        int days = first.getActualMaximum(Calendar.DAY_OF_MONTH);
        LinearLayout row = null;
        for (int i = 0; i < blanks + days; i++) {
            if (i % WEEK_DAYS.length == 0) {
                row = createRow();
                block.addView(row);
            }
            if (i < blanks) {
                addToRow(row, createCell(""));
            } else {
                addToRow(row, createDayCell(new CalendarDay(year, month, i - blanks + 1)));
            }
        }
        while (row != null && row.getChildCount() < WEEK_DAYS.length) {
            addToRow(row, createCell(""));
        }
        return block;
    }

    private TextView createDayCell(final CalendarDay day) {
        TextView cell = createCell(String.valueOf(day.day));
        cell.setTag(day.toString());
        cell.setClickable(true);
        cell.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onDayTapped(day);
            }
        });
        mDayCells.add(cell);
        mDays.add(day);
        return cell;
    }

    private void onDayTapped(CalendarDay day) {
        if (mController != null) {
            mController.onDayOfMonthSelected(day);
        }
        if (mDataModel.singleSelection || mFirstDay == null || mLastDay != null) {
            // A new selection: the single day, or the first end of a range.
            mFirstDay = day;
            mLastDay = null;
            refreshCells();
            return;
        }

        CalendarDay start = order(mFirstDay) <= order(day) ? mFirstDay : day;
        CalendarDay end = start == day ? mFirstDay : day;
        List<CalendarDay> range = daysBetween(start, end);
        DatePickerController.FailEven failure = null;
        if (range.size() < mDataModel.leastDaysNum) {
            failure = DatePickerController.FailEven.TOO_FEW_DAYS;
        } else if (mDataModel.mostDaysNum > 0 && range.size() > mDataModel.mostDaysNum) {
            failure = DatePickerController.FailEven.TOO_MANY_DAYS;
        }
        if (failure != null) {
            mFirstDay = null;
            refreshCells();
            if (mController != null) {
                mController.alertSelectedFail(failure);
            }
            return;
        }
        mFirstDay = start;
        mLastDay = end;
        refreshCells();
        if (mController != null) {
            mController.onDateRangeSelected(range);
        }
    }

    /**
     * Marks the chosen day or range.
     */
    private void refreshCells() {
        int first = mFirstDay == null ? -1 : order(mFirstDay);
        int last = mLastDay == null ? first : order(mLastDay);
        for (int i = 0; i < mDayCells.size(); i++) {
            TextView cell = mDayCells.get(i);
            int current = order(mDays.get(i));
            boolean isEnd = current == first || current == last;
            boolean isBetween = current > first && current < last;
            cell.setSelected(isEnd || isBetween);
            cell.setBackgroundColor(isEnd ? COLOR_END : isBetween ? COLOR_BETWEEN : Color.TRANSPARENT);
            cell.setTextColor(isEnd ? Color.WHITE : Color.BLACK);
        }
    }

    private static List<CalendarDay> daysBetween(CalendarDay start, CalendarDay end) {
        List<CalendarDay> days = new ArrayList<>();
        Calendar current = Calendar.getInstance();
        current.clear();
        current.set(start.year, start.month, start.day);
        int last = order(end);
        while (true) {
            CalendarDay day = new CalendarDay(current.get(Calendar.YEAR),
                    current.get(Calendar.MONTH), current.get(Calendar.DAY_OF_MONTH));
            if (order(day) > last) {
                return days;
            }
            days.add(day);
            current.add(Calendar.DAY_OF_MONTH, 1);
        }
    }

    /**
     * A number that sorts days by date, e.g. 5 March 2024 gives 20240205.
     */
    private static int order(CalendarDay day) {
        return (day.year * 100 + day.month) * 100 + day.day;
    }

    private LinearLayout createRow() {
        LinearLayout row = new LinearLayout(getContext());
        row.setOrientation(LinearLayout.HORIZONTAL);
        return row;
    }

    private void addToRow(LinearLayout row, View cell) {
        row.addView(cell, new LinearLayout.LayoutParams(0, dp(44), 1f));
    }

    private TextView createCell(String text) {
        TextView cell = new TextView(getContext());
        cell.setText(text);
        cell.setGravity(Gravity.CENTER);
        cell.setTextColor(Color.BLACK);
        cell.setTextSize(14);
        return cell;
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }
}
