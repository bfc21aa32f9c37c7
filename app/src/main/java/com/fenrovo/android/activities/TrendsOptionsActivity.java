/*
 * Hosts one options fragment for one of four trend views and keeps that view's option values in
 * fields until the user saves or leaves. The int extra FromWhere picks the group (nutrient report,
 * custom correlations, biometrics or nutrient tracks), and each load, save and restore step
 * touches only that group's fields. On start the group is filled from the instance-state Bundle
 * after recreation, or from SharePref otherwise, and public getters and setters let other code
 * read and change the values in memory. Saving recomputes start and end dates from the chosen
 * range index, writes the group to SharePref and finishes with RESULT_OK; back and cancel never
 * write to SharePref.
 */
package com.fenrovo.android.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.fenrovo.android.Crondroid;
import com.fenrovo.android.R;
import com.fenrovo.android.fragments.BaseFragment;
import com.fenrovo.android.fragments.NutrientReportSettingFragment;
import com.fenrovo.android.fragments.TrendsSettingFragment;
import com.fenrovo.android.model.Day;
import com.fenrovo.android.utils.SharePref;

import java.util.Calendar;

/**
 * Activity class for trends options
 *
 */
public class TrendsOptionsActivity extends AppCompatActivity {

	// values to save nutrient report options
	boolean nrIncludeToday = true;
	/**
	 * The nr fields are read and written only when fromWhere equals NUTRIENT_REPORT_SETTING; the
	 * other three groups below follow the same rule for their own constant.
	 */
	boolean nrIncludeSupplements = true;
	/**
	 * Range index used by save(): 0 to 7 pick windows of 7, 14, 21, 28, 56, 90, 180 and 365 days
	 * ending on the end date, and 8 picks a fixed early start; any other value leaves the dates as
	 * they were.
	 */
	int nrSelectedDateRange = 0;
	/**
	 * Stored and restored with the other options, but save() does not use it when it computes the
	 * dates.
	 */
	int nrSelectedDaysDisplayed = 0;
	/**
	 * Start and end dates stay null until initData or getData assigns them; onSaveInstanceState
	 * calls toString on them, so that call depends on onCreate having run for the same fromWhere.
	 */
	Day nrStartDate;
	Day nrEndDate;

	// values to save custom correlations options
	boolean ccIncludeToday = true;
	boolean ccIncludeSupplements = true;
	int ccSelectedDateRange = 0;
	int ccSelectedDaysDisplayed = 0;
	Day ccStartDate;
	Day ccEndDate;

	// values to save biometric options
	boolean biIncludeToday = true;
	boolean biZoomToFit = true;
	int biSelectedDateRange = 0;
	int biSelectedDaysDisplayed = 0;
	Day biStartDate;
	Day biEndDate;
	/**
	 * Defaults to 0 here and in both loaders, so a first run with no stored value selects the
	 * first metric and unit.
	 */
	int biMetricIndex = 0;
	int biUnitIndex = 0;

	// values to save nutrient tracks options
	boolean nuIncludeToday = true;
	boolean nuZoomToFit = true;
	int nuSelectedDateRange = 0;
	int nuSelectedDaysDisplayed = 0;
	Day nuStartDate;
	Day nuEndDate;
	/**
	 * The default 25 matches the fallback that getData and initData pass when no nutrient index is
	 * stored, so a fresh install and a missing key give the same selection.
	 */
	int nuNutrientIndex = 25;

	// where it comes from (52 nutrient report, 53 custom correlations, 54 biometrics, 55 nutrient tracks)
	int fromWhere = Crondroid.TRENDS_MACROS_SETTING;

	// view elements
	BaseFragment trendsOptionsFragment;
	/**
	 * Looked up in initLayout and made visible only through showSaveCancelButtons.
	 */
	TextView tvCancelButton;
	TextView tvSaveButton;

	// CONSTANTS FOR KEEPING VALUES BETWEEN ROTATION
	public static String NR_INCLUDE_TODAY = "nr_include_today";
	/**
	 * Each key in these four blocks is used both as a Bundle key for rotation and as a SharePref
	 * key for saved options, so renaming one changes which stored value is read on the next start.
	 */
	public static String NR_INCLUDE_SUPPL = "nr_include_suppl";
	public static String NR_DATE_RANGE = "nr_date_range";
	public static String NR_DAYS_DISPL = "nr_days_displ";
	public static String NR_START_DATE = "nr_start_date";
	public static String NR_END_DATE = "nr_end_date";

	public static String CC_INCLUDE_TODAY = "cc_include_today";
	public static String CC_INCLUDE_SUPPL = "cc_include_suppl";
	public static String CC_DATE_RANGE = "cc_date_range";
	public static String CC_DAYS_DISPL = "cc_days_displ";
	public static String CC_START_DATE = "cc_start_date";
	public static String CC_END_DATE = "cc_end_date";

	public static String BI_INCLUDE_TODAY = "bi_include_today";
	public static String BI_ZOOM_TO_FIT = "bi_zoom_to_fit";
	public static String BI_DATE_RANGE = "bi_date_range";
	public static String BI_DAYS_DISPL = "bi_days_displ";
	public static String BI_START_DATE = "bi_start_date";
	public static String BI_END_DATE = "bi_end_date";
	public static String BI_METRIC_INDEX = "bi_metric_index";
	public static String BI_UNIT_INDEX = "bi_unit_index";

	public static String NU_INCLUDE_TODAY = "nu_include_today";
	public static String NU_ZOOM_TO_FIT = "nu_zoom_to_fit";
	public static String NU_DATE_RANGE = "nu_date_range";
	public static String NU_DAYS_DISPL = "nu_days_displ";
	public static String NU_START_DATE = "nu_start_date";
	public static String NU_END_DATE = "nu_end_date";
	public static String NU_NUTRIENT_INDEX = "nu_nutrient_index";

	// CONSTANT FOR OPTIONS TAG
	public static final String OPTIONS_TAG = "TrendsOptions";

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Runs before super.onCreate, ahead of any layout or fragment work.
		Crondroid.setScreenOrientation(this);
		super.onCreate(savedInstanceState);

