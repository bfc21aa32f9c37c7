/*
 * Displays one nutrient as a target bar with an info icon, and can save a changed target range
 * through FenrovoQuery. The setters keep their own copy of target, name, unit and amount and pass
 * each on to the SummaryTargetBar, and setTarget also decides whether the info icon is enabled. A
 * click on the bar is forwarded, together with this row, to the OnTargetBarClickListener, while a
 * click on the info icon shows or hides the info text. editTarget starts EditTargetTask, which
 * saves off the main thread and, on success, applies the target to this row, to
 * Target.updateTarget and to a SummaryFragment host.
 */
package com.fenrovo.android.widget;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenrovo.android.Crondroid;
import com.fenrovo.android.R;
import com.fenrovo.android.exceptions.QueryException;
import com.fenrovo.android.fragments.BaseFragment;
import com.fenrovo.android.fragments.SummaryFragment;
import com.fenrovo.android.model.FoodContributor;
import com.fenrovo.android.model.Target;
import com.fenrovo.android.utils.FenrovoQuery;

import java.util.List;

public class SummaryTarget extends LinearLayout implements OnClickListener {

	private SummaryTargetBar targetBar;
	private TextView tvInfo;
	private ImageView ivInfo;

	private Target target;
	private String name;
	private String unit;
	private double amount;

	private OnTargetBarClickListener listener = null;

	private Activity activity;
	private BaseFragment fragment;

	private List<FoodContributor> contributors;

	public SummaryTarget(Context context) {
		super(context);
		init();
	}

	public SummaryTarget(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	/**
	 * The cast requires an Activity context; the activity kept here is what editTarget hands to
	 * EditTargetTask.
	 */
	public SummaryTarget(Context context, BaseFragment fragment, List<FoodContributor> list) {
		super(context);
		this.activity = (Activity) context;
		this.fragment = fragment;
		this.contributors = list;
		init();
	}

	public SummaryTarget(Context context, BaseFragment fragment, List<FoodContributor> list, OnTargetBarClickListener listener) {
		super(context);
		this.activity = (Activity) context;
		this.fragment = fragment;
		this.contributors = list;
		this.listener = listener;
		init();
	}

	/**
	 * Leaves the row empty: no target, blank name and unit, amount 0.
	 */
	private void init() {
		@SuppressWarnings("ResourceType")
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.summary_targetbar, this, true);
		targetBar = (SummaryTargetBar) findViewById(R.id.targetBar);
		tvInfo = (TextView) findViewById(R.id.tvInfo);
		ivInfo = (ImageView) findViewById(R.id.ivInfo);

		target = null;
		name = "";
		unit = "";
		amount = 0.0d;

		ivInfo.setOnClickListener(this);
		targetBar.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clicks on the bar do nothing when no listener was given.
				if (listener != null)
					listener.onClick(v, SummaryTarget.this);
			}
		});
	}

	public class EditTargetTask extends AsyncTask<Target, Void, Target> {

		private Activity activity;
		private ProgressDialog dialog;
		private BaseFragment fragment;

		public EditTargetTask(Activity activity, BaseFragment fragment) {
			this.activity = activity;
			this.fragment = fragment;
		}

		@Override
		protected void onPreExecute() {
			// The activity from the constructor is replaced here by this view's own context cast
			// to Activity, and that is the one used for error handling in doInBackground.
			this.activity = (Activity) getContext();
			// Shown before the save starts and dismissed in onPostExecute whether the save worked
			// or not.
			this.dialog = ProgressDialog.show(getContext(), "",
					"Saving changes...", true);
		}

		@Override
		protected Target doInBackground(Target... targets) {
			boolean success = false;
			Target t = targets[0];
			try {
				FenrovoQuery.editTarget(t);
				success = true;
			} catch (QueryException e) {
				Crondroid.handleError(activity, "", e);
			}

			// A null result tells onPostExecute that the save failed, so the row and the fragment
			// keep the old target.
			return (success ? t : null);
		}

		@Override
		protected void onPostExecute(Target t) {
			super.onPostExecute(t);
			Crondroid.dismiss(dialog);

			if (t != null) {
				try {
					// The row is updated first, then Target.updateTarget by nutrient id, then the
					// fragment refreshes that nutrient; an exception at any step is printed and
					// the later steps are skipped.
					setTarget(t);
					Target.updateTarget(t.getNutrientId(), t);
					if (fragment instanceof SummaryFragment) {
						SummaryFragment summaryFragment = (SummaryFragment) fragment;
						summaryFragment.updateNutrientTargets(t.getNutrientId());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}
	}

	/**
	 * Used to edit the min and max for the nutr on target
	 * 
	 * @param t the target holding the new range
	 */
	public void editTarget(Target t) {
		EditTargetTask task = new EditTargetTask(activity, fragment);
		task.execute(t);
	}

	public void setTarget(Target target) {
		this.target = target;
		targetBar.setTarget(target);
		setInfoIcon();
	}

	public Target getTarget() {
		return target;
	}

	public void setName(String name) {
		this.name = name;
		targetBar.setName(name);
	}

	public String getName() {
		return name;
	}

	public void setUnit(String unit) {
		this.unit = unit;
		targetBar.setUnits(unit);
	}

	public String getUnit() {
		return unit;
	}

	public void setAmount(double amount) {
		this.amount = amount;
		targetBar.setAmount(amount);
	}

	public double getAmount() {
		return amount;
	}

	public void setAmount(double amount, double goal)
	{
		this.amount = amount;
		// goal is boxed so the bar's overload taking a Double is the one called.
		targetBar.setAmount(amount, Double.valueOf(goal));
	}

	public List<FoodContributor> getContributors() {
		return contributors;
	}
	
	public FoodContributor[] getContributorsArray() {
		// Null and empty lists both give null, never an empty array; a list of 3 contributors
		// gives an array of length 3.
		if (contributors == null || contributors.size() == 0) {
			return null;
		} else {
			return contributors.toArray(new FoodContributor[contributors.size()]);
		}
	}

	public void setContributors(List<FoodContributor> list) {
		contributors = list;
	}

	private void setInfoIcon() {
		// The icon is disabled when there is no target or the target has no minimum, so it takes
		// no clicks and the info text cannot be toggled from it.
		if (target == null || target.getMin() == null) {
			// we only show the infoIcon when there is some info to show
			ivInfo.setImageResource(R.drawable.ic_more_info_inactive);
			ivInfo.setEnabled(false);
		} else {
			ivInfo.setEnabled(true);
			ivInfo.setImageResource(R.drawable.ic_more_info);
		}
	}
	
	@Override
	public void onClick(View v) {
		// toggles the info text below the target bar
		if (tvInfo.getVisibility() == View.VISIBLE) {
			tvInfo.setVisibility(View.GONE);
			// Closing returns to the normal icon; the active icon marks the text as open.
			ivInfo.setImageResource(R.drawable.ic_more_info);
		} else {
			tvInfo.setVisibility(View.VISIBLE);
			ivInfo.setImageResource(R.drawable.ic_more_info_active);
		}
	}
	
	/**
	 * Receives the bar view that was clicked together with the row holding it, so a handler can
	 * read or edit that row's target.
	 */
	public interface OnTargetBarClickListener {
		void onClick(View v, SummaryTarget summaryTarget);
	}
}
