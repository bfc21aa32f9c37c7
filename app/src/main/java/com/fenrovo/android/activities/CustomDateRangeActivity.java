/*
 * Lets the user set a start and an end date on two date pickers and returns them as Day extras.
 * The range comes from the launching intent on first start, or from saved state after recreation,
 * and with neither the activity finishes. Save builds new Days from the pickers and returns
 * RESULT_OK with "start" and "end"; Back and Cancel finish without a result.
 */
package com.fenrovo.android.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.fenrovo.android.Crondroid;
import com.fenrovo.android.R;
import com.fenrovo.android.model.Day;
import com.fenrovo.android.utils.Utils;
import com.fenrovo.android.widget.DatePicker;

import java.util.Calendar;

public class CustomDateRangeActivity extends AppCompatActivity {

	DatePicker dpStart, dpEnd;
	TextView tvCancelButton, tvSaveButton, tvTitle;

	Day start, end;

	@Override
	public void onCreate(Bundle savedInstanceState) {
        Crondroid.setScreenOrientation(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_date_range_picker);

		// Saved state is read first, so a recreated screen uses the range kept in
		// onSaveInstanceState rather than the intent's.
		Bundle data = (savedInstanceState == null) ? getIntent().getExtras() : savedInstanceState;
		initData(data);
		initLayout();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		outState.putParcelable("start", start);
		outState.putParcelable("end", end);
	}

	void initLayout() {
		tvCancelButton = (TextView) findViewById(R.id.tv_cancel_button);
		tvSaveButton = (TextView) findViewById(R.id.tv_save_button);
		dpStart = (DatePicker) findViewById(R.id.dp_start);
		dpEnd = (DatePicker) findViewById(R.id.dp_end);
		tvTitle = (TextView) findViewById(R.id.tv_title);
		
		showSaveCancelButtons();
		
		dpStart.initData(start);
		dpEnd.initData(end);
	}

	public void showBackArrowButtons() {
		tvCancelButton.setVisibility(View.INVISIBLE);
		tvSaveButton.setVisibility(View.INVISIBLE);
	}

	public void showSaveCancelButtons() {
		tvCancelButton.setVisibility(View.VISIBLE);
		tvSaveButton.setVisibility(View.VISIBLE);
	}

	public void onClickBack(View v) {
		finish();
	}

	public void onClickCancel(View v) {
		finish();
	}

	public void onClickSave(View v) {
		// Each bound is rebuilt from its picker's year, month and day joined with hyphens and
		// parsed by Day; start and end are taken as picked, without being ordered.
		start = new Day(dpStart.getYear() + "-" + dpStart.getMonth() + "-" + dpStart.getDay());
		end = new Day(dpEnd.getYear() + "-" + dpEnd.getMonth() + "-" + dpEnd.getDay());

		Intent intent = new Intent();
		intent.putExtra("start", start);
		intent.putExtra("end", end);
		
		setResult(Activity.RESULT_OK, intent);
		finish();
	}

	/**
	 * Returns the day diff days before the given one, moving backward by subtracting diff; for
	 * example, diff 7 gives the day a week earlier, and a negative diff moves forward.
	 */
	Day getDayByDiff(Day day, int diff) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(day.toDate());
		cal.add(Calendar.DATE, -diff);
		return new Day(cal.getTime());
	}

	/**
	 * Without a bundle there is no range to edit, so the activity closes when
	 * Utils.isValidActivity allows it; start and end then stay null.
	 */
	void initData(Bundle data) {
		if(data != null) {
			start = (Day) data.get("start");
			end = (Day) data.get("end");
		} else {
			// close the activity
			if(Utils.isValidActivity(CustomDateRangeActivity.this))
				finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

}
