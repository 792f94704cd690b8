// Stand-in for the calendar library (no registry serves it): the platform's calendar, in which
// the user picks a day. It reports the selected day, today at first, and its month counted
// from 1.
package com.haibin.calendarview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class CalendarView extends FrameLayout implements android.widget.CalendarView.OnDateChangeListener {
    private OnDateSelectedListener dateSelectedListener;
    private OnMonthChangeListener monthChangeListener;
    private Calendar selected;

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        android.widget.CalendarView calendar = new android.widget.CalendarView(context);
        java.util.Calendar today = java.util.Calendar.getInstance();
        selected = new Calendar(today.get(java.util.Calendar.YEAR), today.get(java.util.Calendar.MONTH) + 1,
                today.get(java.util.Calendar.DAY_OF_MONTH));
        calendar.setOnDateChangeListener(this);
        addView(calendar);
    }

    public void setOnDateSelectedListener(OnDateSelectedListener listener) {
        dateSelectedListener = listener;
        if (listener != null) {
            listener.onDateSelected(selected, false);
        }
    }

    public void setOnMonthChangeListener(OnMonthChangeListener listener) {
        monthChangeListener = listener;
        if (listener != null) {
            listener.onMonthChange(selected.getYear(), selected.getMonth());
        }
    }

    /** Called by the platform's calendar on each pick; its month counts from 0. */
    @Override
    public void onSelectedDayChange(android.widget.CalendarView view, int year, int month, int dayOfMonth) {
        Calendar previous = selected;
        selected = new Calendar(year, month + 1, dayOfMonth);
        if (monthChangeListener != null
                && (previous.getYear() != year || previous.getMonth() != selected.getMonth())) {
            monthChangeListener.onMonthChange(year, selected.getMonth());
        }
        if (dateSelectedListener != null) {
            dateSelectedListener.onDateSelected(selected, true);
        }
    }

    public interface OnDateSelectedListener {
        void onDateSelected(Calendar calendar, boolean isClick);
    }

    public interface OnMonthChangeListener {
        void onMonthChange(int year, int month);
    }
}
