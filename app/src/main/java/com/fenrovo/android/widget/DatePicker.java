/*
 * Wraps the platform date picker in a FrameLayout and reports each user change to an optional
 * DateWatcher as a Calendar. Callers set the date through either initData overload, which also
 * installs the change listener, and read it back through the getters.
 */
package com.fenrovo.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.fenrovo.android.model.Day;

import java.util.Calendar;

/**
 * Date chooser over the platform picker. initData takes a 0-based month like Calendar;
 * getMonth() gives the 1-based month that Day strings use.
 */
public class DatePicker extends FrameLayout {

    private final android.widget.DatePicker picker;
    private DateWatcher dateWatcher;

    public DatePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        picker = new android.widget.DatePicker(context);
        addView(picker);
    }

    public void initData(Day day) {
        // A Day month of 3 becomes 2 here, which Calendar and the platform picker both read as
        // March.
        initData(day.getYear(), day.getMonth() - 1, day.getDay());
    }

    public void initData(int year, int month, int day) {
        picker.init(year, month, day, new android.widget.DatePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(android.widget.DatePicker view, int year, int month, int day) {
                // The watcher is read when the change happens, so one set before or after initData
                // is used alike; with none set, changes are dropped.
                if (dateWatcher != null) {
                    Calendar date = Calendar.getInstance();
                    // Only year, month and day are set, so the other fields keep the current time
                    // of day.
                    date.set(year, month, day);
                    dateWatcher.onDateChanged(date);
                }
            }
        });
    }

    public void setDateChangedListener(DateWatcher dateWatcher) {
        this.dateWatcher = dateWatcher;
    }

    public int getYear() {
        return picker.getYear();
    }

    public int getMonth() {
        return picker.getMonth() + 1;
    }

    public int getDay() {
        return picker.getDayOfMonth();
    }

    public interface DateWatcher {
        void onDateChanged(Calendar date);
    }
}
