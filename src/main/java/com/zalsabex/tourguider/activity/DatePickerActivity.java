/*
 * Full-screen calendar that returns either one day or a day range to its caller. The mode comes
 * from the "isSingleSelection" extra. Each picker callback is acted on only in its own mode, puts
 * the chosen year, month and day fields in the result Intent, echoes the mode back and closes.
 * Closing without a pick sets no result, so the caller sees a cancelled result and keeps its old
 * values.
 */
package com.zalsabex.tourguider.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.zalsabex.tourguider.R;
import com.henry.calendarview.DatePickerController;
import com.henry.calendarview.DayPickerView;
import com.henry.calendarview.SimpleMonthAdapter;

import java.util.Calendar;
import java.util.List;

public class DatePickerActivity extends BaseActivity implements View.OnClickListener {

    /**
     * 返回
     */
    private ImageView mIvBack;

    private DayPickerView mDpvPicker;

    private int mStartYear;

    private int mStartMonth;

    /**
     * Set from the intent and echoed back, because the caller uses one request code for both
     * modes.
     */
    private boolean mIsSingleSelection;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_date_picker);
        mDpvPicker = (DayPickerView) findViewById(R.id.dpv_calendar);
        mIvBack = (ImageView) findViewById(R.id.iv_back);
    }

    @Override
    protected void initData() {
        mIvBack.setOnClickListener(this);
        Intent intent = getIntent();
        // CreateMeetingActivity sets neither start extra, so when opened from there the picker
        // begins at the current year and month.
        mStartMonth = intent.getIntExtra("startMonth", 0);
        mStartYear = intent.getIntExtra("startYear", 0);
        mIsSingleSelection = intent.getBooleanExtra("isSingleSelection", false);
        if (mStartYear == 0) {
            final Calendar c = Calendar.getInstance();
            mStartYear = c.get(Calendar.YEAR);
            // Calendar.MONTH is zero-based, so January is 0.
            mStartMonth = c.get(Calendar.MONTH);
        }
        DayPickerView.DataModel dataModel = new DayPickerView.DataModel();
        dataModel.yearStart = mStartYear;
        dataModel.monthStart = mStartMonth;
        dataModel.monthCount = 12;
        dataModel.leastDaysNum = 1;
        dataModel.mostDaysNum = 90;
        dataModel.singleSelection = mIsSingleSelection;
        mDpvPicker.setParameter(dataModel, new DatePickerController() {
            @Override
            public void onDayOfMonthSelected(SimpleMonthAdapter.CalendarDay calendarDay) {
                // Both callbacks can reach here; the mode check ensures only the matching handler
                // returns a result.
                if (mIsSingleSelection) {
                    onSingleSelection(calendarDay);
                }
            }

            @Override
            public void onDateRangeSelected(List<SimpleMonthAdapter.CalendarDay> selectedDays) {
                if (!mIsSingleSelection) {
                    onMultiSelection(selectedDays);
                }
            }

            @Override
            public void alertSelectedFail(DatePickerController.FailEven failEven) {
            }
        });
    }

    private void onSingleSelection(SimpleMonthAdapter.CalendarDay calendarDay) {
        Intent intent = new Intent();
        intent.putExtra("year", calendarDay.year);
        intent.putExtra("month", calendarDay.month);
        intent.putExtra("day", calendarDay.day);
        intent.putExtra("isSingleSelection", mIsSingleSelection);
        setResult(RESULT_OK, intent);
        onFinish();
    }

    /**
     * Treats the first and last entries as the range ends, so selectedDays must hold at least one
     * day; a one-day list gives equal start and end.
     */
    private void onMultiSelection(List<SimpleMonthAdapter.CalendarDay> selectedDays) {
        Intent intent = new Intent();
        SimpleMonthAdapter.CalendarDay startCal = selectedDays.get(0);
        SimpleMonthAdapter.CalendarDay endCal = selectedDays.get(selectedDays.size() - 1);
        intent.putExtra("startYear", startCal.year);
        intent.putExtra("startMonth", startCal.month);
        intent.putExtra("startDay", startCal.day);
        intent.putExtra("endYear", endCal.year);
        intent.putExtra("endMonth", endCal.month);
        intent.putExtra("endDay", endCal.day);
        intent.putExtra("isSingleSelection", mIsSingleSelection);
        setResult(RESULT_OK, intent);
        onFinish();
    }

    /**
     * 返回键
     */
    @Override
    public void onBackPressed() {
        // Skips the default back handling so closing always goes through onFinish and its
        // slide-out animation, with no result set.
        onFinish();
    }

    private void onFinish () {
        finishDefault();
        overridePendingTransition(R.anim.slide_in_from_top, R.anim.slide_out_to_bottom);
    }

    @Override
    protected boolean requireSession() {
        return false;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.iv_back:
                onBackPressed();
                break;
        }
    }
}
