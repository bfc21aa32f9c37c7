/*
 * Lets the user edit the chart settings of one of three trend screens. The fromWhere value chooses
 * whether the macros, biometric or nutrient group of values held by the host TrendsOptionsActivity
 * is read and written. onCreateView loads the metric list or a name-sorted nutrient list, then
 * wires the rows in setupViews, and onResume paints every row from the stored values through
 * showData. Checkbox rows toggle their value in place. The date range, days displayed, metric and
 * nutrient rows open a chooser activity, whose result onActivityResult stores back in the host so
 * the next showData displays it.
 */
package com.fenrovo.android.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.fenrovo.android.Crondroid;
import com.fenrovo.android.R;
import com.fenrovo.android.activities.DateRangeChoiceActivity;
import com.fenrovo.android.activities.SingleChoiceActivity;
import com.fenrovo.android.activities.TrendsOptionsActivity;
import com.fenrovo.android.model.Day;
import com.fenrovo.android.model.Metric;
import com.fenrovo.android.model.NutrientInfo;
import com.fenrovo.android.model.Unit;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Class for All TrendsSetting Fragment
 */
public class TrendsSettingFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Labels for the stored date range index. showData indexes this array directly, so stored
     * values must stay within 0 to 9, and DateRangeChoiceActivity receives this same array so its
     * positions match the stored index.
     */
    public static String[] dateRange = {"Last 7 days", "Last 2 weeks", "Last 3 weeks",  "Last 4 weeks",
                                "Last 8 weeks", "Last 3 months", "Last 6 months", "Last year",
                                "All Time", "Custom Range"};

    /**
     * Labels for the days displayed index, valid range 0 to 2. SingleChoiceActivity gets this same
     * array, so the position it returns maps back to these entries.
     */
    public static String[] daysDisplayed = {"All", "Non-Empty", "Completed"};

    ImageView ivIncludeToday;
    ImageView ivIncludeSupplements, ivZoomToFit;
    RelativeLayout rlIncludeToday, rlIncludeSupplements;
    RelativeLayout rlDateRange, rlDaysDisplayed, rlZoomToFit, rlUnitBox;
    Spinner unitBox;
    TextView tvDateRange, tvDaysDisplayed;

    /**
     * Filled only in biometric mode by onCreateView and null in the other modes, which is why
     * showData checks it before indexing.
     */
    List<Metric> metrics;
    /**
     * Holds the units of the currently chosen metric and is rebuilt on every biometric showData.
     */
    ArrayAdapter<Unit> adapter;
    Button btnMetric;

    /**
     * Name-sorted copy of the nutrients, built only in nutrient mode and only when at least one
     * nutrient exists; the stored nutrient index is a position in this sorted order.
     */
    List<NutrientInfo> nutrientList = null;

    /**
     * Default until onCreate reads the real mode from the host; showData, onCreateView and some
     * onClick branches read it again.
     */
    int fromWhere = Crondroid.TRENDS_MACROS_SETTING; //(which fragment call this page?)

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fromWhere = getHomeActivity().getFromWhere();

    }

    @Override
    public void onResume() {
        super.onResume();
        getHomeActivity().showSaveCancelButtons();
        // Repaints on every resume, so values that a chooser wrote through onActivityResult appear
        // once the fragment is back on screen.
        showData();
    }

    void showData() {
        // Re-reads the mode so the branch below fills the rows from its own group of stored
        // values.
        fromWhere = getHomeActivity().getFromWhere();
        // The supplements box always shows the macros value, whatever the mode.
        showIncludeSupplements();

        if (fromWhere == Crondroid.TRENDS_MACROS_SETTING) { // if from CC Fragment
            tvDateRange.setText(dateRange[getHomeActivity().getCcSelectedDateRange()]);
            tvDaysDisplayed.setText(daysDisplayed[getHomeActivity().getCcSelectedDaysDisplayed()]);
            // Macros mode has no metric or unit choice: INVISIBLE keeps their layout space, while
            // GONE removes the zoom row entirely.
            btnMetric.setVisibility(View.INVISIBLE);
            rlUnitBox.setVisibility(View.INVISIBLE);
            rlZoomToFit.setVisibility(View.GONE);
            showIncludeToday(getHomeActivity().getCcIncludeToday());

        } else if (fromWhere == Crondroid.TRENDS_BIOMETRIC_SETTING) { // if from BI Fragment
            tvDateRange.setText(dateRange[getHomeActivity().getBiSelectedDateRange()]);
            tvDaysDisplayed.setText(daysDisplayed[getHomeActivity().getBiSelectedDaysDisplayed()]);
            rlUnitBox.setVisibility(View.VISIBLE);
            unitBox.setVisibility(View.VISIBLE);
            rlZoomToFit.setVisibility(View.VISIBLE);
            showZoomToFit(getHomeActivity().getBiZoomToFit());

            // With a null or empty metric list the button text and spinner stay as the layout left
            // them.
            if (metrics != null && !metrics.isEmpty()) {
                // A stored index that no longer fits the metric list falls back to the first one.
                if (getHomeActivity().getBiMetricIndex() >= metrics.size())
                    getHomeActivity().setBiMetricIndex(0);
                Metric metric_item = metrics.get(getHomeActivity().getBiMetricIndex());
                btnMetric.setText(metric_item.getName());

                // The spinner lists only the chosen metric's units, so the stored unit index is a
                // position in that metric's unit list; for example, index 1 selects its second
                // unit.
                adapter = new ArrayAdapter<>(getHomeActivity(),
                        android.R.layout.simple_spinner_item, metric_item.getUnits());
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                unitBox.setAdapter(adapter);
                unitBox.setSelection(getHomeActivity().getBiUnitIndex());
            }

            showIncludeToday(getHomeActivity().getBiIncludeToday());

        } else if (fromWhere == Crondroid.TRENDS_NUTRIENT_SETTING) { // if from Nutrients Fragment
            tvDateRange.setText(dateRange[getHomeActivity().getNuSelectedDateRange()]);
            tvDaysDisplayed.setText(daysDisplayed[getHomeActivity().getNuSelectedDaysDisplayed()]);
            btnMetric.setVisibility(View.VISIBLE);
            rlUnitBox.setVisibility(View.INVISIBLE);
            rlZoomToFit.setVisibility(View.VISIBLE);
            showZoomToFit(getHomeActivity().getNuZoomToFit());

            // An index past the list end, for example 12 with 10 nutrients, or a null list leaves
            // the button's previous text instead of failing.
            int nIndex = getHomeActivity().getNuNutrientIndex();
            if (nutrientList != null && nutrientList.size() > nIndex) {
                btnMetric.setText(nutrientList.get(nIndex).getName());
            }

            showIncludeToday(getHomeActivity().getNuIncludeToday());
        }
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			                 Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_trends_setting, container, false);

        // The mode must be known before the lists load, since only the list for that mode is
        // built.
        fromWhere = getHomeActivity().getFromWhere();

        if (fromWhere == Crondroid.TRENDS_BIOMETRIC_SETTING) { // if from BI Fragment
            this.metrics = Metric.getMetrics();

        } else if (fromWhere == Crondroid.TRENDS_NUTRIENT_SETTING) { // if from Nutrients Fragment
            Collection<NutrientInfo> nutrients = NutrientInfo.getNutrients();
            if (nutrients != null && nutrients.size() > 0) {
                    this.nutrientList = new ArrayList<>(nutrients);

                    // Sorting by name fixes the one order that the nutrient chooser and showData
                    // both index into.
                    Collections.sort(nutrientList, new Comparator<NutrientInfo>() {
                        @Override
                        public int compare(NutrientInfo nutrientInfo, NutrientInfo t1) {
                            return nutrientInfo.getName().compareTo(t1.getName());
                        }
                    });
            }
        }

		setupViews(view);

		return view;
	}

	void setupViews(View view) {
        rlIncludeToday = view.findViewById(R.id.rl_include_today);
        rlIncludeSupplements = view.findViewById(R.id.rl_include_supplements);
        rlDateRange = view.findViewById(R.id.rl_date_range);
        rlDaysDisplayed = view.findViewById(R.id.rl_days_displayed);
        rlZoomToFit = view.findViewById(R.id.rl_zoom_to_fit);
        btnMetric = view.findViewById(R.id.btn_metric);
        unitBox = view.findViewById(R.id.sb_unit);
        rlUnitBox = view.findViewById(R.id.rl_metric_unit);

        // The unit spinner is not a click target; its selection is handled by the listener below.
        rlIncludeToday.setOnClickListener(this);
        rlIncludeSupplements.setOnClickListener(this);
        rlZoomToFit.setOnClickListener(this);
        rlDateRange.setOnClickListener(this);
        rlDaysDisplayed.setOnClickListener(this);
        btnMetric.setOnClickListener(this);

        ivIncludeToday = view.findViewById(R.id.iv_include_today);
        ivIncludeSupplements = view.findViewById(R.id.iv_include_supplements);
        ivZoomToFit = view.findViewById(R.id.iv_zoom_to_fit);

        tvDateRange = view.findViewById(R.id.tv_date_range);
        tvDaysDisplayed = view.findViewById(R.id.tv_days_displayed);

        //set listener for spinner
        unitBox.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Every selection is stored as the biometric unit index; the spinner is only
                // visible in biometric mode.
                getHomeActivity().setBiUnitIndex(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
	}

    @Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
	    super.onViewCreated(view, savedInstanceState);

    }

    /**
     * Overriding onClick method
     */
    @Override
    public void onClick(View view) {
        // Each toggle flips the value for the active mode in the host, then redraws the icon from
        // the value just stored.
        if (view.getId() == R.id.rl_include_today) {

            fromWhere = getHomeActivity().getFromWhere();
            if (fromWhere == Crondroid.TRENDS_MACROS_SETTING) { // from CC
                boolean today = getHomeActivity().getCcIncludeToday();
                getHomeActivity().setCcIncludeToday(!today);
                showIncludeToday(getHomeActivity().getCcIncludeToday());

            } else if (fromWhere == Crondroid.TRENDS_BIOMETRIC_SETTING) { // from BI
                boolean today = getHomeActivity().getBiIncludeToday();
                getHomeActivity().setBiIncludeToday(!today);

                showIncludeToday(getHomeActivity().getBiIncludeToday());

            } else if (fromWhere == Crondroid.TRENDS_NUTRIENT_SETTING) { // from Nutrients
                boolean today = getHomeActivity().getNuIncludeToday();
                getHomeActivity().setNuIncludeToday(!today);
                showIncludeToday(getHomeActivity().getNuIncludeToday());
            }

        }else if (view.getId() == R.id.rl_zoom_to_fit) {

            fromWhere = getHomeActivity().getFromWhere();
            // There is no macros branch because the zoom row is GONE in that mode.
            if (fromWhere == Crondroid.TRENDS_BIOMETRIC_SETTING) { // from BI
                boolean zoom = getHomeActivity().getBiZoomToFit();
                getHomeActivity().setBiZoomToFit(!zoom);
                // Draws from the flipped local value, which equals what was just stored.
                showZoomToFit(!zoom);

            } else if (fromWhere == Crondroid.TRENDS_NUTRIENT_SETTING) { // from Nutrients
                boolean zoom = getHomeActivity().getNuZoomToFit();
                getHomeActivity().setNuZoomToFit(!zoom);
                showZoomToFit(!zoom);
            }

        }else if (view.getId() == R.id.rl_include_supplements) {
            // Supplements live only in the macros group, so this row toggles that value in every
            // mode.
            boolean supplements = getHomeActivity().getCcIncludeSupplements();
            getHomeActivity().setCcIncludeSupplements(!supplements);
            showIncludeSupplements();

        } else if (view.getId() == R.id.rl_date_range) {
            choiceDateRange();

        } else if (view.getId() == R.id.rl_days_displayed) {
            choiceDays();

        } else if (view.getId() == R.id.btn_metric) {
            // Uses fromWhere as last set by showData or onCreate rather than reading it again; in
            // macros mode the button is invisible and nothing happens.
            if (fromWhere == Crondroid.TRENDS_BIOMETRIC_SETTING) {
                choiceMetric();
            } else if (fromWhere == Crondroid.TRENDS_NUTRIENT_SETTING) {
                choiceNutrient();
            }
        }
    }

    /**
     * Shows the checked or unchecked icon for the given flag.
     */
    void showZoomToFit(boolean zoom) {
        if (zoom)
            ivZoomToFit.setImageResource(R.drawable.ic_checked);
        else
            ivZoomToFit.setImageResource(R.drawable.ic_unchecked);
    }

    void showIncludeToday(boolean today) {
        if (today)
            ivIncludeToday.setImageResource(R.drawable.ic_checked);
        else
            ivIncludeToday.setImageResource(R.drawable.ic_unchecked);
    }

    /**
     * Reads the stored macros value itself instead of taking it as a parameter, so callers only
     * need to have updated the host.
     */
    void showIncludeSupplements() {
	    boolean supplements = getHomeActivity().getCcIncludeSupplements();
	    if (supplements) {
	        ivIncludeSupplements.setImageResource(R.drawable.ic_checked);
	    } else {
            ivIncludeSupplements.setImageResource(R.drawable.ic_unchecked);
        }
    }

    /**
     * Function to goToChoice date range from list
     */
    void choiceDateRange() {

        //goto choice date range view Activity
        Intent intent = new Intent(getHomeActivity(), DateRangeChoiceActivity.class);
        // The chooser receives the labels, the mode, the current index and the current custom
        // start and end dates of the active group.
        intent.putExtra("list", TrendsSettingFragment.dateRange);
        intent.putExtra("fromWhere", fromWhere);

        if (fromWhere == Crondroid.TRENDS_MACROS_SETTING) {
            intent.putExtra("selected", getHomeActivity().getCcSelectedDateRange());
            intent.putExtra("start",    getHomeActivity().getCcStartDate());
            intent.putExtra("end",      getHomeActivity().getCcEndDate());

        } else if (fromWhere == Crondroid.TRENDS_BIOMETRIC_SETTING) {
            intent.putExtra("selected", getHomeActivity().getBiSelectedDateRange());
            intent.putExtra("start",    getHomeActivity().getBiStartDate());
            intent.putExtra("end",      getHomeActivity().getBiEndDate());

        } else if (fromWhere == Crondroid.TRENDS_NUTRIENT_SETTING) {
            intent.putExtra("selected", getHomeActivity().getNuSelectedDateRange());
            intent.putExtra("start",    getHomeActivity().getNuStartDate());
            intent.putExtra("end",      getHomeActivity().getNuEndDate());
        }

        // The chosen range comes back in onActivityResult under PICK_DATE_RANGE.
        startActivityForResult(intent, Crondroid.PICK_DATE_RANGE);
    }

    /**
     * Function to goToChoice Days Displayed
     */
    void choiceDays() {
        //goto single choice Activity
        Intent intent = new Intent(getHomeActivity(), SingleChoiceActivity.class);
        intent.putExtra("title", "Days Displayed");
        // The current index below is taken from the active group, so the chooser opens with that
        // entry marked.
        intent.putExtra("list", TrendsSettingFragment.daysDisplayed);

        if (fromWhere == Crondroid.TRENDS_MACROS_SETTING)
            intent.putExtra("selected", getHomeActivity().getCcSelectedDaysDisplayed());
        else if (fromWhere == Crondroid.TRENDS_BIOMETRIC_SETTING)
            intent.putExtra("selected", getHomeActivity().getBiSelectedDaysDisplayed());
        else if (fromWhere == Crondroid.TRENDS_NUTRIENT_SETTING)
            intent.putExtra("selected", getHomeActivity().getNuSelectedDaysDisplayed());

        startActivityForResult(intent, Crondroid.PICK_DAYS_DISPLAYED);
        // Applies a left slide to the chooser's entry; the same call follows the other
        // single-choice launches.
        getHomeActivity().overridePendingTransition(R.anim.move_in_left, R.anim.move_out_left);
    }

    /**
     * function to goToChoice metric
     */
    void choiceMetric() {
        //goto single choice Activity
        Intent intent = new Intent(getHomeActivity(), SingleChoiceActivity.class);
        intent.putExtra("title", "Metrics");
        // A fresh metrics array is built here, and the returned position is stored as the metric
        // index that showData applies to the list loaded in onCreateView, so both calls must list
        // metrics in the same order.
        intent.putExtra("list", Metric.getMetrics().toArray());
        intent.putExtra("selected", getHomeActivity().getBiMetricIndex());
        // Passed under the "convertor" extra for the chooser to use on each list entry.
        intent.putExtra("convertor", new TrendsFragment.MetricRepresentator());
        startActivityForResult(intent, Crondroid.PICK_METRIC);
        getHomeActivity().overridePendingTransition(R.anim.move_in_left, R.anim.move_out_left);
    }

    /**
     * function to goToChoice nutrient
     */
    void choiceNutrient() {
        // Nothing to choose when the fragment is not in nutrient mode or no nutrients were loaded.
        if (nutrientList == null)    return;

        //goto single choice Activity
        Intent intent = new Intent(getHomeActivity(), SingleChoiceActivity.class);
        intent.putExtra("title", "Nutrients");
        // Passes the sorted list, so the returned position indexes the same order that showData
        // reads.
        intent.putExtra("list", nutrientList.toArray());
        intent.putExtra("selected", getHomeActivity().getNuNutrientIndex());
        intent.putExtra("convertor", new TrendsFragment.NutrientInfoRepresentator());
        startActivityForResult(intent, Crondroid.PICK_NUTRIENT);
        getHomeActivity().overridePendingTransition(R.anim.move_in_left, R.anim.move_out_left);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancel or any other non-OK result leaves every setting unchanged, and data is not read.
        if (resultCode != Activity.RESULT_OK) return;
        if (requestCode == Crondroid.PICK_METRIC ) {
            Bundle bundle = data.getExtras();
            int selected = bundle.getInt("selected");
            // A different metric resets the unit index to 0, because the old index pointed into
            // the previous metric's units. For example, switching from metric 2 to 3 with unit 4
            // stored gives unit 0, while choosing the same metric again keeps unit 4.
            if (selected != getHomeActivity().getBiMetricIndex()) {
                getHomeActivity().setBiMetricIndex(selected);
                getHomeActivity().setBiUnitIndex(0);
            }

        } else if (requestCode == Crondroid.PICK_NUTRIENT) {
            Bundle bundle = data.getExtras();
            int selected = bundle.getInt("selected");
            if (selected != getHomeActivity().getNuNutrientIndex()) {
                getHomeActivity().setNuNutrientIndex(selected);
            }

        } else if (requestCode == Crondroid.PICK_DAYS_DISPLAYED) {
            Bundle bundle = data.getExtras();
            // Bundle.getInt returns 0 when the key is absent, which maps to the first entry,
            // "All".
            int selected = bundle.getInt("selected");
            //set selected index of Days Displayed

            if (fromWhere == Crondroid.TRENDS_MACROS_SETTING)
                getHomeActivity().setCcSelectedDaysDisplayed(selected);
            else if (fromWhere == Crondroid.TRENDS_BIOMETRIC_SETTING)
                getHomeActivity().setBiSelectedDaysDisplayed(selected);
            else if (fromWhere == Crondroid.TRENDS_NUTRIENT_SETTING)
                getHomeActivity().setNuSelectedDaysDisplayed(selected);

        } else if (requestCode == Crondroid.PICK_DATE_RANGE) {
            Bundle extras = data.getExtras();
            int selected = extras.getInt("selected");

            if (fromWhere == Crondroid.TRENDS_MACROS_SETTING) {
                getHomeActivity().setCcSelectedDateRange(selected);

                // Start and end dates are stored only for the custom range; choosing a preset
                // leaves the previous custom dates in the host untouched.
                if (selected == DateRangeChoiceActivity.CUSTOM_DATE_RANGE_INDEX) {
                    Day start = (Day) extras.get("start");
                    Day end   = (Day) extras.get("end");

                    getHomeActivity().setCcStartDate(start);
                    getHomeActivity().setCcEndDate(end);
                }
            } else if (fromWhere == Crondroid.TRENDS_BIOMETRIC_SETTING) {
                getHomeActivity().setBiSelectedDateRange(selected);

                if (selected == DateRangeChoiceActivity.CUSTOM_DATE_RANGE_INDEX) {
                    Day start = (Day) extras.get("start");
                    Day end   = (Day) extras.get("end");

                    getHomeActivity().setBiStartDate(start);
                    getHomeActivity().setBiEndDate(end);
                }
            } else if (fromWhere == Crondroid.TRENDS_NUTRIENT_SETTING) {
                getHomeActivity().setNuSelectedDateRange(selected);

                if (selected == DateRangeChoiceActivity.CUSTOM_DATE_RANGE_INDEX) {
                    Day start = (Day) extras.get("start");
                    Day end   = (Day) extras.get("end");

                    getHomeActivity().setNuStartDate(start);
                    getHomeActivity().setNuEndDate(end);
                }
            }
        }
    }

    @Override
    protected TrendsOptionsActivity getHomeActivity() {
        // The cast means this fragment works only inside TrendsOptionsActivity; any other host
        // makes every getHomeActivity call throw ClassCastException.
        return (TrendsOptionsActivity) super.getHomeActivity();
    }

}
