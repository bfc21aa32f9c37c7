/*
 * Inflates a macro summary layout into this view and fills its bar-and-pie child from a diary's
 * servings. Tapping any of the four target views opens a nutrition summary. The constructor must
 * inflate the layout before the pie colour is set, and updateBars can be called again to refresh
 * the bars.
 */
package com.fenrovo.android.widget;

import android.app.ProgressDialog;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.fenrovo.android.R;
import com.fenrovo.android.activities.MainActivity;
import com.fenrovo.android.model.Day;
import com.fenrovo.android.model.Diary;
import com.fenrovo.android.model.Serving;
import com.fenrovo.android.utils.Utils;

public class MacroSummaryDisplay extends LinearLayout implements View.OnClickListener {
	private ProgressDialog dialog;
	private MacroBarAndPieSummaryLayout macroBars;
	private Fragment containerFragment;

	/**
	 * The colors flag goes straight to the pie chart; init must run first because it assigns
	 * macroBars, so swapping these calls would hit a null field.
	 */
	public MacroSummaryDisplay(Fragment fragment, boolean colors) {
		super(fragment.getContext());
		this.containerFragment = fragment;
		init();
		macroBars.getPieChart().setColor(colors);
	}

	private void init() {
		String infServiceString = Context.LAYOUT_INFLATER_SERVICE;
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(infServiceString);
		inflater.inflate(R.layout.macro_summay_display_layout, this, true);
		macroBars = (MacroBarAndPieSummaryLayout) this.findViewById(R.id.diaryMacroSummaryDisplay);

		this.findViewById(R.id.vwEnergyTarget).setOnClickListener(this);
		this.findViewById(R.id.vwProteinTarget).setOnClickListener(this);
		this.findViewById(R.id.vwFatTarget).setOnClickListener(this);
		this.findViewById(R.id.vwCarbsTarget).setOnClickListener(this);
	}

	/**
	 * With a null diary only the background colours are reset. Otherwise the servings become a
	 * SparseArray of nutrient amounts, passed with the diary summary and 0. The bars are forced
	 * visible either way.
	 */
	public void updateBars(Diary diary, Day day) {
		macroBars.setBackgroundColors();
		if(diary != null) {
			Serving[] servings = Utils.getServings(diary);
			SparseArray<Double> currentAmounts = MainActivity.getNutrientAmounts(servings);
			macroBars.setMacros(diary.getSummary(), 0, currentAmounts, servings);
			invalidate();
		}
		macroBars.forceShow(true);
	}

	@Override
	public void onClick(View v) {
		// All four target views run the same action, so which one was tapped doesn't matter; other
		// ids fall through and do nothing.
		switch(v.getId()) {
			case R.id.vwCarbsTarget:
			case R.id.vwEnergyTarget:
			case R.id.vwFatTarget:
			case R.id.vwProteinTarget:
				Utils.showNutritionSummary(this, dialog);
				break;
		}
	}
}
