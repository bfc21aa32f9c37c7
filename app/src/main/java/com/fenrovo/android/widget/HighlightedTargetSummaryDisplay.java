/*
 * Shows a diary's nutrient target circles in two equal-height rows and redraws them on each
 * updateHighlights call. The drawing itself is done by Utils.setNurientTargetsDisplay, given the
 * activity, both rows, the amounts built from the diary's servings and the rounded total percent.
 */
package com.fenrovo.android.widget;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.widget.LinearLayout;

import com.fenrovo.android.activities.MainActivity;
import com.fenrovo.android.model.Day;
import com.fenrovo.android.model.Diary;
import com.fenrovo.android.utils.Utils;

/**
 * Diary summary page with the highlighted nutrient target circles, in two rows like the
 * summary screen's; tapping a circle opens the nutrition summary.
 */
public class HighlightedTargetSummaryDisplay extends LinearLayout {
	private final LinearLayout row1;
	private final LinearLayout row2;
	private final Fragment containerFragment;

	public HighlightedTargetSummaryDisplay(Fragment fragment) {
		super(fragment.getContext());
		this.containerFragment = fragment;
		setOrientation(VERTICAL);
		row1 = new LinearLayout(getContext());
		row2 = new LinearLayout(getContext());
		// Height 0 with weight 1 on both rows splits the vertical space evenly.
		addView(row1, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		addView(row2, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
	}

	public void updateHighlights(Diary diary, Day day) {
		// Without a diary, a summary or a usable host activity, the rows keep whatever they last
		// showed.
		if (diary == null || diary.getSummary() == null || !Utils.isValidActivity(containerFragment.getActivity())) {
			return;
		}
		// The total percent is rounded to the nearest whole number, so 72.5 is drawn as 73.
		Utils.setNurientTargetsDisplay((Activity) containerFragment.getActivity(), row1, row2,
				MainActivity.getNutrientAmounts(Utils.getServings(diary)), (int) Math.round(diary.getSummary().getTotal_percent()),
				NutrientTargetChart.SIZE.SMALL, true);
	}
}
