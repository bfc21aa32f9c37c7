/*
 * Shows and edits the nutrient report settings that the hosting TrendsOptionsActivity holds: two
 * on/off options drawn as check icons, plus a date range and a days-displayed choice shown as
 * text. onCreateView finds the rows and registers the fragment as their click listener, and
 * onResume repaints every row from the activity's current values. Tapping a toggle row flips the
 * activity value and repaints that row at once. Tapping either choice row launches a picker
 * activity for a result, and onActivityResult writes the returned index (and, for a custom range,
 * the start and end days) back to the activity so the next onResume shows it.
 */
package com.fenrovo.android.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenrovo.android.Crondroid;
import com.fenrovo.android.R;
import com.fenrovo.android.activities.DateRangeChoiceActivity;
import com.fenrovo.android.activities.SingleChoiceActivity;
import com.fenrovo.android.activities.TrendsOptionsActivity;
import com.fenrovo.android.model.Day;

public class NutrientReportSettingFragment extends BaseFragment implements View.OnClickListener {

    RelativeLayout rlIncludeToday;
    RelativeLayout rlIncludeSupplements;
    RelativeLayout rlDateRange;
    RelativeLayout rlDaysDisplayed;
    ImageView ivIncludeToday;
    ImageView ivIncludeSupplements;
    TextView tvDateRange;
    TextView tvDaysDisplayed;


