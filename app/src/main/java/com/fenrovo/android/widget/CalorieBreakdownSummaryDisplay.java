/*
 * Shows a day's consumed and burned calorie breakdown bars with rounded totals and a weight-goal
 * line, and opens the food or exercise screen when the matching circle is tapped. setBars stores
 * the diary and day that every later action uses, then fills the child bars and texts. When the
 * diary is marked completed, a tap first shows a confirmation dialog; confirming calls
 * markDayCompleted(false, ...), which shows a progress dialog, unmarks the day through Utils and,
 * in its callback, opens the chosen screen through the containing fragment so the result goes back
 * to that fragment.
 */
package com.fenrovo.android.widget;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenrovo.android.Crondroid;
import com.fenrovo.android.R;
import com.fenrovo.android.activities.ActivitiesActivity;
import com.fenrovo.android.activities.ServingsActivity;
import com.fenrovo.android.callbacks.LazyCatchAllCallback;
import com.fenrovo.android.model.Day;
import com.fenrovo.android.model.Diary;
import com.fenrovo.android.model.Summary;
import com.fenrovo.android.utils.FenrovoQuery;
import com.fenrovo.android.utils.Utils;

public class CalorieBreakdownSummaryDisplay extends LinearLayout
{
	
	private ConsumedBreakdownBar consumedBreakdownBar;
	private BurnedBreakdownBar burnedBreakdownBar;

	private TextView tvConsumedTotal;
	private TextView burnedTotal;
	private TextView calorieBreakdownSummaryWeightGoal;

	private Diary diary;					// diary related to current day.
	private Day currentDay;					// currently viewed day
	private Fragment containerFragment;		// fragment that the summary display is inside of

	private ProgressDialog dialog;

    /**
     * Built from a Fragment rather than from XML; the fragment supplies the context and is later
     * used for startActivityForResult.
     */
    public CalorieBreakdownSummaryDisplay(Fragment containerFragment)
    {
        super(containerFragment.getContext());
		this.containerFragment = containerFragment;
        init();
    }

    private void init() {
        LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.calorie_breakdown_summary_display, this, true);

        consumedBreakdownBar = (ConsumedBreakdownBar) v.findViewById(R.id.consumed_breakdown_bar);
		calorieBreakdownSummaryWeightGoal = (TextView) findViewById(R.id.calorieBreakdownSummaryWeightGoal);
        burnedBreakdownBar = (BurnedBreakdownBar) v.findViewById(R.id.burned_breakdown_bar);

		tvConsumedTotal = (TextView) v.findViewById(R.id.tvConsumedTotal);
        burnedTotal = (TextView) v.findViewById(R.id.tvBurnedTotal);