		// Must be set before initLayout, which looks up the two buttons and the fl_realcontent
		// container in this layout.
		setContentView(R.layout.activity_trends_options);

		// get intent extras
		Bundle extras = getIntent().getExtras();
		// fromWhere has to be known before getData, initData and initLayout, because each of them
		// branches on it; with no extras the field keeps its TRENDS_MACROS_SETTING default.
		if (extras != null) {
			// The extras, when present, must hold an Integer under FromWhere: Bundle.get returns
			// null for a missing key, and unboxing null throws NullPointerException here.
			fromWhere = (Integer) extras.get("FromWhere");
		}

		// initialize shared data
		if (savedInstanceState != null) {
			// A non-null state means the activity is being recreated, for example after rotation,
			// so unsaved edits are taken from the Bundle and not from the last values saved to
			// SharePref.
			getData(savedInstanceState);
		} else {
			// First start: the values come from SharePref, falling back to defaults (include flags
			// true, range 0, the last seven days ending today).
			initData();
		}
		// initialize layout
		initLayout();
	}

	/**
	 * Writes only the group for the current fromWhere; onCreate then calls getData with the same
	 * fromWhere on recreation, so both sides use the same keys. An unmatched fromWhere saves
	 * nothing but the view state.
	 */
	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState) {
		// Save the current option values
		if (fromWhere == Crondroid.NUTRIENT_REPORT_SETTING) {
			// The booleans and ints are stored as they are, and the dates as strings that getData
			// turns back into Day objects with new Day(String).
			savedInstanceState.putBoolean(NR_INCLUDE_TODAY, nrIncludeToday);
			savedInstanceState.putBoolean(NR_INCLUDE_SUPPL, nrIncludeSupplements);
			savedInstanceState.putInt(NR_DATE_RANGE, nrSelectedDateRange);
			savedInstanceState.putInt(NR_DAYS_DISPL, nrSelectedDaysDisplayed);
			savedInstanceState.putString(NR_START_DATE, nrStartDate.toString());
			savedInstanceState.putString(NR_END_DATE, nrEndDate.toString());
		} else if (fromWhere == Crondroid.TRENDS_MACROS_SETTING) {
			// Same six keys pattern as the nutrient report, under the cc names.
			savedInstanceState.putBoolean(CC_INCLUDE_TODAY, ccIncludeToday);
			savedInstanceState.putBoolean(CC_INCLUDE_SUPPL, ccIncludeSupplements);
			savedInstanceState.putInt(CC_DATE_RANGE, ccSelectedDateRange);
			savedInstanceState.putInt(CC_DAYS_DISPL, ccSelectedDaysDisplayed);
			savedInstanceState.putString(CC_START_DATE, ccStartDate.toString());
			savedInstanceState.putString(CC_END_DATE, ccEndDate.toString());
		} else if (fromWhere == Crondroid.TRENDS_BIOMETRIC_SETTING) {
			// Biometrics add the metric and unit indexes to the common six values.
			savedInstanceState.putBoolean(BI_INCLUDE_TODAY, biIncludeToday);
			savedInstanceState.putBoolean(BI_ZOOM_TO_FIT, biZoomToFit);
			savedInstanceState.putInt(BI_DATE_RANGE, biSelectedDateRange);
			savedInstanceState.putInt(BI_DAYS_DISPL, biSelectedDaysDisplayed);
			savedInstanceState.putString(BI_START_DATE, biStartDate.toString());
			savedInstanceState.putString(BI_END_DATE, biEndDate.toString());
			savedInstanceState.putInt(BI_METRIC_INDEX, biMetricIndex);
			savedInstanceState.putInt(BI_UNIT_INDEX, biUnitIndex);
		} else if (fromWhere == Crondroid.TRENDS_NUTRIENT_SETTING) {
			// Nutrient tracks add the nutrient index to the common six values.
			savedInstanceState.putBoolean(NU_INCLUDE_TODAY, nuIncludeToday);
			savedInstanceState.putBoolean(NU_ZOOM_TO_FIT, nuZoomToFit);
			savedInstanceState.putInt(NU_DATE_RANGE, nuSelectedDateRange);
			savedInstanceState.putInt(NU_DAYS_DISPL, nuSelectedDaysDisplayed);
			savedInstanceState.putString(NU_START_DATE, nuStartDate.toString());
			savedInstanceState.putString(NU_END_DATE, nuEndDate.toString());
			savedInstanceState.putInt(NU_NUTRIENT_INDEX, nuNutrientIndex);
		}

		// Always call the superclass so it can save the view hierarchy state
		super.onSaveInstanceState(savedInstanceState);
	}

	/**
	 * Only delegates; this activity's own values are read back in onCreate through getData, before
	 * initLayout runs.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// Always call the superclass so it can restore the view hierarchy
		super.onRestoreInstanceState(savedInstanceState);
	}

	/**
	 * Method to initialize layout
	 */
	void initLayout() {
		// save and cancel buttons
		tvCancelButton = (TextView) findViewById(R.id.tv_cancel_button);
		// Both buttons are needed by showSaveCancelButtons, so initLayout must run before any code
		// calls it.
		tvSaveButton = (TextView) findViewById(R.id.tv_save_button);
		// add fragment (based on from where action is comming)
		BaseFragment restoredFragment = (BaseFragment) getSupportFragmentManager().findFragmentByTag(OPTIONS_TAG);
		// After rotation the FragmentManager has already re-created the tagged fragment, so it is
		// reused; adding a new one would stack a second copy in the container.
		if (restoredFragment != null) {
			// The reused fragment keeps its own state; this branch skips the transaction below
			// because of the restoredFragment == null check.
			trendsOptionsFragment = restoredFragment;
		} else if (fromWhere == Crondroid.NUTRIENT_REPORT_SETTING) {
			// Only the nutrient report uses its own fragment class; the other three groups share
			// one.
			trendsOptionsFragment = new NutrientReportSettingFragment();
		} else if (fromWhere == Crondroid.TRENDS_MACROS_SETTING || fromWhere == Crondroid.TRENDS_BIOMETRIC_SETTING
				|| fromWhere == Crondroid.TRENDS_NUTRIENT_SETTING) {
			// If fromWhere matches none of the four constants, trendsOptionsFragment stays null
			// and no fragment is added.
			trendsOptionsFragment = new TrendsSettingFragment();
		}

		// Runs only for a newly created fragment, never for one restored by the FragmentManager.
		if (trendsOptionsFragment != null && restoredFragment == null) {
			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fm.beginTransaction();
			// The transaction is put on the back stack under OPTIONS_TAG; onBackPressed later
			// finds the fragment by the same tag passed to replace.
			fragmentTransaction.addToBackStack(OPTIONS_TAG);
			// Replaces whatever is in fl_realcontent and tags the fragment so both initLayout and
			// onBackPressed can find it by OPTIONS_TAG.
			fragmentTransaction.replace(R.id.fl_realcontent, trendsOptionsFragment, OPTIONS_TAG);
			fragmentTransaction.commit();
		}
	}

	/**
	 * Method showing save/cancel buttons
	 */
	public void showSaveCancelButtons() {
		// This is the only code in the activity that changes the buttons' visibility; other code
		// decides when to call it.
		tvCancelButton.setVisibility(View.VISIBLE);
		tvSaveButton.setVisibility(View.VISIBLE);
	}

	/**
	 * CANCEL CLICK HANDLER
	 * 
	 * @param v
	 *            - cancel button
	 */
	public void onClickCancel(View v) {
		// return back without changes
		onBackPressed();
	}

	/**
	 * SAVE CLICK HANDLER
	 * 
	 * @param v
	 *            - save button
	 */
	public void onClickSave(View v) {
		// save values into the shared preferences
		save();

		// dismiss trends options activity
		setResult(RESULT_OK, new Intent());
		// save() has already written SharePref before this point, and the result Intent carries no
		// extras, so the new options reach the caller only through SharePref.
		finish();
	}

	/**
	 * Method to get day index with day set back
	 * 
	 * @param inDate
	 *            - starting date
	 * @param numOfDaysBack
	 *            - how far back (in days)
	 * @return new modified day
	 */
	Day getDayByDiff(Day inDate, int numOfDaysBack) {
		// Uses the default time zone and locale, and the calendar carries the subtraction across
		// month and year boundaries.
		Calendar cal = Calendar.getInstance();
		cal.setTime(inDate.toDate());
		// Subtracts numOfDaysBack days; a negative count moves forward instead. Example:
		// subtracting 6 from today gives the first day of a seven-day window that ends today.
		cal.add(Calendar.DAY_OF_MONTH, -numOfDaysBack);
		// Builds a fresh Day and leaves inDate unchanged, so callers can pass the same end date to
		// compute the start.
		return new Day(cal.getTime());
	}

	/**
	 * Method to save values into the shared preferences
	 */
	void save() {
		// The option flags and range index are written first, then the dates are recomputed from
		// today at save time and written, so stored dates reflect the day of saving, not the day
		// the screen was opened.
		if (fromWhere == Crondroid.NUTRIENT_REPORT_SETTING) {
			// NUTRIENT REPORT
			SharePref.putBoolean(TrendsOptionsActivity.this, NR_INCLUDE_TODAY, nrIncludeToday);
			// Stored as entered; the supplements flag plays no part in the date math.
			SharePref.putBoolean(TrendsOptionsActivity.this, NR_INCLUDE_SUPPL, nrIncludeSupplements);
			SharePref.putInt(TrendsOptionsActivity.this, NR_DATE_RANGE, nrSelectedDateRange);
			SharePref.putInt(TrendsOptionsActivity.this, NR_DAYS_DISPL, nrSelectedDaysDisplayed);
			// set last and first date based on other data
			if (nrSelectedDateRange == 0) {
				// With today included the window ends today; otherwise it ends yesterday, and the
				// start is always counted back from that end.
				if (nrIncludeToday) {
					nrEndDate = Day.today();
					nrStartDate = getDayByDiff(nrEndDate, 6);
				} else {
					// Example for range 0 without today: end is today minus 1, start is end minus
					// 6, so the window covers the seven days before today and stops before today.
					nrEndDate = getDayByDiff(Day.today(), 1);
					nrStartDate = getDayByDiff(nrEndDate, 6);
				}
			} else if (nrSelectedDateRange == 1) {
				// Each offset is the window length minus one because both ends are included: range
				// 1 goes back 13 days from the end for a 14-day span.
				if (nrIncludeToday) {
					nrEndDate = Day.today();
					nrStartDate = getDayByDiff(nrEndDate, 13);
				} else {
					nrEndDate = getDayByDiff(Day.today(), 1);
					nrStartDate = getDayByDiff(nrEndDate, 13);
				}
			} else if (nrSelectedDateRange == 2) {
				if (nrIncludeToday) {
					nrEndDate = Day.today();
					// Range 2: 20 days back from the end, 21 days in all.
					nrStartDate = getDayByDiff(nrEndDate, 20);
				} else {
					nrEndDate = getDayByDiff(Day.today(), 1);
					nrStartDate = getDayByDiff(nrEndDate, 20);
				}
			} else if (nrSelectedDateRange == 3) {
				if (nrIncludeToday) {
					nrEndDate = Day.today();
					// Range 3: 27 days back, 28 days in all.
					nrStartDate = getDayByDiff(nrEndDate, 27);
				} else {
					nrEndDate = getDayByDiff(Day.today(), 1);
					nrStartDate = getDayByDiff(nrEndDate, 27);
				}
			} else if (nrSelectedDateRange == 4) {
				if (nrIncludeToday) {
					nrEndDate = Day.today();
					// Range 4: 55 days back, 56 days (eight weeks) in all.
					nrStartDate = getDayByDiff(nrEndDate, 55);
				} else {
					nrEndDate = getDayByDiff(Day.today(), 1);
					nrStartDate = getDayByDiff(nrEndDate, 55);
				}
			} else if (nrSelectedDateRange == 5) {
				if (nrIncludeToday) {
					nrEndDate = Day.today();
					// Range 5: 89 days back, 90 days in all.
					nrStartDate = getDayByDiff(nrEndDate, 89);
				} else {
					nrEndDate = getDayByDiff(Day.today(), 1);
					nrStartDate = getDayByDiff(nrEndDate, 89);
				}
			} else if (nrSelectedDateRange == 6) {
				if (nrIncludeToday) {
					nrEndDate = Day.today();
					// Range 6: 179 days back, 180 days in all.
					nrStartDate = getDayByDiff(nrEndDate, 179);
				} else {
					nrEndDate = getDayByDiff(Day.today(), 1);
					nrStartDate = getDayByDiff(nrEndDate, 179);
				}
			} else if (nrSelectedDateRange == 7) {
				if (nrIncludeToday) {
					nrEndDate = Day.today();
					// Range 7: 364 days back, 365 days in all.
					nrStartDate = getDayByDiff(nrEndDate, 364);
				} else {
					nrEndDate = getDayByDiff(Day.today(), 1);
					nrStartDate = getDayByDiff(nrEndDate, 364);
				}
			} else if (nrSelectedDateRange == 8) {
				if (nrIncludeToday) {
					nrEndDate = Day.today();
					// Range 8 ignores the window length and uses a fixed start parsed from a
					// string, while the end still depends on the include-today flag.
					nrStartDate = new Day("1900-01-01");
				} else {
					nrEndDate = getDayByDiff(Day.today(), 1);
					nrStartDate = new Day("1900-01-01");
				}
			}
			// When the range index is outside 0 to 8, no branch runs and the dates written here
			// are the ones loaded at start or set through the setters.
			SharePref.putString(TrendsOptionsActivity.this, NR_START_DATE, nrStartDate.toString());
			SharePref.putString(TrendsOptionsActivity.this, NR_END_DATE, nrEndDate.toString());
		} else if (fromWhere == Crondroid.TRENDS_MACROS_SETTING) {
			// CUSTOM CORRELATIONS
			SharePref.putBoolean(TrendsOptionsActivity.this, CC_INCLUDE_TODAY, ccIncludeToday);
			// The custom correlations branch repeats the nutrient report date rules with the cc
			// fields and keys.
			SharePref.putBoolean(TrendsOptionsActivity.this, CC_INCLUDE_SUPPL, ccIncludeSupplements);
			SharePref.putInt(TrendsOptionsActivity.this, CC_DATE_RANGE, ccSelectedDateRange);
			SharePref.putInt(TrendsOptionsActivity.this, CC_DAYS_DISPL, ccSelectedDaysDisplayed);
			// set last and first date based on other data
			if (ccSelectedDateRange == 0) {
				// Same choice of end date as the nutrient report: today when today is included,
				// otherwise yesterday.
				if (ccIncludeToday) {
					ccEndDate = Day.today();
					ccStartDate = getDayByDiff(ccEndDate, 6);
				} else {
					ccEndDate = getDayByDiff(Day.today(), 1);
					ccStartDate = getDayByDiff(ccEndDate, 6);
				}
			} else if (ccSelectedDateRange == 1) {
				if (ccIncludeToday) {
					ccEndDate = Day.today();
					ccStartDate = getDayByDiff(ccEndDate, 13);
				} else {
					ccEndDate = getDayByDiff(Day.today(), 1);
					ccStartDate = getDayByDiff(ccEndDate, 13);
				}
			} else if (ccSelectedDateRange == 2) {
				if (ccIncludeToday) {
					ccEndDate = Day.today();
					ccStartDate = getDayByDiff(ccEndDate, 20);
				} else {
					ccEndDate = getDayByDiff(Day.today(), 1);
					ccStartDate = getDayByDiff(ccEndDate, 20);
				}
			} else if (ccSelectedDateRange == 3) {
				if (ccIncludeToday) {
					ccEndDate = Day.today();
					ccStartDate = getDayByDiff(ccEndDate, 27);
				} else {
					ccEndDate = getDayByDiff(Day.today(), 1);
					ccStartDate = getDayByDiff(ccEndDate, 27);
				}
			} else if (ccSelectedDateRange == 4) {
				if (ccIncludeToday) {
					ccEndDate = Day.today();
					ccStartDate = getDayByDiff(ccEndDate, 55);
				} else {
					ccEndDate = getDayByDiff(Day.today(), 1);
					ccStartDate = getDayByDiff(ccEndDate, 55);
				}
			} else if (ccSelectedDateRange == 5) {
				if (ccIncludeToday) {
					ccEndDate = Day.today();
					ccStartDate = getDayByDiff(ccEndDate, 89);
				} else {
					ccEndDate = getDayByDiff(Day.today(), 1);
					ccStartDate = getDayByDiff(ccEndDate, 89);
				}
			} else if (ccSelectedDateRange == 6) {
				if (ccIncludeToday) {
					ccEndDate = Day.today();
					ccStartDate = getDayByDiff(ccEndDate, 179);
				} else {
					ccEndDate = getDayByDiff(Day.today(), 1);
					ccStartDate = getDayByDiff(ccEndDate, 179);
				}
			} else if (ccSelectedDateRange == 7) {
				if (ccIncludeToday) {
					ccEndDate = Day.today();
					ccStartDate = getDayByDiff(ccEndDate, 364);
				} else {
					ccEndDate = getDayByDiff(Day.today(), 1);
					ccStartDate = getDayByDiff(ccEndDate, 364);
				}
			} else if (ccSelectedDateRange == 8) {
				if (ccIncludeToday) {
					ccEndDate = Day.today();
					ccStartDate = new Day("1900-01-01");
				} else {
					ccEndDate = getDayByDiff(Day.today(), 1);
					ccStartDate = new Day("1900-01-01");
				}
			}
			// As with the nutrient report, a range index outside 0 to 8 writes the dates
			// unchanged.
			SharePref.putString(TrendsOptionsActivity.this, CC_START_DATE, ccStartDate.toString());
			SharePref.putString(TrendsOptionsActivity.this, CC_END_DATE, ccEndDate.toString());
		} else if (fromWhere == Crondroid.TRENDS_BIOMETRIC_SETTING) {
			// BIOMETRICS
			SharePref.putBoolean(TrendsOptionsActivity.this, BI_INCLUDE_TODAY, biIncludeToday);
			SharePref.putBoolean(TrendsOptionsActivity.this, BI_ZOOM_TO_FIT, biZoomToFit);
			SharePref.putInt(TrendsOptionsActivity.this, BI_DATE_RANGE, biSelectedDateRange);
			SharePref.putInt(TrendsOptionsActivity.this, BI_DAYS_DISPL, biSelectedDaysDisplayed);
			// set last and first date based on other data
			if (biSelectedDateRange == 0) {
				if (biIncludeToday) {
					biEndDate = Day.today();
					biStartDate = getDayByDiff(biEndDate, 6);
				} else {
					biEndDate = getDayByDiff(Day.today(), 1);
					biStartDate = getDayByDiff(biEndDate, 6);
				}
			} else if (biSelectedDateRange == 1) {
				if (biIncludeToday) {
					biEndDate = Day.today();
					biStartDate = getDayByDiff(biEndDate, 13);
				} else {
					biEndDate = getDayByDiff(Day.today(), 1);
					biStartDate = getDayByDiff(biEndDate, 13);
				}
			} else if (biSelectedDateRange == 2) {
				if (biIncludeToday) {
					biEndDate = Day.today();
					biStartDate = getDayByDiff(biEndDate, 20);
				} else {
					biEndDate = getDayByDiff(Day.today(), 1);
					biStartDate = getDayByDiff(biEndDate, 20);
				}
			} else if (biSelectedDateRange == 3) {
				if (biIncludeToday) {
					biEndDate = Day.today();
					biStartDate = getDayByDiff(biEndDate, 27);
				} else {
					biEndDate = getDayByDiff(Day.today(), 1);
					biStartDate = getDayByDiff(biEndDate, 27);
				}
			} else if (biSelectedDateRange == 4) {
				if (biIncludeToday) {
					biEndDate = Day.today();
					biStartDate = getDayByDiff(biEndDate, 55);
				} else {
					biEndDate = getDayByDiff(Day.today(), 1);
					biStartDate = getDayByDiff(biEndDate, 55);
				}
			} else if (biSelectedDateRange == 5) {
				if (biIncludeToday) {
					biEndDate = Day.today();
					biStartDate = getDayByDiff(biEndDate, 89);
				} else {
					biEndDate = getDayByDiff(Day.today(), 1);
					biStartDate = getDayByDiff(biEndDate, 89);
				}
			} else if (biSelectedDateRange == 6) {
				if (biIncludeToday) {
					biEndDate = Day.today();
					biStartDate = getDayByDiff(biEndDate, 179);
				} else {
					biEndDate = getDayByDiff(Day.today(), 1);
					biStartDate = getDayByDiff(biEndDate, 179);
				}
			} else if (biSelectedDateRange == 7) {
				if (biIncludeToday) {
					biEndDate = Day.today();
					biStartDate = getDayByDiff(biEndDate, 364);
				} else {
					biEndDate = getDayByDiff(Day.today(), 1);
					biStartDate = getDayByDiff(biEndDate, 364);
				}
			} else if (biSelectedDateRange == 8) {
				if (biIncludeToday) {
					biEndDate = Day.today();
					biStartDate = new Day("1900-01-01");
				} else {
					biEndDate = getDayByDiff(Day.today(), 1);
					biStartDate = new Day("1900-01-01");
				}
			}
			// Biometric dates follow the same nine-way range table as the other groups.
			SharePref.putString(TrendsOptionsActivity.this, BI_START_DATE, biStartDate.toString());
			SharePref.putString(TrendsOptionsActivity.this, BI_END_DATE, biEndDate.toString());
			// The metric and unit indexes are written last and do not affect the dates.
			SharePref.putInt(TrendsOptionsActivity.this, BI_METRIC_INDEX, biMetricIndex);
			SharePref.putInt(TrendsOptionsActivity.this, BI_UNIT_INDEX, biUnitIndex);
		} else if (fromWhere == Crondroid.TRENDS_NUTRIENT_SETTING) {
			// NUTRIENT TRACKS
			SharePref.putBoolean(TrendsOptionsActivity.this, NU_INCLUDE_TODAY, nuIncludeToday);
			SharePref.putBoolean(TrendsOptionsActivity.this, NU_ZOOM_TO_FIT, nuZoomToFit);
			SharePref.putInt(TrendsOptionsActivity.this, NU_DATE_RANGE, nuSelectedDateRange);
			SharePref.putInt(TrendsOptionsActivity.this, NU_DAYS_DISPL, nuSelectedDaysDisplayed);
			// set last and first date based on other data
			if (nuSelectedDateRange == 0) {
				if (nuIncludeToday) {
					nuEndDate = Day.today();
					nuStartDate = getDayByDiff(nuEndDate, 6);
				} else {
					nuEndDate = getDayByDiff(Day.today(), 1);
					nuStartDate = getDayByDiff(nuEndDate, 6);
				}
			} else if (nuSelectedDateRange == 1) {
				if (nuIncludeToday) {
					nuEndDate = Day.today();
					nuStartDate = getDayByDiff(nuEndDate, 13);
				} else {
					nuEndDate = getDayByDiff(Day.today(), 1);
					nuStartDate = getDayByDiff(nuEndDate, 13);
				}
			} else if (nuSelectedDateRange == 2) {
				if (nuIncludeToday) {
					nuEndDate = Day.today();
					nuStartDate = getDayByDiff(nuEndDate, 20);
				} else {
					nuEndDate = getDayByDiff(Day.today(), 1);
					nuStartDate = getDayByDiff(nuEndDate, 20);
				}
			} else if (nuSelectedDateRange == 3) {
				if (nuIncludeToday) {
					nuEndDate = Day.today();
					nuStartDate = getDayByDiff(nuEndDate, 27);
				} else {
					nuEndDate = getDayByDiff(Day.today(), 1);
					nuStartDate = getDayByDiff(nuEndDate, 27);
				}
			} else if (nuSelectedDateRange == 4) {
				if (nuIncludeToday) {
					nuEndDate = Day.today();
					nuStartDate = getDayByDiff(nuEndDate, 55);
				} else {
					nuEndDate = getDayByDiff(Day.today(), 1);
					nuStartDate = getDayByDiff(nuEndDate, 55);
				}
			} else if (nuSelectedDateRange == 5) {
				if (nuIncludeToday) {
					nuEndDate = Day.today();
					nuStartDate = getDayByDiff(nuEndDate, 89);
				} else {
					nuEndDate = getDayByDiff(Day.today(), 1);
					nuStartDate = getDayByDiff(nuEndDate, 89);
				}
			} else if (nuSelectedDateRange == 6) {
				if (nuIncludeToday) {
					nuEndDate = Day.today();
					nuStartDate = getDayByDiff(nuEndDate, 179);
				} else {
					nuEndDate = getDayByDiff(Day.today(), 1);
					nuStartDate = getDayByDiff(nuEndDate, 179);
				}
			} else if (nuSelectedDateRange == 7) {
				if (nuIncludeToday) {
					nuEndDate = Day.today();
					nuStartDate = getDayByDiff(nuEndDate, 364);
				} else {
					nuEndDate = getDayByDiff(Day.today(), 1);
					nuStartDate = getDayByDiff(nuEndDate, 364);
				}
			} else if (nuSelectedDateRange == 8) {
				if (nuIncludeToday) {
					nuEndDate = Day.today();
					nuStartDate = new Day("1900-01-01");
				} else {
					nuEndDate = getDayByDiff(Day.today(), 1);
					nuStartDate = new Day("1900-01-01");
				}
			}
			// Nutrient track dates follow the same range table as the other groups.
			SharePref.putString(TrendsOptionsActivity.this, NU_START_DATE, nuStartDate.toString());
			SharePref.putString(TrendsOptionsActivity.this, NU_END_DATE, nuEndDate.toString());
			// Written after the dates; the value is kept as it is, with no range check.
			SharePref.putInt(TrendsOptionsActivity.this, NU_NUTRIENT_INDEX, nuNutrientIndex);
		}
	}

	/**
	 * Method for recreating data after rotation
	 * 
	 * @param savedInstanceState
	 *            - state to read data from
	 */
	void getData(Bundle savedInstanceState) {
		// Reads only the group for fromWhere, which onCreate set from the extras before calling
		// this, so it matches the group that onSaveInstanceState wrote.
		if (fromWhere == Crondroid.NUTRIENT_REPORT_SETTING) {
			// read parameters from the saved state
			nrIncludeToday = savedInstanceState.getBoolean(NR_INCLUDE_TODAY, true);
			nrIncludeSupplements = savedInstanceState.getBoolean(NR_INCLUDE_SUPPL, true);
			nrSelectedDateRange = savedInstanceState.getInt(NR_DATE_RANGE, 0);
			nrSelectedDaysDisplayed = savedInstanceState.getInt(NR_DAYS_DISPL, 0);
			// The fallback date strings are built on every call, even when the key exists; without
			// a stored value the start is six days before today.
			nrStartDate = new Day(savedInstanceState.getString(NR_START_DATE, getDayByDiff(Day.today(), 6).toString()));
			// The fallback end is today, giving the same seven-day window as range 0 with today
			// included.
			nrEndDate = new Day(savedInstanceState.getString(NR_END_DATE, Day.today().toString()));
		} else if (fromWhere == Crondroid.TRENDS_MACROS_SETTING) {
			ccIncludeToday = savedInstanceState.getBoolean(CC_INCLUDE_TODAY, true);
			ccIncludeSupplements = savedInstanceState.getBoolean(CC_INCLUDE_SUPPL, true);
			ccSelectedDateRange = savedInstanceState.getInt(CC_DATE_RANGE, 0);
			ccSelectedDaysDisplayed = savedInstanceState.getInt(CC_DAYS_DISPL, 0);
			ccStartDate = new Day(savedInstanceState.getString(CC_START_DATE, getDayByDiff(Day.today(), 6).toString()));
			ccEndDate = new Day(savedInstanceState.getString(CC_END_DATE, Day.today().toString()));
		} else if (fromWhere == Crondroid.TRENDS_BIOMETRIC_SETTING) {
			biIncludeToday = savedInstanceState.getBoolean(BI_INCLUDE_TODAY, true);
			biZoomToFit = savedInstanceState.getBoolean(BI_ZOOM_TO_FIT, true);
			biSelectedDateRange = savedInstanceState.getInt(BI_DATE_RANGE, 0);
			biSelectedDaysDisplayed = savedInstanceState.getInt(BI_DAYS_DISPL, 0);
			biStartDate = new Day(savedInstanceState.getString(BI_START_DATE, getDayByDiff(Day.today(), 6).toString()));
			biEndDate = new Day(savedInstanceState.getString(BI_END_DATE, Day.today().toString()));
			biMetricIndex = savedInstanceState.getInt(BI_METRIC_INDEX, 0);
			biUnitIndex = savedInstanceState.getInt(BI_UNIT_INDEX, 0);
		} else if (fromWhere == Crondroid.TRENDS_NUTRIENT_SETTING) {
			nuIncludeToday = savedInstanceState.getBoolean(NU_INCLUDE_TODAY, true);
			nuZoomToFit = savedInstanceState.getBoolean(NU_ZOOM_TO_FIT, true);
			nuSelectedDateRange = savedInstanceState.getInt(NU_DATE_RANGE, 0);
			nuSelectedDaysDisplayed = savedInstanceState.getInt(NU_DAYS_DISPL, 0);
			nuStartDate = new Day(savedInstanceState.getString(NU_START_DATE, getDayByDiff(Day.today(), 6).toString()));
			nuEndDate = new Day(savedInstanceState.getString(NU_END_DATE, Day.today().toString()));
			// The fallback 25 matches the field initializer and initData.
			nuNutrientIndex = savedInstanceState.getInt(NU_NUTRIENT_INDEX, 25);
		}
	}

	/**
	 * Method to initialize all data
	 */
	void initData() {
		// Used only on a fresh start; after rotation getData reads the Bundle instead, so unsaved
		// edits are not replaced by older stored values.
		if (fromWhere == Crondroid.NUTRIENT_REPORT_SETTING) {
			// get saved values for nutrient report settings
			nrIncludeToday = SharePref.getBoolean(TrendsOptionsActivity.this, NR_INCLUDE_TODAY, true);
			nrIncludeSupplements = SharePref.getBoolean(TrendsOptionsActivity.this, NR_INCLUDE_SUPPL, true);
			nrSelectedDateRange = SharePref.getInt(TrendsOptionsActivity.this, NR_DATE_RANGE, 0);
			nrSelectedDaysDisplayed = SharePref.getInt(TrendsOptionsActivity.this, NR_DAYS_DISPL, 0);
			// The stored string is parsed back with new Day(String); with no stored value the
			// start defaults to six days before today.
			nrStartDate = new Day(SharePref.getString(TrendsOptionsActivity.this, NR_START_DATE, getDayByDiff(Day.today(), 6).toString()));
			nrEndDate = new Day(SharePref.getString(TrendsOptionsActivity.this, NR_END_DATE, Day.today().toString()));
		} else if (fromWhere == Crondroid.TRENDS_MACROS_SETTING) {
			// get saved values for cc report settings
			ccIncludeToday = SharePref.getBoolean(TrendsOptionsActivity.this, CC_INCLUDE_TODAY, true);
			ccIncludeSupplements = SharePref.getBoolean(TrendsOptionsActivity.this, CC_INCLUDE_SUPPL, true);
			ccSelectedDateRange = SharePref.getInt(TrendsOptionsActivity.this, CC_DATE_RANGE, 0);
			ccSelectedDaysDisplayed = SharePref.getInt(TrendsOptionsActivity.this, CC_DAYS_DISPL, 0);
			ccStartDate = new Day(SharePref.getString(TrendsOptionsActivity.this, CC_START_DATE, getDayByDiff(Day.today(), 6).toString()));
			ccEndDate = new Day(SharePref.getString(TrendsOptionsActivity.this, CC_END_DATE, Day.today().toString()));
		} else if (fromWhere == Crondroid.TRENDS_BIOMETRIC_SETTING) {
			// get saved values for biometric settings
			biIncludeToday = SharePref.getBoolean(TrendsOptionsActivity.this, BI_INCLUDE_TODAY, true);
			biZoomToFit = SharePref.getBoolean(TrendsOptionsActivity.this, BI_ZOOM_TO_FIT, true);
			biSelectedDateRange = SharePref.getInt(TrendsOptionsActivity.this, BI_DATE_RANGE, 0);
			biSelectedDaysDisplayed = SharePref.getInt(TrendsOptionsActivity.this, BI_DAYS_DISPL, 0);
			biStartDate = new Day(SharePref.getString(TrendsOptionsActivity.this, BI_START_DATE, getDayByDiff(Day.today(), 6).toString()));
			biEndDate = new Day(SharePref.getString(TrendsOptionsActivity.this, BI_END_DATE, Day.today().toString()));
			biMetricIndex = SharePref.getInt(TrendsOptionsActivity.this, BI_METRIC_INDEX, 0);
			biUnitIndex = SharePref.getInt(TrendsOptionsActivity.this, BI_UNIT_INDEX, 0);
		} else if (fromWhere == Crondroid.TRENDS_NUTRIENT_SETTING) {
			// get saved values for nutrient tracks settings
			nuIncludeToday = SharePref.getBoolean(TrendsOptionsActivity.this, NU_INCLUDE_TODAY, true);
			nuZoomToFit = SharePref.getBoolean(TrendsOptionsActivity.this, NU_ZOOM_TO_FIT, true);
			nuSelectedDateRange = SharePref.getInt(TrendsOptionsActivity.this, NU_DATE_RANGE, 0);
			nuSelectedDaysDisplayed = SharePref.getInt(TrendsOptionsActivity.this, NU_DAYS_DISPL, 0);
			nuStartDate = new Day(SharePref.getString(TrendsOptionsActivity.this, NU_START_DATE, getDayByDiff(Day.today(), 6).toString()));
			nuEndDate = new Day(SharePref.getString(TrendsOptionsActivity.this, NU_END_DATE, Day.today().toString()));
			// Falls back to 25 when nothing is stored, matching the field initializer.
			nuNutrientIndex = SharePref.getInt(TrendsOptionsActivity.this, NU_NUTRIENT_INDEX, 25);
		}
	}

	/*****************************************************************************************
	 * 
	 * GETTERS AND SETTERS FOR IN AND OUT DATA
	 * 
	 ******************************************************************************************/

	public int getFromWhere() {
		// Tells other code which of the four option groups this activity is editing; only that
		// group's fields are loaded and saved.
		return fromWhere;
	}

	public boolean getNrIncludeToday() {
		return nrIncludeToday;
	}

	public boolean getNrIncludeSupplements() {
		return nrIncludeSupplements;
	}

	public int getNrSelectedDateRange() {
		return nrSelectedDateRange;
	}

	public int getNrSelectedDaysDisplayed() {
		return nrSelectedDaysDisplayed;
	}

	public Day getNrStartDate() {
		return nrStartDate;
	}

	public Day getNrEndDate() {
		return nrEndDate;
	}

	/**
	 * Setters change only memory; values persist through save() on the Save button or through
	 * onSaveInstanceState across rotation.
	 */
	public void setNrIncludeToday(boolean val) {
		nrIncludeToday = val;
	}

	public void setNrIncludeSupplements(boolean val) {
		nrIncludeSupplements = val;
	}

	public void setNrSelectedDateRange(int val) {
		nrSelectedDateRange = val;
	}

	public void setNrSelectedDaysDisplayed(int val) {
		nrSelectedDaysDisplayed = val;
	}

	/**
	 * save() overwrites the start and end dates for range indexes 0 to 8, so a date set here is
	 * written as given only when the range index is outside that span.
	 */
	public void setNrStartDate(Day val) {
		nrStartDate = val;
	}

	public void setNrEndDate(Day val) {
		nrEndDate = val;
	}

	public boolean getCcIncludeToday() {
		return ccIncludeToday;
	}

	public boolean getCcIncludeSupplements() {
		return ccIncludeSupplements;
	}

	public int getCcSelectedDateRange() {
		return ccSelectedDateRange;
	}

	public int getCcSelectedDaysDisplayed() {
		return ccSelectedDaysDisplayed;
	}

	public Day getCcStartDate() {
		return ccStartDate;
	}

	public Day getCcEndDate() {
		return ccEndDate;
	}

	public void setCcIncludeToday(boolean val) {
		ccIncludeToday = val;
	}

	public void setCcIncludeSupplements(boolean val) {
		ccIncludeSupplements = val;
	}

	public void setCcSelectedDateRange(int val) {
		ccSelectedDateRange = val;
	}

	public void setCcSelectedDaysDisplayed(int val) {
		ccSelectedDaysDisplayed = val;
	}

	/**
	 * Same rule as the nutrient report dates: save() replaces this for range indexes 0 to 8.
	 */
	public void setCcStartDate(Day val) {
		ccStartDate = val;
	}

	public void setCcEndDate(Day val) {
		ccEndDate = val;
	}

	public boolean getBiIncludeToday() {
		return biIncludeToday;
	}

	public boolean getBiZoomToFit() {
		return biZoomToFit;
	}

	public int getBiSelectedDateRange() {
		return biSelectedDateRange;
	}

	public int getBiSelectedDaysDisplayed() {
		return biSelectedDaysDisplayed;
	}

	public Day getBiStartDate() {
		return biStartDate;
	}

	public Day getBiEndDate() {
		return biEndDate;
	}

	public void setBiIncludeToday(boolean val) {
		biIncludeToday = val;
	}

	public void setBiZoomToFit(boolean val) {
		biZoomToFit = val;
	}

	public void setBiSelectedDateRange(int val) {
		biSelectedDateRange = val;
	}

	public void setBiSelectedDaysDisplayed(int val) {
		biSelectedDaysDisplayed = val;
	}

	public void setBiStartDate(Day val) {
		biStartDate = val;
	}

	public void setBiEndDate(Day val) {
		biEndDate = val;
	}

	/**
	 * Kept in memory until save() or onSaveInstanceState writes it under BI_METRIC_INDEX.
	 */
	public void setBiMetricIndex(int biMetricIndex) {
		this.biMetricIndex = biMetricIndex;
	}

	public void setBiUnitIndex(int biUnitIndex) {
		this.biUnitIndex = biUnitIndex;
	}

	public int getBiMetricIndex() {
		return biMetricIndex;
	}

	public int getBiUnitIndex() {
		return biUnitIndex;
	}


	public boolean getNuIncludeToday() {
		return nuIncludeToday;
	}

	public boolean getNuZoomToFit() {
		return nuZoomToFit;
	}

	public int getNuSelectedDateRange() {
		return nuSelectedDateRange;
	}

	public int getNuSelectedDaysDisplayed() {
		return nuSelectedDaysDisplayed;
	}

	public Day getNuStartDate() {
		return nuStartDate;
	}

	public Day getNuEndDate() {
		return nuEndDate;
	}

	public int getNuNutrientIndex() {
		return nuNutrientIndex;
	}

	public void setNuIncludeToday(boolean val) {
		nuIncludeToday = val;
	}

	public void setNuZoomToFit(boolean val) {
		nuZoomToFit = val;
	}

	public void setNuSelectedDateRange(int val) {
		nuSelectedDateRange = val;
	}

	public void setNuSelectedDaysDisplayed(int val) {
		nuSelectedDaysDisplayed = val;
	}

	public void setNuStartDate(Day val) {
		nuStartDate = val;
	}

	public void setNuEndDate(Day val) {
		nuEndDate = val;
	}

	/**
	 * No bounds check; the value is written to SharePref unchanged by save().
	 */
	public void setNuNutrientIndex(int val) {
		nuNutrientIndex = val;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only delegates; no request codes are handled here.
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Also runs for the Cancel button through onClickCancel, so neither path calls save() or
	 * setResult; when the activity finishes here the caller gets Android's default
	 * RESULT_CANCELED.
	 */
	@Override
	public void onBackPressed() {
		// check if some sub fragment is active and pop it
		BaseFragment trendsFragment = (BaseFragment) getSupportFragmentManager().findFragmentByTag(OPTIONS_TAG);
		// Requires the fragment tagged OPTIONS_TAG to exist, because popFragment is called on the
		// lookup without a null check; its return value decides whether the activity stays open.
		boolean original = trendsFragment.popFragment();
		// Check if base fragment is open and if not then close activity
		trendsFragment = (BaseFragment) getSupportFragmentManager().findFragmentByTag(OPTIONS_TAG);
		// The fragment is looked up again because the pop may have removed the tagged fragment
		// itself; if it is gone, the activity is closed whatever popFragment returned.
		if (trendsFragment == null) {
			original = false;
		}

		// The activity finishes only when popFragment returned false or the tagged fragment is
		// gone; otherwise back only pops within the options screen and the activity stays open.
		if (original == false) {
			finish();
		}
	}

}