    /**
     * Labels indexed by the activity's selected date range. The stored index is shown in onResume
     * and the whole array is sent to the picker, so the order of entries decides which label each
     * index gets; onActivityResult treats the index equal to
     * DateRangeChoiceActivity.CUSTOM_DATE_RANGE_INDEX as the custom range.
     */
    public static String[] dateRange = new String[]{"Last 7 days", "Last 2 weeks", "Last 3 weeks", "Last 4 weeks", "Last 8 weeks", "Last 3 months", "Last 6 months", "Last year", "All Time", "Custom Range"};
    /**
     * Labels for the days-displayed index; for example, a stored index of 1 shows "Non-Empty".
     */
    public static String[] daysDisplayed = new String[]{"All", "Non-Empty", "Completed"};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_nutrient_report_setting, container, false);
        setupViews(view);
        return view;
    }


    @Override
    public void onResume() {
        // This runs on first display and again when a picker returns, which is how values written
        // in onActivityResult reach the screen. A stored index outside these arrays would throw
        // ArrayIndexOutOfBoundsException.
        super.onResume();
        getHomeActivity().showSaveCancelButtons();
        tvDateRange.setText(dateRange[getHomeActivity().getNrSelectedDateRange()]);
        tvDaysDisplayed.setText(daysDisplayed[getHomeActivity().getNrSelectedDaysDisplayed()]);
        showIncludeToday();
        showIncludeSupplements();

    }

    /**
     * Must run before onResume, which reads the text and image fields assigned here.
     */
    void setupViews(View view) {
        rlIncludeToday = (RelativeLayout) view.findViewById(R.id.rl_include_today);
        rlIncludeSupplements = (RelativeLayout) view.findViewById(R.id.rl_include_supplements);
        rlDateRange = (RelativeLayout) view.findViewById(R.id.rl_date_range);
        rlDaysDisplayed = (RelativeLayout) view.findViewById(R.id.rl_days_displayed);

        rlIncludeToday.setOnClickListener(this);
        rlIncludeSupplements.setOnClickListener(this);
        rlDateRange.setOnClickListener(this);
        rlDaysDisplayed.setOnClickListener(this);

        ivIncludeToday = (ImageView) view.findViewById(R.id.iv_include_today);
        ivIncludeSupplements = (ImageView) view.findViewById(R.id.iv_include_supplements);
        tvDateRange = (TextView) view.findViewById(R.id.tv_date_range);
        tvDaysDisplayed = (TextView) view.findViewById(R.id.tv_days_displayed);

    }

    /**
     * Reads the flag from the activity on each call, so the icon reflects the stored value rather
     * than a copy kept in the fragment.
     */
    void showIncludeToday() {
        if (getHomeActivity().getNrIncludeToday())
            ivIncludeToday.setImageResource(R.drawable.ic_checked);
        else
            ivIncludeToday.setImageResource(R.drawable.ic_unchecked);
    }

    void showIncludeSupplements() {
        if (getHomeActivity().getNrIncludeSupplements())
            ivIncludeSupplements.setImageResource(R.drawable.ic_checked);
        else
            ivIncludeSupplements.setImageResource(R.drawable.ic_unchecked);
    }

    /**
     * Rows are told apart by view id. Toggles repaint immediately because no later lifecycle call
     * happens for them, unlike the two picker rows.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rl_include_today) {
            boolean includetoday = getHomeActivity().getNrIncludeToday();
            getHomeActivity().setNrIncludeToday(!includetoday);
            showIncludeToday();
        } else if (v.getId() == R.id.rl_include_supplements) {
            boolean includeSupplements = getHomeActivity().getNrIncludeSupplements();
            getHomeActivity().setNrIncludeSupplements(!includeSupplements);
            showIncludeSupplements();
        } else if (v.getId() == R.id.rl_date_range) {
            choiceDateRange();
        } else if (v.getId() == R.id.rl_days_displayed) {
            choiceDays();
        }
    }

    /**
     * Sends the labels together with the current index, and the answer comes back in
     * onActivityResult under PICK_DAYS_DISPLAYED.
     */
    void choiceDays() {
        Intent intent = new Intent(getHomeActivity(), SingleChoiceActivity.class);
        intent.putExtra("title", "Days Displayed");
        intent.putExtra("list", daysDisplayed);
        intent.putExtra("selected", getHomeActivity().getNrSelectedDaysDisplayed());
        startActivityForResult(intent, Crondroid.PICK_DAYS_DISPLAYED);
        // Called after startActivityForResult so that the slide animation applies to the picker
        // that was just launched.
        getHomeActivity().overridePendingTransition(R.anim.move_in_left, R.anim.move_out_left);

    }

    /**
     * Passes the stored start and end days along with the index and labels. Unlike choiceDays,
     * this method applies no transition override.
     */
    void choiceDateRange() {
        Intent intent = new Intent(getHomeActivity(), DateRangeChoiceActivity.class);
        intent.putExtra("selected", getHomeActivity().getNrSelectedDateRange());
        intent.putExtra("list", dateRange);
        intent.putExtra("fromWhere", 52);
        intent.putExtra("start", getHomeActivity().getNrStartDate());
        intent.putExtra("end", getHomeActivity().getNrEndDate());
        startActivityForResult(intent, Crondroid.PICK_DATE_RANGE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // When a picker is cancelled or fails, every setting stays unchanged.
        if (resultCode != Activity.RESULT_OK)
            return;
        Bundle bundle = data.getExtras();
        if (requestCode == Crondroid.PICK_DAYS_DISPLAYED) {
            int selected = bundle.getInt("selected", 0);
            // The activity is written only when the index actually changed.
            if (selected != getHomeActivity().getNrSelectedDaysDisplayed()) {
                getHomeActivity().setNrSelectedDaysDisplayed(selected);
            }
        } else if (requestCode == Crondroid.PICK_DATE_RANGE) {
            // If the extra is missing, the index defaults to 0, which is the first entry, "Last 7
            // days".
            int selected = bundle.getInt("selected", 0);
            getHomeActivity().setNrSelectedDateRange(selected);
            // Start and end days are stored only for the custom choice, so picking a preset range
            // keeps whatever custom days were set before.
            if (selected == DateRangeChoiceActivity.CUSTOM_DATE_RANGE_INDEX) {
                Day start = (Day) bundle.get("start");
                Day end = (Day) bundle.get("end");
                getHomeActivity().setNrStartDate(start);
                getHomeActivity().setNrEndDate(end);
            }
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Narrows the base accessor so the Nr getters and setters can be reached. A host of any other
     * activity type causes a ClassCastException.
     */
    @Override
    protected TrendsOptionsActivity getHomeActivity() {
        return (TrendsOptionsActivity) super.getHomeActivity();
    }
}
