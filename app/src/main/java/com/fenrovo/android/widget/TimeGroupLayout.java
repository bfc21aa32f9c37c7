/*
 * A compound row that lets a diary entry's time and diary group be picked and then written back to
 * the entry. Call setEntry before anything else: it binds the entry, shows or hides the time and
 * group sections from preferences and gold status, and sets the checkbox. Picking a time in the
 * dialog writes the entry's time at once and refreshes the label. setTime and setGroup are then
 * called to copy the checkbox state and spinner choice into the entry. For users who are not gold,
 * tapping the label or toggling the checkbox opens the gold gate instead.
 */
package com.fenrovo.android.widget;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatCheckBox;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.fenrovo.android.Crondroid;
import com.fenrovo.android.FenrovoApplication;
import com.fenrovo.android.R;
import com.fenrovo.android.activities.GoldGateActivity;
import com.fenrovo.android.model.DiaryEntry;
import com.fenrovo.android.model.DiaryGroup;
import com.fenrovo.android.model.Time;
import com.fenrovo.android.utils.FenrovoQuery;
import com.fenrovo.android.utils.SharePref;
import com.fenrovo.android.utils.Utils;

import java.text.ParseException;
import java.util.Calendar;

/**
 * The view listens for clicks on its own time label and is also the callback for the time picker
 * dialog it opens.
 */
public class TimeGroupLayout extends LinearLayout implements View.OnClickListener, TimePickerDialog.OnTimeSetListener{
    private TextView timeText;
    private AppCompatCheckBox timeCheck;
    private Spinner diaryGroupSpinner;
    private View lineSeperator;
    /**
     * Time shown in the label, set only by setTimeText; setTime copies it into the entry when the
     * checkbox is checked.
     */
    private Time localSavedTime;

    /**
     * Kept in a field so it can be detached and reattached around calls to setChecked made from
     * code.
     */
    private CompoundButton.OnCheckedChangeListener checkedChangeListener;
    private DiaryEntry entry;

    public TimeGroupLayout(Context context) {
        super(context);
        init(context);
    }

    public TimeGroupLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TimeGroupLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(final Context context){
        LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.time_group_layout, this, true);

        lineSeperator = findViewById(R.id.verticalSeperator);
        timeText = (TextView) findViewById(R.id.timeText);
        timeCheck = (AppCompatCheckBox)findViewById(R.id.addTimeCheck);
        // If tinting fails, the error is dropped and the checkbox keeps its default tint.
        try{

            // Unchecked maps to signup_grey and checked to options_blue, the same colours used for
            // the label text.
            ColorStateList buttonColorStateList = new ColorStateList(
                    new int[][]{{-android.R.attr.state_checked},{android.R.attr.state_checked}},
                    new int[]{
                            ContextCompat.getColor(getContext(), R.color.signup_grey),
                            ContextCompat.getColor(getContext(), R.color.options_blue)
                    }

            );
            timeCheck.setSupportButtonTintList(buttonColorStateList);
        }catch(Exception e){
            //ignore error

        }

        findViewById(R.id.timeText).setOnClickListener(this);

        checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton arg0,
                                         boolean isChecked) {
                if (FenrovoQuery.isGold()) {
                    if (!isChecked) {
                        timeText.setTextColor(ContextCompat.getColor(getContext(), R.color.signup_grey));
                    }else {
                        timeText.setTextColor(ContextCompat.getColor(getContext(), R.color.options_blue));
                    }
                }else{
                    // The toggle is reverted with the listener detached; otherwise setChecked
                    // would call back into this method, flip the box again and open the gate
                    // twice.
                    timeCheck.setOnCheckedChangeListener(null);
                    timeCheck.setChecked(!isChecked);
                    timeCheck.setOnCheckedChangeListener(checkedChangeListener);
                    goldGate();
                }
            }
        };
        timeCheck.setOnCheckedChangeListener(checkedChangeListener);
    }

    /**
     * Needs a non-null entry. If the entry has no time, the current time is shown, so the label
     * always shows a time even while unchecked. On a ParseException the context is cast to
     * Activity for the error handler.
     */
    private void setTimeText(){
        this.localSavedTime = (entry.getTime() != null) ? entry.getTime() : Time.fromCurrentTime();

        try {
            timeText.setText(Time.toStringHoursMinutes(this.localSavedTime));
        } catch (ParseException e) {
            Crondroid.handleError((Activity) getContext(), "Error", "Error parsing time");
        }
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        // Stores the new time on the entry whatever the checkbox state. For example, picking 14:05
        // gives Time(14, 5), and setTimeText reads it back into localSavedTime. Hours 0–23 and
        // minutes 0–59 fit in a byte.
        Time setTime = new Time((byte)hourOfDay, (byte)minute);
        entry.setTime(setTime);
        setTimeText();
    }

    public void showTimePickerDialog() {
        Calendar cal = Calendar.getInstance();
        Time oldTime = entry.getTime();
        // The picker opens at the entry's time if it has one, otherwise at the current hour and
        // minute.
        int h = oldTime != null ? (int)oldTime.getHours() : cal.get(Calendar.HOUR_OF_DAY);
        int m = oldTime != null ? (int)oldTime.getMinutes() : cal.get(Calendar.MINUTE);
        // The "time.24hr" preference, false by default, selects 12-hour or 24-hour display.
        boolean f24Time = FenrovoQuery.getBooleanPref("time.24hr", false);
        TimePickerDialog dlg = new TimePickerDialog(getContext(), this, h, m, f24Time);
        dlg.show();
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.timeText){
            if (!FenrovoQuery.isGold()) {
                goldGate();
            }else {
                showTimePickerDialog();
            }
        }
    }

    private void goldGate(){
        getContext().startActivity(new Intent(getContext(), GoldGateActivity.class));
    }

    /**
     * Order matters: sections are shown or hidden first, then the label is filled, then the
     * checkbox is set with the listener detached. Detaching keeps a programmatic change from
     * triggering the gold revert or the gate.
     */
    public void setEntry(DiaryEntry entry, boolean isNewEntry, boolean isSpinnerEnabled) {
        this.entry = entry;

        boolean isDiaryGroupOn = FenrovoQuery.getBooleanPref("DG_ON", false);
        // The spinner appears only when the "DG_ON" preference is on, the diary has groups and the
        // user is gold. Otherwise the field is nulled so setGroup returns early.
        if (isDiaryGroupOn && FenrovoApplication.getDiary().getDiaryGroups() != null && FenrovoQuery.isGold()) {
            findViewById(R.id.diaryGroupSelectionView).setVisibility(VISIBLE);
            diaryGroupSpinner = (Spinner) findViewById(R.id.diaryGroupSpinner);
            Utils.initDiaryGroupSpinner(diaryGroupSpinner, getContext(), isNewEntry, entry);
            diaryGroupSpinner.setEnabled(isSpinnerEnabled);
        } else {
            diaryGroupSpinner = null;
            findViewById(R.id.diaryGroupSelectionView).setVisibility(GONE);
        }

        // The "time.on" preference defaults to true. The separator is shown only when both the
        // time row and the group row are visible.
        boolean timeFlag = FenrovoQuery.isGold() && FenrovoQuery.getBooleanPref("time.on", true);
        if (!timeFlag) {
            findViewById(R.id.timeSelectionView).setVisibility(GONE);
        }else {
            if (findViewById(R.id.diaryGroupSelectionView).getVisibility() != GONE){
                lineSeperator.setVisibility(VISIBLE);
            }
        }

        setTimeText();
        timeCheck.setOnCheckedChangeListener(null);

        // The box is checked when the entry already has a time; otherwise the choice saved as
        // "lasttime" by setTime is reused.
        boolean doCheckPrevious = entry.getTime() != null;
        if (!doCheckPrevious) {
            doCheckPrevious = SharePref.getBoolean(getContext(), "lasttime", false);
        }
        timeCheck.setChecked(doCheckPrevious);
        // Set by hand because the listener that normally colours the label is detached here.
        timeText.setTextColor(ContextCompat.getColor(getContext(), timeCheck.isChecked() ? R.color.options_blue : R.color.signup_grey));
        timeCheck.setOnCheckedChangeListener(checkedChangeListener);
    }

    public void setGroup(int order){
        if (diaryGroupSpinner == null || FenrovoApplication.getDiary().getDiaryGroups() == null) return;
        int diaryEntryDiaryGroupSelection = Utils.getDiaryEntryDiaryGroupSelection(diaryGroupSpinner);
        // A result of -1 from Utils leaves the entry's order untouched. Otherwise the new order
        // combines the spinner selection with DiaryGroup.getSeq of the given order.
        if ((diaryEntryDiaryGroupSelection != -1)){
            entry.setOrder(DiaryGroup.toOrder(diaryEntryDiaryGroupSelection, DiaryGroup.getSeq(order)));
        }
    }

    /**
     * Runs only under the same gold and "time.on" conditions that show the time row. Unchecked
     * clears both time and offset; checked stores the label's time. The checkbox state is saved as
     * the default for the next entry.
     */
    public void setTime(){
        if(FenrovoQuery.isGold() && FenrovoQuery.getBooleanPref("time.on", true)) {
            if (!timeCheck.isChecked()) {
                entry.setTime(null);
                entry.setOffset(null);
            }else {
                entry.setTime(localSavedTime);
            }
            SharePref.putBoolean(getContext(), "lasttime", timeCheck.isChecked());
        }
    }
}