        v.findViewById(R.id.calorie_consumed_breakdown_circle).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickAddFood();
            }
        });

        v.findViewById(R.id.calorie_burned_breakdown_circle).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickAddExercise();
            }
        });
    }
    
    /**
     * Diary and day are stored before the null check, so the click handlers use the latest day
     * even when there is no summary; returning early leaves the bars showing their earlier
     * contents.
     */
    public void setBars(Diary diary, Day currentDay)
    {
		this.diary = diary;
		this.currentDay = currentDay;

    	if (diary == null || diary.getSummary() == null)
    		return;
    	
    	Summary summary = diary.getSummary();

        consumedBreakdownBar.setBars(summary);
		burnedBreakdownBar.setBars(summary);

		// Totals are rounded to whole numbers, e.g. 1834.6 shows as 1835.
		burnedTotal.setText(String.valueOf((int) Math.round(summary.getBurned().getTotal())));
		tvConsumedTotal.setText(String.valueOf((int) Math.round(summary.getConsumed().getTotal())));
		
		// weightGoalSetting reads diary, which the check above has shown to be non-null.
		weightGoalSetting();
		this.invalidate();
    }

	/**
	 * Opens the servings screen to add food to the current day.
	 */
	private void addServing()
	{
		Intent intent = new Intent(getContext(), ServingsActivity.class);
		// The ADD_SERVING request code lets the fragment's result handler tell this screen's
		// result apart.
		intent.putExtra("day", currentDay);
		intent.putExtra("order", Utils.getCurrentOrderForGroup(diary));
		containerFragment.startActivityForResult(intent, Crondroid.ADD_SERVING);
	}

	/**
	 * Opens the activities screen to add exercise to the current day.
	 */
	private void addExercise()
	{
		Intent intent = new Intent(getContext(), ActivitiesActivity.class);
		intent.putExtra("day", currentDay);
		intent.putExtra("order", Utils.getCurrentOrderForGroup(diary));
		// The ADD_EXERCISE code goes both into the FromWhere extra and in as the request code.
		intent.putExtra("FromWhere", Crondroid.ADD_EXERCISE);
		containerFragment.startActivityForResult(intent, Crondroid.ADD_EXERCISE);
	}

	public void onClickAddFood() {
		// With no diary yet, the food screen opens directly without asking about completion.
		if (diary != null && diary.getCompleted())
		{
			Utils.showMarkCompleteConfirmationDialogWithCallback(getContext(), new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					// The tag string chooses which screen opens after unmarking and must match the
					// checks in markDayCompleted's callback.
					markDayCompleted(false, "addServing");
				}
			});
		}
		else
		{
			addServing();
		}
	}

	public void markDayCompleted(final boolean completed, final String willAddItem)
	{
		// Posting runs the dialog code on the view's UI thread; any earlier dialog is dismissed
		// before the field is replaced.
		post(new Runnable()
		{
			@Override
			public void run()
			{
				Crondroid.dismiss(dialog);
				dialog = ProgressDialog.show(getContext(), "", "Loading...", true);
			}
		});


		// getContext() must be an Activity here or the cast fails.
		Utils.markDayCompleted(completed, currentDay, (Activity)getContext(), new LazyCatchAllCallback()
		{

			@Override
			public void execute()
			{
				Crondroid.dismiss(dialog);
				// Updating the local flag means the next tap does not ask for confirmation again.
				diary.setCompleted(completed);

				// When marking as completed, the callback only closes the dialog and sets the
				// flag; no screen opens.
				if (!completed)
				{
					if (willAddItem.equals("addServing"))
					{
						addServing();
					}
					else if (willAddItem.equals("addExercise"))
					{
						addExercise();
					}
				}
			}
		});
	}

	public void onClickAddExercise()
	{
		if (diary != null && diary.getCompleted())
		{
			Utils.showMarkCompleteConfirmationDialogWithCallback(getContext(), new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					markDayCompleted(false, "addExercise");
				}
			});
		}
		else
		{
			addExercise();
		}
	}

	private void weightGoalSetting() {
		// The "calories.goal" preference, true by default, controls visibility, but a null weight
		// goal below hides the line either way.
		if (FenrovoQuery.getBooleanPref("calories.goal", true)) {
			calorieBreakdownSummaryWeightGoal.setVisibility(View.VISIBLE);
		} else {
			calorieBreakdownSummaryWeightGoal.setVisibility(View.GONE);
		}
		if (diary.getSummary() != null) {
			Summary summary = diary.getSummary();
			
			if (summary.getWeight_goal() == null) { 
				calorieBreakdownSummaryWeightGoal.setVisibility(View.GONE);
			} else if (summary.getWeight_goal() >= 0) {
				// The sign picks the string and the value is shown as a rounded magnitude, e.g.
				// -2.6 uses the negative string with 3; a goal of exactly 0 uses the positive
				// string.
				calorieBreakdownSummaryWeightGoal.setText(getResources().getString(R.string.summary_weight_goal_positive, Math.round(Math.abs(summary.getWeight_goal()))));
			} else {
				calorieBreakdownSummaryWeightGoal.setText(getResources().getString(R.string.summary_weight_goal_negative, Math.round(Math.abs(summary.getWeight_goal()))));
			}
		}
	}
}
