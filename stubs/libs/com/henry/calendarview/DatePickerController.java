// Stand-in for the calendar library's selection callback, written from the app's calls.
// DayPickerView reports every tapped day through onDayOfMonthSelected; in range mode the
// second tap also reports the whole range, or a failure when its length is out of bounds.
package com.henry.calendarview;

import java.util.List;

public interface DatePickerController {

    enum FailEven {
        /** The range has fewer days than DataModel.leastDaysNum. */
        TOO_FEW_DAYS,
        /** The range has more days than DataModel.mostDaysNum. */
        TOO_MANY_DAYS
    }

    void onDayOfMonthSelected(SimpleMonthAdapter.CalendarDay calendarDay);

    void onDateRangeSelected(List<SimpleMonthAdapter.CalendarDay> selectedDays);

    void alertSelectedFail(FailEven failEven);
}
