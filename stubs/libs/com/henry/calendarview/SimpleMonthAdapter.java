// Stand-in for the calendar library's month adapter, written from the app's calls.
// The app only uses its CalendarDay type, so this stand-in holds just that: a plain
// year / month (0-based, like Calendar.MONTH) / day value. DayPickerView builds the
// month views itself.
package com.henry.calendarview;

public final class SimpleMonthAdapter {

    private SimpleMonthAdapter() {
    }

    public static class CalendarDay {

        public int year;
        public int month;
        public int day;

        public CalendarDay(int year, int month, int day) {
            this.year = year;
            this.month = month;
            this.day = day;
        }

        @Override
        public boolean equals(Object other) {
            if (!(other instanceof CalendarDay)) {
                return false;
            }
            CalendarDay that = (CalendarDay) other;
            return year == that.year && month == that.month && day == that.day;
        }

        @Override
        public int hashCode() {
            return (year * 100 + month) * 100 + day;
        }

        /**
         * The date as printed, with a 1-based month: 5 March 2024 is "2024-3-5". DayPickerView
         * uses this as the tag of the day's cell.
         */
        @Override
        public String toString() {
            return year + "-" + (month + 1) + "-" + day;
        }
    }
}
