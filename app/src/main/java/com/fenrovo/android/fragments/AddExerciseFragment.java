/*
 * Form for logging a new exercise or editing an existing one, chosen by the FromWhere value.
 * onCreateView reads day, order, exercise and activity from the arguments, or from saved state
 * when there are none, and setupViews fills the labels. When adding, setupViews builds a new
 * Exercise; in every case it wires the buttons. The minutes box recalculates the calorie label as
 * the user types. The add button copies amount, calories, weight, group and time onto the exercise
 * and sends it with AddExerciseTask or EditExerciseTask. A successful task returns the exercise to
 * the host activity as the "entry" extra with RESULT_OK and finishes it.
 */
package com.fenrovo.android.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.fenrovo.android.Crondroid;
import com.fenrovo.android.R;
import com.fenrovo.android.activities.ActivitiesActivity;
import com.fenrovo.android.exceptions.QueryException;
import com.fenrovo.android.model.Day;
import com.fenrovo.android.model.ExActivity;
import com.fenrovo.android.model.Exercise;
import com.fenrovo.android.utils.FenrovoQuery;
import com.fenrovo.android.utils.Utils;
import com.fenrovo.android.widget.TimeGroupLayout;
import com.google.android.gms.ads.AdView;
import com.google.common.base.Strings;

import java.util.Locale;

