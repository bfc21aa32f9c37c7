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
import com.fenrovo.android.utils.Utils;

/**
 * Summary panel with a target pie chart, a macro pie chart and a burned pie chart, plus consumed
 * and burned totals. Tapping a chart opens the add-food or add-exercise screen through the hosting
 * fragment.
 */
public class CalorieSummaryDisplay extends LinearLayout {
    private Fragment containerFragment;

    private TargetPieChart diarySummaryTargetPieChart;
    private TotalMacroPieChart macroPieChart;
    private TextView consumedTotalLabel;
    private BurnedPieChart burnedPieChart;
    private TextView burnedTotalLabel;
    private Day currentDay;
    private ProgressDialog dialog;
    private Diary diary;

    /**
     * The fragment is kept so that startActivityForResult is called on it, which returns the
     * results to that fragment rather than to its activity.
     */
    public CalorieSummaryDisplay(Fragment container) {
        super(container.getContext());

        this.containerFragment = container;

        init();
    }

    /**
     * Initializes the widgets in the layout
     */
    private void init() {
        LayoutInflater mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mInflater.inflate(R.layout.calorie_summay_display_layout, this, true);

        // target pie chart
        diarySummaryTargetPieChart = (TargetPieChart) findViewById(R.id.diarySummaryTargetPieChart);
        // Starts at 0% until updateNutritionalScore supplies a value.
        diarySummaryTargetPieChart.setTarget_percent(0);

        // macro nutrients pie chart
        macroPieChart = (TotalMacroPieChart) findViewById(R.id.calorieSummaryMacro);
        macroPieChart.setColor(true);

        // consumed total label
        consumedTotalLabel = (TextView) findViewById(R.id.tvConsumedTotal);

        // burned pie chart
        burnedPieChart = (BurnedPieChart) findViewById(R.id.calorieBurnedChart);

        // burned total label
        burnedTotalLabel = (TextView) findViewById(R.id.tvBurnedTotal);

        // ==========================================
        // Clicking on a pie chart to add a new food
        // ==========================================

        macroPieChart.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickAddFood();
            }
        });

        // ==========================================
        // diarySummaryTargetPieChart top one
        // ==========================================
        diarySummaryTargetPieChart.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.showNutritionSummary(CalorieSummaryDisplay.this, dialog);
            }
        });

        // ==========================================
        // Clicking on a pie chart to add a new exercise
        // ==========================================
        burnedPieChart.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickAddExercise();
            }
        });
    }

    /**
     * Updates the percentage shown by the target pie chart
     *
     * @param diary Diary the score belongs to
     * @param score Score, rounded to a whole percentage
     */
    public void updateNutritionalScore(Diary diary, double score) {

        // Note: sometimes this can be called when diary is null
        if (diary == null) {
            // A null diary leaves the previous percentage on screen.
            return;
        }

        // Rounds half up to a whole percent, so 72.5 shows as 73.
        diarySummaryTargetPieChart.setTarget_percent((int) Math.round(score));
    }

    /**
     * Updates values for macronutrient piechart
     */
    public void updateMacroPieChart(double protein, double carbs, double lipids, double alcohol, double proteinGrams, double carbGrams, double lipidGrams, double alcoholGrams) {
        macroPieChart.setValues(protein, carbs, lipids, alcohol, proteinGrams, carbGrams, lipidGrams, alcoholGrams);
    }

    /**
     * Updates the Calories Burned piechart
     */
    public void updateCalorieBurnedChart(double exercise, double bmr, double activity) {
        burnedPieChart.setValues(exercise, bmr, activity);
    }

    /**
     * Updates labels
     *
     * @param consumed Consumed
     * @param burned Burned
     */
    public void updateLabels(double consumed, double burned) {
        // Burned can arrive negative. Its absolute value is shown, so -312.4 becomes "312".
        burnedTotalLabel.setText(String.format("%d", Math.abs(Math.round(burned))));
        consumedTotalLabel.setText(String.format("%d", Math.round(consumed)));
    }

    /**
     * Updates the diary and current group day objects
     *
     * @param diary      Diary
     * @param currentDay Group day
     */
    public void updateSummaryMeta(Diary diary, Day currentDay) {
        this.diary = diary;
        this.currentDay = currentDay;
    }

    /**
     * Request code 10 tells the fragment a serving was added. Request code 11 in addExercise marks
     * an exercise.
     */
    private void addServing() {
        Intent intent = new Intent(getContext(), ServingsActivity.class);
        intent.putExtra("day", currentDay);
        // Both start methods need updateSummaryMeta to have supplied the day and diary first.
        intent.putExtra("order", Utils.getCurrentOrderForGroup(diary));
        containerFragment.startActivityForResult(intent, Crondroid.ADD_SERVING);
    }

    private void addExercise() {
        Intent intent = new Intent(getContext(), ActivitiesActivity.class);
        intent.putExtra("day", currentDay);
        intent.putExtra("order", Utils.getCurrentOrderForGroup(diary));
        intent.putExtra("FromWhere", Crondroid.ADD_EXERCISE);
        containerFragment.startActivityForResult(intent, Crondroid.ADD_EXERCISE);
    }

    /**
     * Called when user clicks to add a food
     */
    public void onClickAddFood() {
        // With no diary, or a day that is not completed, the item is added at once. A completed
        // day must first be reopened through the confirmation dialog.
        if (diary == null || !diary.getCompleted()) {
            addServing();
            return;
        }
        Utils.showMarkCompleteConfirmationDialogWithCallback(getContext(), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                markDayCompleted(false, "addServing");
            }
        });
    }

    /**
     * willAddItem is "addServing" or "addExercise". Any other value only changes the completed
     * flag.
     */
    public void markDayCompleted(final boolean completed, final String willAddItem) {

        // The progress dialog is created on the UI thread. Any dialog already shown is dismissed
        // first, so only one is ever open.
        post(new Runnable() {
            public void run() {
                Crondroid.dismiss(dialog);
                dialog = ProgressDialog.show(getContext(), "", "Loading...", true);
            }
        });

        // The context must be an Activity, or this cast throws.
        Utils.markDayCompleted(completed, currentDay, (Activity) getContext(), new LazyCatchAllCallback() {

            @Override
            public void execute() {
                Crondroid.dismiss(dialog);

                // The local diary flag changes only after the callback runs. A null diary here
                // throws.
                diary.setCompleted(completed);

                if (completed) {
                    // do nothing as it has been marked as completed
                } else {
                    // if not completed, add the stuff ...
                    if (willAddItem.equals("addServing")) {
                        addServing();
                    } else if (willAddItem.equals("addExercise")) {
                        addExercise();
                    }
                }
            }
        });
    }

    /**
     * Called when user clicks to add an exercise
     */
    public void onClickAddExercise() {
        if (diary == null || !diary.getCompleted()) {
            addExercise();
            return;
        }
        Utils.showMarkCompleteConfirmationDialogWithCallback(getContext(), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                markDayCompleted(false, "addExercise");
            }
        });
    }


}
