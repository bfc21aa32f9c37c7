/*
 * Shows a food's nutrition summary together with a spinner for choosing the measure it is shown
 * in. The food and summary come from the hosting AddRecipeActivityV2 on each resume and are passed
 * to update, which keeps earlier values when given null, creates the child SummaryFragment once
 * and then refreshes the spinner and the displayed data. Picking another spinner item calls the
 * child's showData again with the chosen measure.
 */
package com.fenrovo.android.fragments;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.fenrovo.android.R;
import com.fenrovo.android.activities.AddRecipeActivityV2;
import com.fenrovo.android.model.Food;
import com.fenrovo.android.model.Summary;
import com.fenrovo.android.ui.adapters.MeasureFoodAdapter;
import com.fenrovo.android.utils.Utils;

public class SummaryWithMeasureFragment extends BaseFragment {

    private SummaryFragment summaryFragment;
    private Spinner measureSpinner;
    private Food food;
    private Summary summary;

    public SummaryWithMeasureFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.summary_with_measure_layout, container, false);
        init(root);
        return root;
    }

    private void init(View root) {
        measureSpinner = (Spinner) root.findViewById(R.id.measureSpinner);
        measureSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Passes the chosen entry's measure, or null when nothing is selected, so the
                // child can show the food in that unit.
                summaryFragment.showData(food,
                        (measureSpinner.getSelectedItem() != null) ?
                                ((MeasureFoodAdapter) measureSpinner.getSelectedItem()).getMeasure() : null);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Called with two nulls while the view is built: it stores nothing new and only shows data
        // if a food and the child fragment already exist.
        update(null,null);
    }

    /**
     * Creates the child with its header hidden and amounts left as they are, carrying the current
     * food and summary in its arguments.
     */
    private void summaryTransaction() {
        summaryFragment = new SummaryFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("summary_type", SummaryFragment.SUMMARY_FOOD);
        bundle.putBoolean("hideHeader", true);
        bundle.putBoolean("updateAmounts", false);
        bundle.putParcelable("food", food);
        bundle.putParcelable("summary", summary);
        summaryFragment.setArguments(bundle);

        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.summaryHolder, summaryFragment);
        fragmentTransaction.commitAllowingStateLoss();
        // Runs the pending commit at once, so the child is already added when update calls
        // showData on it right after this method returns.
        fragmentManager.executePendingTransactions();
    }

    /**
     * Null arguments keep the previous food and summary, so later calls with only one value do not
     * clear the other.
     */
    public void update(Food newFood, Summary summary) {
        if (newFood != null) {
            food = newFood;
        }
        if (summary != null) {
            this.summary = summary;
        }

        // The summary test reads the parameter, not the field, so the child is created only on a
        // call that passes a non-null summary while the fragment is added.
        if (summaryFragment == null && food != null && isAdded() && summary != null) {
            // first time we create the summary fragment
            summaryTransaction();
        }

        if (summaryFragment != null && food != null) {
            refreshSpinner();
            summaryFragment.showData(food,
                    (measureSpinner.getSelectedItem() != null) ?
                            ((MeasureFoodAdapter) measureSpinner.getSelectedItem()).getMeasure() : null);
        }

    }

    /**
     * Builds a new adapter on every update, so the selection is reset each time the food is
     * refreshed.
     */
    private void refreshSpinner() {
        ArrayAdapter<MeasureFoodAdapter> dataAdapter = new ArrayAdapter<>(getContext(),
                android.R.layout.simple_spinner_item, MeasureFoodAdapter.makeAdapterList(food));

        dataAdapter.setDropDownViewResource(android.R.layout.simple_list_item_1);
        measureSpinner.setAdapter(dataAdapter);

        // Picks a default measure by count: a food with 3 or more measures selects index 2, one
        // with exactly 2 selects index 1, and fewer leaves index 0.
        if (food.getMeasures().size() > 2)
            measureSpinner.setSelection(2);
        else if (food.getMeasures().size() > 1)
            measureSpinner.setSelection(1);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // A page becoming visible while already resumed gets no new onResume from the system, so
        // one is run here to pull fresh data.
        if (isVisibleToUser && isResumed()) {
            onResume();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (Utils.isValidActivity((getActivity()))){
            // Assumes the host activity is an AddRecipeActivityV2; any other host throws a
            // ClassCastException here.
            update(((AddRecipeActivityV2)getActivity()).getFood(), ((AddRecipeActivityV2)getActivity()).getSummary());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