public class AddExerciseFragment extends BaseFragment {
    private static final String TAG = "AddExerciseFragment";
    Button addButton, backButton;
    EditText amountBox;
    TextView activitySourceLabel, caloriesLabel, activityNameLabel, weightLabel;
    EditText caloriesBox;
    /**
     * Default used only when neither arguments nor saved state supply a value.
     */
    int fromWhere = Crondroid.ADD_EXERCISE;
    Exercise exercise;
    ExActivity activity;
    Day day;
    int order;
    private TimeGroupLayout timeGroupLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_add_exercise, container, false);

        // Arguments win over saved state: a fragment created with arguments reads its values from
        // them again after recreation, and only a fragment without arguments reads the saved
        // Bundle.
        Bundle bundle = getArguments();

        if (bundle != null) {
            // Missing keys read as 0 or null, so an absent FromWhere sets fromWhere to 0 rather
            // than keeping the ADD_EXERCISE default.
            fromWhere = bundle.getInt("FromWhere");
            day = bundle.getParcelable("day");
            order = bundle.getInt("order");
            exercise = bundle.getParcelable("exercise");
            activity = bundle.getParcelable("activity");
        } else if (savedInstanceState != null) {
            exercise = savedInstanceState.getParcelable("exercise");
            // Key spelled "fromWhere" here to match onSaveInstanceState, while the argument key is
            // "FromWhere".
            fromWhere = savedInstanceState.getInt("fromWhere");
            activity = savedInstanceState.getParcelable("activity");
            order = savedInstanceState.getInt("order");
            day = savedInstanceState.getParcelable("day");
        }
        setupViews(view);

        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    void setupViews(View rootView) {
        Utils.initAd((AdView) rootView.findViewById(R.id.ad_add_exercise));
        activityNameLabel = (TextView) rootView.findViewById(R.id.activityNameLabel);
        amountBox = (EditText) rootView.findViewById(R.id.minutesBox);
        caloriesBox = (EditText) rootView.findViewById(R.id.caloriesBox);
        activitySourceLabel = (TextView) rootView.findViewById(R.id.activitySourceLabel);
        caloriesLabel = (TextView) rootView.findViewById(R.id.caloriesLabel);

        timeGroupLayout = (TimeGroupLayout) rootView.findViewById(R.id.timeGroupLayout);

        weightLabel = (TextView) rootView.findViewById(R.id.weightLabel);
        // The label shows the weight rounded in the preferred unit, so 154.6 lbs shows as 155; the
        // stored value below is always in pounds.
        if (FenrovoQuery.getPreferredWeightUnit() == FenrovoQuery.PrefferedWeightUnit.Pounds)
            weightLabel.setText("Based on your current weight of " + Math.round(FenrovoQuery.getWeightInPounds()) + " lbs");
        else
            weightLabel.setText("Based on your current weight of " + Math.round(FenrovoQuery.getWeightInKg()) + " kg");
        amountBox.addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            public void afterTextChanged(Editable s) {
                updateValues();
            }
        });

        if (activity != null) {
            activityNameLabel.setText(activity.getName());
            activitySourceLabel.setText(Strings.isNullOrEmpty(activity.getGroup()) ? "" : activity.getGroup());
        }

        addButton = (Button) rootView.findViewById(R.id.addButton);
        // Any value other than ADD_EXERCISE takes the edit path, which reads exercise, so an
        // exercise must have been supplied for it.
        if (fromWhere == Crondroid.ADD_EXERCISE) {
            addButton.setText("ADD EXERCISE");
        } else {
            addButton.setText("EDIT EXERCISE");
            // The old amount becomes the hint and the text is cleared, so leaving the box blank
            // keeps that amount when parsing falls back to the hint.
            amountBox.setHint(String.valueOf(exercise.getAmount()));
            amountBox.setText("");
            updateValues();
            // An exercise with no activity, or activity id 0, is a custom entry: its stored
            // calories become editable in caloriesBox and the computed labels are hidden.
            if (activity == null || activity.getId() == 0) {
                activityNameLabel.setText(exercise.getDescription());
                activitySourceLabel.setText("");
                caloriesLabel.setVisibility(View.GONE);
                weightLabel.setVisibility(View.GONE);
                rootView.findViewById(R.id.lrtCustomCalorieBurn).setVisibility(View.VISIBLE);
                // Stored calories are negative, so they are negated for display, e.g. -250.0 shows
                // as 250.00. Locale.US keeps a dot decimal that Double.parseDouble can read back
                // from the hint.
                caloriesBox.setHint(String.valueOf(String.format(Locale.US, "%.2f", -exercise.getCalories())));
                caloriesBox.setText("");
            }
        }

        if (fromWhere == Crondroid.ADD_EXERCISE) {
            // Only the add path builds a new Exercise; in edit mode the supplied one is changed in
            // place.
            exercise = new Exercise();
            exercise.setOrder(order);
            exercise.setDay(day);
            if (activity != null)
                exercise.setActivityId(activity.getId());
        }

        timeGroupLayout.setEntry(exercise, fromWhere == Crondroid.ADD_EXERCISE, true);

        //
        // Add button click (when adding an exercise)
        //
        addButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                try {
                    double amount;
                    //if a custom calorie burn was entered, then the user can adjust
                    //their calories
                    if (exercise.getActivityId() == 0) {
                        // A blank box uses the hint, and the value is stored negative, so entering
                        // 250 stores -250.
                        if (caloriesBox.getText().toString().equals(""))
                            exercise.setCalories(-Double.parseDouble(caloriesBox.getHint().toString()));
                        else
                            exercise.setCalories(-Double.parseDouble(caloriesBox.getText().toString()));
                    }

                    // A blank minutes box falls back to the hint, so in edit mode an untouched box
                    // keeps the old amount.
                    if (amountBox.getText().toString().equals(""))
                        amount = Double.parseDouble(amountBox.getHint().toString());
                    else
                        amount = Double.parseDouble(amountBox.getText().toString());

                    exercise.setAmount(amount);
                    // Calories from a known activity replace any custom value and are stored
                    // negative, e.g. 180 burned becomes -180.
                    if (activity != null && activity.getId() != 0)
                        exercise.setCalories(-activity.getCaloriesBurned(amount));
                    // Weight is stored in pounds whatever unit the label shows.
                    exercise.setWeight(FenrovoQuery.getWeightInPounds());
                    timeGroupLayout.setGroup(order);
                    timeGroupLayout.setTime();
                    if (fromWhere == Crondroid.ADD_EXERCISE) {
                        //add exercise
                        new AddExerciseTask().execute(exercise);
                    } else {
                        //edit exercise
                        new EditExerciseTask().execute(exercise);
                    }
                } catch (NumberFormatException e) {
                    // Any text that fails to parse, in the minutes box or the calories box, shows
                    // this minutes message and sends nothing.
                    Toast.makeText(getHomeActivity(), "Please enter a valid number of minutes", Toast.LENGTH_SHORT).show();
                }
            }
        });


        //
        // Back button
        //
        backButton = (Button) rootView.findViewById(R.id.cancelButton);
        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                getHomeActivity().onBackPressed();
            }
        });

        // Runs after the fields and listener are set, so the calorie label matches the starting
        // amount.
        updateValues();
        amountBox.requestFocus();
        amountBox.selectAll();
        // The keyboard is forced visible only on tablets; elsewhere focus and selection alone are
        // set.
        if (Crondroid.isTablet(getHomeActivity()))
            showKeyboard();

        // INVISIBLE keeps the space these labels take, unlike the GONE used for custom entries.
        if (FenrovoQuery.isNutrientInformationHidden()) {
            caloriesLabel.setVisibility(View.INVISIBLE);
            weightLabel.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Recomputes the calorie label from the minutes box, or from its hint when the box is blank.
     * Text that does not parse counts as 0 minutes. A chosen activity gives activity-based
     * calories; otherwise the exercise's stored calories are shown without any sign change.
     */
    private void updateValues() {
        double amount = 0;
        try {
            if (amountBox.getText().toString().equals(""))
                amount = Double.parseDouble(amountBox.getHint().toString());
            else
                amount = Double.parseDouble(amountBox.getText().toString());
        } catch (NumberFormatException e) {
            amount = 0;
        }
        if (activity != null) {
            double calories = activity.getCaloriesBurned(amount);
            caloriesLabel.setText("burns " + Math.round(calories) + " calories");
        } else if (exercise != null) {
            double calories = exercise.getCalories();
            caloriesLabel.setText("burns " + Math.round(calories) + " calories");
        }

    }

    public void showKeyboard() {
        getHomeActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    protected ActivitiesActivity getHomeActivity() {
        return (ActivitiesActivity) super.getHomeActivity();
    }

    /*
       * Adds an exercise
       */
    class AddExerciseTask extends AsyncTask<Exercise, Void, Exercise> {
        /**
         * Shown in onPreExecute and dismissed in onPostExecute whatever the result, before the
         * result is checked.
         */
        private ProgressDialog dialog;

        @Override
        protected void onPreExecute() {
            dialog = ProgressDialog.show(getHomeActivity(), "", "Adding Exercise...", true);
        }

        @Override
        protected Exercise doInBackground(Exercise... params) {
            // Any failure goes to the shared error handler. The null result leaves the dialog
            // closed and the form open for another try.
            try {
                FenrovoQuery.addExercise(params[0]);
                return params[0];
            } catch (Exception ex) {
                Crondroid.handleError(getHomeActivity(), "", ex);
                return null;
            }
        }

        @Override
        protected void onPostExecute(Exercise result) {
            super.onPostExecute(result);
            try {
                Crondroid.dismiss(dialog);
                // Only a non-null result logs the event and finishes the host activity with the
                // exercise as "entry".
                if (result != null) {
                    Answers.getInstance().logCustom(new CustomEvent("exercise logged"));
                    Intent intent = new Intent();
                    intent.putExtra("entry", result);
                    getHomeActivity().setResult(Activity.RESULT_OK, intent);
                    getHomeActivity().finish();
                }
            } catch (Exception e) {
                Log.e(TAG, e.getMessage() == null ? "Add exercise failed" : e.getMessage());
            }
        }
    }

    /*
     * Edits an exercise
     */
    class EditExerciseTask extends AsyncTask<Exercise, Void, Exercise> {

        /**
         * Shown while the edit is sent and dismissed in onPostExecute before the result is
         * checked.
         */
        private ProgressDialog dialog;

        @Override
        protected void onPreExecute() {
            dialog = ProgressDialog.show(getHomeActivity(), "", "Saving changes...", true);
        }

        @Override
        protected Exercise doInBackground(Exercise... params) {
            // Only QueryException is caught here, while the add task catches every Exception.
            try {
                FenrovoQuery.editExercise(params[0]);
                return params[0];
            } catch (QueryException ex) {
                Crondroid.handleError(getHomeActivity(),"",ex);
                return null;
            }
        }

        @Override
        protected void onPostExecute(Exercise result) {
            super.onPostExecute(result);
            try {
                Crondroid.dismiss(dialog);
                // A null result leaves the form open; unlike adding, no analytics event is logged
                // for an edit.
                if (result != null) {
                    Intent intent = new Intent();
                    intent.putExtra("entry", result);
                    getHomeActivity().setResult(Activity.RESULT_OK, intent);
                    getHomeActivity().finish();
                }
            } catch (Exception e) {
                Log.e(TAG, e.getMessage() == null ? "Edit exercise failed" : e.getMessage());
            }
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState){
        super.onSaveInstanceState(outState);

        // These keys match the ones read from savedInstanceState in onCreateView, which uses them
        // only when the fragment has no arguments.
        outState.putInt("fromWhere", fromWhere);
        outState.putParcelable("exercise", exercise);
        outState.putParcelable("activity", activity);
        outState.putInt("order", order);
        outState.putParcelable("day", day);
    }
}
