/*
 * Shows a nutrition summary in one of three modes chosen by the "summary_type" argument: a diary
 * day, one food or a group of servings, or a trends report over a date range. onCreate reads the
 * arguments, setupViews binds the views and sets what each mode shows, and onResume gathers
 * current data (from the host SummaryActivity in diary mode) before calling showData. showData
 * loads amounts, summary and per-nutrient contributors on a worker thread, then on the UI thread
 * stores them in shared fields and rebuilds the calorie text, macro bars, target circles, category
 * lists and balance meters. Target clicks open EditTargetActivity with that nutrient's
 * contributors.
 */
package com.fenrovo.android.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.text.format.DateFormat;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenrovo.android.Crondroid;
import com.fenrovo.android.R;
import com.fenrovo.android.activities.AddRecipeActivityV2;
import com.fenrovo.android.activities.EditTargetActivity;
import com.fenrovo.android.activities.MainActivity;
import com.fenrovo.android.activities.NewFoodActivity;
import com.fenrovo.android.activities.ServingsActivity;
import com.fenrovo.android.activities.SummaryActivity;
import com.fenrovo.android.activities.TrendsOptionsActivity;
import com.fenrovo.android.dialogs.ReportIssueDialog;
import com.fenrovo.android.helpers.UIHelper;
import com.fenrovo.android.model.Day;
import com.fenrovo.android.model.Food;
import com.fenrovo.android.model.FoodContributor;
import com.fenrovo.android.model.Measure;
import com.fenrovo.android.model.NutrientInfo;
import com.fenrovo.android.model.NutrientReport;
import com.fenrovo.android.model.Serving;
import com.fenrovo.android.model.Summary;
import com.fenrovo.android.model.Target;
import com.fenrovo.android.utils.FenrovoQuery;
import com.fenrovo.android.utils.SharePref;
import com.fenrovo.android.utils.Utils;
import com.fenrovo.android.widget.BurnedBreakdownBar;
import com.fenrovo.android.widget.ConsumedBreakdownBar;
import com.fenrovo.android.widget.MacroBarAndPieSummaryLayout;
import com.fenrovo.android.widget.NutrientBalance;
import com.fenrovo.android.widget.NutrientTargetChart;
import com.fenrovo.android.widget.SummaryCategory;
import com.fenrovo.android.widget.SummaryTarget;
import com.google.android.gms.ads.AdView;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class SummaryFragment extends BaseFragment implements View.OnClickListener, SummaryTarget.OnTargetBarClickListener {
    /**
     * Preference key names. Of these, only MACROS_NETCARB_PREF is read through its constant in
     * this class; showSummary and setCircleTargetsVisibility use the literal strings equal to
     * SHOW_CALORIES_PREF, USER_PREF_SHOW_GOAL and CIRCLES_VISIBLE_PREF, so renaming a key means
     * changing both the constant and those literals.
     */
    public static final String USER_PREF_MACRO_INDEX_KEY = "macroIndex";
    public static final String USER_PREF_MACRO_PROTEIN_KEY = "macroProtein";
    public static final String USER_PREF_MACRO_CARBS_KEY = "macroCarbs";
    public static final String USER_PREF_MACRO_LIPIDS_KEY = "macroLipids";
    public static final String MACROS_NETCARB_PREF = "targets.macros.netcarbs";
    public static final String CIRCLES_VISIBLE_PREF = "targets.circles";
    public static final String MACROS_VISIBLE_PREF = "targets.macros";
    public static final String SHOW_CALORIES_PREF = "cb.visible";
    public static final String USER_PREF_ACTIVITY = "calories.activity";
    public static final String USER_PREF_SHOW_GOAL = "calories.goal";
    public static final String USER_PREF_CUSTOM_ACTIVITY = "calories.activity.custom";
    public static final String USER_PREF_WEIGHTGOAL_KEY = "weightGoal";
    public static final int USER_PREF_MACRO_INDEX_DEF = 0;
    public static final String PREF_PREFIX = "CT.";
    /**
     * Eight nutrient ids. updateNutrientTargets refreshes the target display and balance meters
     * only when the edited nutrient is one of these.
     */
    public static final int[] DEFAULTS = new int[]{NutrientInfo.FIBER, NutrientInfo.IRON, NutrientInfo.CALCIUM, NutrientInfo.VITAMIN_A, NutrientInfo.VITAMIN_C, NutrientInfo.VITAMIN_B12, NutrientInfo.FOLATE, NutrientInfo.POTASSIUM};
    /**
     * Each row pairs a display label with a ratio string of three colon-separated integers; the
     * first and last rows carry an empty ratio string.
     */
    public static final String[][] MACRO_CHOICES = new String[][]{{"Default (Fixed Targets)", ""}, {"Even", "1:1:1"}, {"Zone Diet", "3:4:3"}, {"Paleo Diet", "15:20:65"}, {"LFRV / 30bananasaday.com", "1:8:1"}, {"High fat / Ketogenic", "5:1:5"}, {"Custom", ""}};
    /**
     * Values for summary_type. Note that FOOD is 1 and TRENDS is 2, so code compares against these
     * names rather than relying on their order.
     */
    public static final int SUMMARY_DIARY = 0;
    public static final int SUMMARY_TRENDS = 2;
    public static final int SUMMARY_FOOD = 1;

    private TextView tvFoodServing;
    private TextView tvFoodTitle;
    private LinearLayout llDateRange;
    private TextView tvFromDate;
    private TextView tvToDate;
    private RelativeLayout rlCaloriesSummary;
    private TextView tvTotalEnergy;
    private TextView tvCaloriesBurned;
    private TextView tvWeightGoal;
    private TextView tvNutrientTargetsLabel;
    private LinearLayout lrtTargets1;
    private LinearLayout lrtTargets2;
    private LinearLayout lrtHighlightedTargets1;
    private LinearLayout lrtHighlightedTargets2;
    /**
     * Report-issue link; showReportButton makes it visible and nothing in this class hides it
     * again.
     */
    TextView reportIssue;

    private LinearLayout llNutrientTargets;
    private LinearLayout llNutrientBalance;
    private MacroBarAndPieSummaryLayout marcoBarsLayout;
    private ConsumedBreakdownBar consumedBreakdownBar;
    private BurnedBreakdownBar burnedBreakdownBar;

    /**
     * Set only from the "summary_type" argument in onCreate and never changed afterwards; every
     * lifecycle method branches on it.
     */
    private int summary_type = SUMMARY_DIARY;

    /**
     * Servings being summarised: supplied by the host activity in diary mode, or read from
     * arguments or built from one food in food mode. servings[0] must exist for onResume in food
     * mode and for onClickReport.
     */
    private Serving[] servings;
    /**
     * Maps a nutrient id to the foods contributing to it. showData fills it after loading, and
     * gotoEditTarget builds it lazily if a target is clicked before loading has finished.
     */
    private SparseArray<List<FoodContributor>> contributors;
    /**
     * Maps a nutrient id to its total amount. The balance meters, the target display and the
     * category lists all read from this one map.
     */
    private SparseArray<Double> amounts;
    private Summary summary;
    private Food food;
    /**
     * Written on the worker thread in trends mode only; gotoEditTarget later reads its
     * contributors if the field is still empty.
     */
    private NutrientReport nutrientReport = null;
    /**
     * Progress dialog shown only in trends mode while a report loads; it is dismissed on both the
     * success and the error path of showData.
     */
    ProgressDialog dialog = null;
    private RelativeLayout headerSummary;
    TextView tvSettingsButton;

    /**
     * Spacer that is hidden together with balanceMeter4 whenever that last meter is hidden.
     */
    private View meterOffset;
    private NutrientBalance balanceMeter0;
    private NutrientBalance balanceMeter1;
    private NutrientBalance balanceMeter2;
    private NutrientBalance balanceMeter3;
    private NutrientBalance balanceMeter4;

    /**
     * Lets a host inject the summary directly. In diary mode onResume replaces it with the
     * activity's summary, and in trends mode the loaded report replaces it.
     */
    public void setSummary(Summary summary) {
        this.summary = summary;
    }

    /**
     * Both flags come from arguments in onCreate, which runs before onCreateView, so setupViews
     * can already see hideHeader.
     */
    boolean hideHeader = false;
    /**
     * When false, showData keeps whatever amounts were already set (for example by showData(Food,
     * Measure)) and skips redrawing the macro bars.
     */
    boolean updateAmounts = true;

    /**
     * Food mode takes its data from the arguments. summaryFoodMeasureId must be assigned before
     * makeServing runs, because makeServing copies it into the new serving.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            summary_type = args.getInt("summary_type", SUMMARY_DIARY);
            if (summary_type == SUMMARY_FOOD) {
                Parcelable[] parcelServings = args.getParcelableArray("servings");
                food = args.getParcelable("food");
                // Defaults the measure to the food's default measure when the caller does not pass
                // "selected_measure".
                if (food != null)
                    this.summaryFoodMeasureId = args.getInt("selected_measure", food.getDefaultMeasureId());
                groupName = args.getString("groupName");
                barcode = args.getString("barcode");

                summary = args.getParcelable("summary");
                // The array is copied element by element because getParcelableArray returns
                // Parcelable[], which cannot be cast to Serving[] as a whole.
                if (parcelServings != null) {
                    servings = new Serving[parcelServings.length];
                    for (int i = 0; i < parcelServings.length; i++) {
                        servings[i] = (Serving) parcelServings[i];
                    }
                } else {
                    // With no servings argument, one serving of amount 1 in the chosen measure
                    // stands in for the food itself.
                    servings = new Serving[1];
                    servings[0] = makeServing(food);
                }
            }
        }
        if (args != null) {
            hideHeader = args.getBoolean("hideHeader", false);
            updateAmounts = args.getBoolean("updateAmounts", true);
        }
    }

    /**
     * Refreshes the data and buttons each time the fragment returns to the foreground, then always
     * calls showData, which starts a new background load.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (summary_type == SUMMARY_DIARY) {
            // Diary mode requires the host to be a SummaryActivity; any other host fails this
            // cast.
            SummaryActivity activity = (SummaryActivity) getHomeActivity();
            summary = activity.getSummary();
            servings = activity.getServings();
            targetPercent = activity.getTargetPercent();
            showSettingButton();
        } else if (summary_type == SUMMARY_FOOD) {
            if (food != null) {
                Serving serving = servings[0];
                // Re-applies the chosen measure in case the serving was built or restored with a
                // different measure id.
                serving.setMeasureId(summaryFoodMeasureId);
                Measure measure = serving.getMeasure();
                double serving_amount = serving.getAmount();

                NumberFormat numberFormat = NumberFormat.getInstance();
                numberFormat.setMaximumFractionDigits(2);

                // Header text reads as amount plus measure, for example "1 cup", using the
                // measure's own formatting.
                tvFoodServing.setText(measure.toString(serving_amount));
                tvFoodTitle.setText(food.getName(serving.getTranslationId()));
                // Comments are shown only when the food has a non-empty comment; both null and ""
                // hide the view.
                if ((food.getComments() == null) || food.getComments().isEmpty()) {
                    comments.setVisibility(View.GONE);
                } else {
                    comments.setVisibility(View.VISIBLE);
                    comments.setText(food.getComments());
                }

                // Button layout depends on the host. In ServingsActivity the header appears only
                // for custom foods, with Edit shown. In SummaryActivity custom foods get Edit and
                // others get Report. Any other host gets Report for non-custom foods only.
                if (getHomeActivity() instanceof ServingsActivity) {
                    if (food.isCustom()) {
                        headerSummary.setVisibility(View.VISIBLE);
                        showEdit();
                    } else headerSummary.setVisibility(View.GONE);
                } else if (getHomeActivity() instanceof SummaryActivity) {
                    hideButtons();

                    if (!food.isCustom()) {
                        showReportButton();
                    } else
                        showEditButton();
                } else {
                    hideButtons();

                    if (!food.isCustom()) {
                        showReportButton();
                    }
                }
            } else {
                // Without a food there is nothing to edit or report, so both buttons are hidden.
                hideButtons();
            }
        }
        // Runs last so that the servings, summary and measure set above are what the background
        // load uses.
        showData();
    }

    /**
     * Does nothing outside food mode. Recipes open the recipe editor, which also receives the
     * current day when the host is ServingsActivity; other foods open the custom food editor. Both
     * are started from the activity, so their results go to the activity and not to this
     * fragment's onActivityResult.
     */
    public void gotoEditFood() {
        if (summary_type == SUMMARY_FOOD) {
            Activity activity = this.getHomeActivity();
            if (food.isRecipe()) {
                Intent intent = new Intent(activity, AddRecipeActivityV2.class);
                intent.putExtra("food", food);
                if (activity instanceof ServingsActivity) {
                    intent.putExtra("day", ((ServingsActivity) activity).getCurrentDay());
                }
                activity.startActivityForResult(intent, Crondroid.EDIT_RECIPE);
            } else {
                Intent intent = new Intent(activity, NewFoodActivity.class);
                intent.putExtra("food", food);
                activity.startActivityForResult(intent, Crondroid.EDIT_CUSTOM_FOOD);
            }
        }
    }

    /**
     * Same visibility pair as showEditButton: the settings view stays INVISIBLE, not GONE, so it
     * keeps its space in the header.
     */
    private void showEdit() {
        tvSettingsButton.setVisibility(View.INVISIBLE);
        editButton.setVisibility(View.VISIBLE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_summary, container, false);
        setupViews(view);
        return view;
    }

    /**
     * Measure used for the food-mode serving; read in onCreate and re-applied to servings[0] in
     * onResume.
     */
    private int summaryFoodMeasureId;

    private TextView comments;
    TextView editButton;

    /**
     * Binds all views, wires the click listeners and sets which sections each mode shows. It must
     * run before onResume/showData, which write into these fields without null checks.
     */
    void setupViews(View view) {
        Utils.initAd((AdView) view.findViewById(R.id.ad_calorie_summary));
        headerSummary = (RelativeLayout) view.findViewById(R.id.headerSummary);
        // hideHeader can only hide the header here; onResume in food mode may set it visible again
        // for custom foods in ServingsActivity.
        if (hideHeader == true) {
            headerSummary.setVisibility(View.GONE);
        }
        tvSettingsButton = (TextView) view.findViewById(R.id.tv_settings_button);
        editButton = (TextView) view.findViewById(R.id.tv_edit_button);
        reportIssue = (TextView) view.findViewById(R.id.tv_report_issue);
        comments = (TextView) view.findViewById(R.id.comments);
        tvFoodTitle = (TextView) view.findViewById(R.id.tv_food_title);
        tvFoodServing = (TextView) view.findViewById(R.id.tv_food_serving);
        llDateRange = (LinearLayout) view.findViewById(R.id.ll_date_range);
        tvFromDate = (TextView) view.findViewById(R.id.tv_from_date);
        tvToDate = (TextView) view.findViewById(R.id.tv_to_date);
        rlCaloriesSummary = (RelativeLayout) view.findViewById(R.id.rlCaloriesSummary);
        tvTotalEnergy = (TextView) view.findViewById(R.id.tvTotalEnergy);
        tvCaloriesBurned = (TextView) view.findViewById(R.id.tvCaloriesBurned);
        tvWeightGoal = (TextView) view.findViewById(R.id.tvWeightGoal);
        lrtTargets1 = (LinearLayout) view.findViewById(R.id.lrtTargets1);
        lrtTargets2 = (LinearLayout) view.findViewById(R.id.lrtTargets2);
        marcoBarsLayout = (MacroBarAndPieSummaryLayout) view.findViewById(R.id.summaryFragmentMacroBars);
        marcoBarsLayout.setBackgroundColors();
        consumedBreakdownBar = (ConsumedBreakdownBar) view.findViewById(R.id.consumed_breakdown_bar);
        burnedBreakdownBar = (BurnedBreakdownBar) view.findViewById(R.id.burned_breakdown_bar);
        ivNrSettings = (ImageView) view.findViewById(R.id.iv_nr_setting);
        ivNrSettings.setOnClickListener(this);

        llNutrientTargets = (LinearLayout) view.findViewById(R.id.lrtNutrientTargets);
        tvNutrientTargetsLabel = (TextView) view.findViewById(R.id.tvNutrientTargetsLabel);
        lrtHighlightedTargets1 = (LinearLayout) view.findViewById(R.id.lrtHighlightedTargets1);
        lrtHighlightedTargets2 = (LinearLayout) view.findViewById(R.id.lrtHighlightedTargets2);
        llNutrientBalance = (LinearLayout) view.findViewById(R.id.ll_nutrient_balance);
        balanceMeter0 = (NutrientBalance) view.findViewById(R.id.nutrientMeter0);
        balanceMeter1 = (NutrientBalance) view.findViewById(R.id.nutrientMeter1);
        balanceMeter2 = (NutrientBalance) view.findViewById(R.id.nutrientMeter2);
        balanceMeter3 = (NutrientBalance) view.findViewById(R.id.nutrientMeter3);
        balanceMeter4 = (NutrientBalance) view.findViewById(R.id.nutrientMeter4);
        meterOffset = view.findViewById(R.id.lastmeteroffset);

        // When nutrient information is hidden, the category list, highlighted targets and balance
        // meters are all removed up front; setCircleTargetsVisibility keeps the highlighted rows
        // hidden later.
        if (FenrovoQuery.isNutrientInformationHidden()) {
            llNutrientTargets.setVisibility(View.GONE);
            lrtHighlightedTargets1.setVisibility(View.GONE);
            lrtHighlightedTargets2.setVisibility(View.GONE);
            llNutrientBalance.setVisibility(View.GONE);
        }

        // Energy, protein, carbs and fat targets, plus the three header buttons, all route to
        // onClick(View), which switches on the view id.
        view.findViewById(R.id.vwEnergyTarget).setOnClickListener(this);
        view.findViewById(R.id.vwProteinTarget).setOnClickListener(this);
        view.findViewById(R.id.vwCarbsTarget).setOnClickListener(this);
        view.findViewById(R.id.vwFatTarget).setOnClickListener(this);
        view.findViewById(R.id.tv_report_issue).setOnClickListener(this);
        view.findViewById(R.id.tv_edit_button).setOnClickListener(this);
        view.findViewById(R.id.tv_settings_button).setOnClickListener(this);

        // In food mode the title is replaced only when more than one serving was passed: groupName
        // if given, otherwise "Selected Items". A single serving keeps the title set later in
        // onResume.
        if (summary_type == SUMMARY_DIARY) {
            tvFoodTitle.setText(R.string.title_diary_summary);
            rlCaloriesSummary.setVisibility(View.VISIBLE);
            tvWeightGoal.setVisibility(View.VISIBLE);
            tvFoodServing.setVisibility(View.GONE);
            llDateRange.setVisibility(View.GONE);
        } else if (summary_type == SUMMARY_FOOD) {
            rlCaloriesSummary.setVisibility(View.GONE);
            tvWeightGoal.setVisibility(View.GONE);
            tvFoodServing.setVisibility(View.VISIBLE);
            llDateRange.setVisibility(View.GONE);
            if (servings != null) {
                if (servings.length > 1) {
                    if (groupName == null)
                        tvFoodTitle.setText("Selected Items");
                    else tvFoodTitle.setText(groupName);
                }
            }
        } else if (summary_type == SUMMARY_TRENDS) {
            tvFoodTitle.setText(R.string.title_trends_summary);
            rlCaloriesSummary.setVisibility(View.VISIBLE);
            tvWeightGoal.setVisibility(View.VISIBLE);
            tvFoodServing.setVisibility(View.GONE);
            llDateRange.setVisibility(View.VISIBLE);
            headerSummary.setVisibility(View.GONE);
        }
        // Without the "gold" preference, the meters are set up only when the other user flag is
        // true; otherwise the whole balance section is hidden and the method returns early.
        if (!FenrovoQuery.getBooleanPref("gold", false)) {
            if (FenrovoQuery.isMercolaUser()) setBalanceMeters();
            else
                llNutrientBalance.setVisibility(View.GONE);

            return;
        }

        setBalanceMeters();
    }

    /**
     * Applies each meter's on/off preference (all default to shown) and draws every meter with a
     * zero value and an "n/a" or "0" label until setNutrientBalance supplies real ratios.
     */
    private void setBalanceMeters() {
        if (!FenrovoQuery.getBooleanPref("balance.omega", true))
            balanceMeter0.setVisibility(View.GONE);
        if (!FenrovoQuery.getBooleanPref("balance.zinccopper", true))
            balanceMeter1.setVisibility(View.GONE);
        if (!FenrovoQuery.getBooleanPref("balance.potassiumsodium", true))
            balanceMeter2.setVisibility(View.GONE);
        if (!FenrovoQuery.getBooleanPref("balance.calciummagnesium", true))
            balanceMeter3.setVisibility(View.GONE);
        // The PRAL meter and the trailing spacer are hidden together, so no gap is left after the
        // last visible meter.
        if (!FenrovoQuery.getBooleanPref("balance.pral", true)) {
            balanceMeter4.setVisibility(View.GONE);
            meterOffset.setVisibility(View.GONE);
        }

        // Each meter gets fixed numeric arguments together with its label; setNutrientBalance
        // repeats the same arguments with the computed value, so both places must change together.
        balanceMeter0.setData(0, 25, 1, 0, "n/a", "OMEGA-6 : OMEGA-3");
        balanceMeter1.setData(0, 20, 10, 0, "n/a", "ZINC : COPPER");
        balanceMeter2.setData(0, 6, 2, 0, "n/a", "POTASSIUM : SODIUM");
        balanceMeter3.setData(0, 6, 1.25, 0, "n/a", "CALCIUM : MAGNESIUM");

        // The PRAL meter is drawn only when the other user flag is false; when it is true, meter
        // and spacer are hidden regardless of the "balance.pral" preference.
        if (!FenrovoQuery.isMercolaUser())
            balanceMeter4.setData(-30, 30, -25, 0, "0", "PRAL ALKALINITY");
        else {
            balanceMeter4.setVisibility(View.GONE);
            meterOffset.setVisibility(View.GONE);
        }
    }

    private String groupName;
    private String barcode;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Only the trends mode has report options, and the host must then be a MainActivity. Starting
     * from the fragment makes the result arrive in this fragment's onActivityResult.
     */
    public void gotoOptions() {
        if (this.summary_type != SUMMARY_TRENDS)
            return;

        MainActivity activity = (MainActivity) getHomeActivity();
        Intent intent = new Intent(activity, TrendsOptionsActivity.class);
        intent.putExtra("FromWhere", Crondroid.NUTRIENT_REPORT_SETTING);
        startActivityForResult(intent, Crondroid.NUTRIENT_REPORT_SETTING);
    }

    private void gotoEditTarget(int nutrientId) {
        NutrientInfo info = NutrientInfo.get(nutrientId);
        // Unknown ids produce a toast naming the id and open nothing.
        if (info == null) {
            UIHelper.showToast(getHomeActivity(), "Invalid Nutrient - Id: " + String.valueOf(nutrientId));
            return;
        }

        Intent intent = new Intent(getHomeActivity(), EditTargetActivity.class);
        intent.putExtra("name", info.getName());
        intent.putExtra("unit", info.getUnit());
        intent.putExtra("target", Target.getTarget(nutrientId));

        // Fills contributors lazily when showData has not finished yet: from the loaded report in
        // trends mode, or computed from the servings otherwise. If neither source is available,
        // the field stays null.
        if (this.contributors == null) {
            if (this.summary_type == SUMMARY_TRENDS) {
                if (this.nutrientReport != null)
                    this.contributors = nutrientReport.getContributors();
            } else {
                if (this.servings != null)
                    this.contributors = FoodContributor.getFoodContributors(this.servings);
            }
        }

        List<FoodContributor> contributors = null;
        if (this.contributors != null)
            contributors = this.contributors.get(nutrientId);
        // Always passes an array, empty when no contributors are known, so the receiving screen
        // never gets a null extra.
        intent.putExtra("contributors", contributors != null ? contributors.toArray(new FoodContributor[contributors.size()]) : new FoodContributor[0]);
        startActivityForResult(intent, EditTargetActivity.EDIT_TARGET);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_nr_setting:
                gotoOptions();
                break;

            case R.id.vwProteinTarget: {
                gotoEditTarget(NutrientInfo.PROTEIN);
                break;
            }

            case R.id.vwEnergyTarget: {
                gotoEditTarget(NutrientInfo.CALORIES);
                break;
            }

            case R.id.vwCarbsTarget: {
                // The carbs bar edits net carbs unless MACROS_NETCARB_PREF is turned off; the
                // preference defaults to true.
                int id = FenrovoQuery.getBooleanPref(MACROS_NETCARB_PREF, true) ? NutrientInfo.NET_CARBS : NutrientInfo.CARBOHYDRATES;
                gotoEditTarget(id);
                break;
            }

            case R.id.vwFatTarget:
                gotoEditTarget(NutrientInfo.LIPIDS);
                break;
            case R.id.tv_report_issue:
                onClickReport();
                break;
            case R.id.tv_edit_button:
                onClickEdit();
                break;
            case R.id.tv_settings_button:
                onClickSettings();
                break;
        }
    }

    /**
     * Moves back diff calendar days from the given day, so diff 6 from the 10th gives the 4th. A
     * negative diff moves forward.
     */
    Day getDayByDiff(Day today, int diff) {
        Calendar c = Calendar.getInstance();
        c.setTime(today.toDate());
        c.add(Calendar.DATE, -diff);
        return new Day(c.getTime());
    }

    /**
     * Maps a date-range option to inclusive start and end days. Options 0–7 cover 7, 14, 21, 28,
     * 56, 90, 180 and 365 days. With isToday the window ends today; otherwise it ends yesterday
     * and starts one day earlier, keeping the same length. For example, option 0 gives
     * today-6..today or today-7..today-1. Any other option returns an empty map.
     */
    HashMap<String, Day> decideDateRange(int option, boolean isToday) {
        HashMap<String, Day> dayHashMap = new HashMap<>();
        Day startDay = null;
        Day endDay = null;
        if (option == 0) {
            if (isToday) {
                endDay = Day.today();
                startDay = getDayByDiff(Day.today(), 6);
            } else {
                endDay = getDayByDiff(Day.today(), 1);
                startDay = getDayByDiff(Day.today(), 7);
            }
        } else if (option == 1) {
            if (isToday) {
                endDay = Day.today();
                startDay = getDayByDiff(Day.today(), 13);
            } else {
                endDay = getDayByDiff(Day.today(), 1);
                startDay = getDayByDiff(Day.today(), 14);
            }
        } else if (option == 2) {
            if (isToday) {
                endDay = Day.today();
                startDay = getDayByDiff(Day.today(), 20);
            } else {
                endDay = getDayByDiff(Day.today(), 1);
                startDay = getDayByDiff(Day.today(), 21);
            }
        } else if (option == 3) {
            if (isToday) {
                endDay = Day.today();
                startDay = getDayByDiff(Day.today(), 27);
            } else {
                endDay = getDayByDiff(Day.today(), 1);
                startDay = getDayByDiff(Day.today(), 28);
            }
        } else if (option == 4) {
            if (isToday) {
                endDay = Day.today();
                startDay = getDayByDiff(Day.today(), 55);
            } else {
                endDay = getDayByDiff(Day.today(), 1);
                startDay = getDayByDiff(Day.today(), 56);
            }
        } else if (option == 5) {
            if (isToday) {
                endDay = Day.today();
                startDay = getDayByDiff(Day.today(), 89);
            } else {
                endDay = getDayByDiff(Day.today(), 1);
                startDay = getDayByDiff(Day.today(), 90);
            }
        } else if (option == 6) {
            if (isToday) {
                endDay = Day.today();
                startDay = getDayByDiff(Day.today(), 179);
            } else {
                endDay = getDayByDiff(Day.today(), 1);
                startDay = getDayByDiff(Day.today(), 180);
            }
        } else if (option == 7) {
            if (isToday) {
                endDay = Day.today();
                startDay = getDayByDiff(Day.today(), 364);
            } else {
                endDay = getDayByDiff(Day.today(), 1);
                startDay = getDayByDiff(Day.today(), 365);
            }
        } else if (option == 8) {
            // Option 8 spans all history, starting from a fixed earliest day.
            if (isToday) {
                endDay = Day.today();
                startDay = new Day("1900-01-01");
            } else {
                endDay = getDayByDiff(Day.today(), 1);
                startDay = new Day("1900-01-01");
            }
        }
        // Keys are added only when set, so callers detect an unknown option by checking that the
        // map does not hold both entries.
        if (endDay != null)
            dayHashMap.put("end", endDay);
        if (startDay != null)
            dayHashMap.put("start", startDay);
        return dayHashMap;
    }

    /**
     * Relies on startDay and endDay having been set by showData just before. Tablets get the long
     * date format, other devices the medium one.
     */
    void viewDateRange() {
        if (Crondroid.isTablet(getHomeActivity())) {
            tvToDate.setText(DateFormat.getLongDateFormat(getHomeActivity()).format(endDay.getTime()));
            tvFromDate.setText(DateFormat.getLongDateFormat(getHomeActivity()).format(startDay.getTime()));
        } else {
            tvToDate.setText(DateFormat.getMediumDateFormat(getHomeActivity()).format(endDay.getTime()));
            tvFromDate.setText(DateFormat.getMediumDateFormat(getHomeActivity()).format(startDay.getTime()));
        }
    }

    /**
     * Summarises one food in a given measure, or its default measure when measure is null. A null
     * food does nothing.
     */
    public void showData(Food food, Measure measure) {
        if (food != null) {
            // Macro calories and nutrients are recomputed on the food first, because
            // getNutrientAmounts below reads from it.
            Utils.deriveMacroCalories(food);
            food.recomputeNutrients();

            this.servings = new Serving[1];

            this.servings[0] = makeServing(food);
            Measure selected_measure;
            if (measure == null)
                selected_measure = this.servings[0].getMeasure(food);
            else selected_measure = measure;

            // For non-recipe measures the amount is overridden with the measure's value; recipe
            // measures keep the plain amount of 1 set by makeServing.
            if (!selected_measure.isRecipe())
                this.servings[0].setAmountOveride(selected_measure.getValue());

            // The food id is cleared after makeServing copied it, so the serving does not point at
            // a stored food.
            this.servings[0].setFoodId(0);

            this.amounts = MainActivity.getNutrientAmounts(this.servings[0], food, selected_measure);
            // showData starts an asynchronous load. If updateAmounts is true, its UI callback
            // later replaces amounts with values computed from servings and redraws the macro bars
            // without the food and measure.
            showData();
            // Drawn immediately with the food and measure, ahead of the asynchronous refresh.
            marcoBarsLayout.setMacros(summary, summary_type, amounts, this.servings, food, selected_measure);
            tvFoodServing.setVisibility(View.GONE);
            tvFoodTitle.setVisibility(View.GONE);
        }
    }

    /**
     * Indexed by the NR_DAYS_DISPL preference (0–2). An index outside that range throws inside the
     * worker thread and ends up in its error handler.
     */
    String[] types = new String[]{"All", "NonEmpty", "Complete"};
    private Day startDay;
    private Day endDay;

    /**
     * Resolves the date range, clears the category list, then loads on a worker thread. Trends
     * mode fetches a report; the other modes compute amounts (when updateAmounts) and contributors
     * from servings. Every view update happens in the runOnUiThread block, in this order: fields,
     * summary text, macro bars, circles, targets, category lists, balance meters.
     */
    public void showData() {
        // Include-today defaults to true and the range option to 0, so a fresh install shows the
        // last 7 days including today.
        boolean today = SharePref.getBoolean(this.getHomeActivity(), TrendsOptionsActivity.NR_INCLUDE_TODAY, true);
        final boolean useSupplements = SharePref.getBoolean(this.getHomeActivity(), TrendsOptionsActivity.NR_INCLUDE_SUPPL, true);
        final int selectedDaysDisplayed = SharePref.getInt(this.getHomeActivity(), TrendsOptionsActivity.NR_DAYS_DISPL, 0);

        int dateRangeOption = SharePref.getInt(this.getHomeActivity(), TrendsOptionsActivity.NR_DATE_RANGE, 0);
        HashMap<String, Day> dayHashMap = decideDateRange(dateRangeOption, today);

        // An unknown range option (see decideDateRange) falls back to the stored explicit start
        // and end dates, which default to the same 7-day window ending today.
        if (dayHashMap.size() == 2) {
            startDay = dayHashMap.get("start");
            endDay = dayHashMap.get("end");
        } else {
            String startDayString = SharePref.getString(this.getHomeActivity(), TrendsOptionsActivity.NR_START_DATE, getDayByDiff(Day.today(), 6).toString());
            String endDayString = SharePref.getString(this.getHomeActivity(), TrendsOptionsActivity.NR_END_DATE, Day.today().toString());

            startDay = new Day(startDayString);
            endDay = new Day(endDayString);
        }

        // Only trends mode shows the dates and the progress dialog; the other modes load without
        // one, even though the range is still computed.
        if (this.summary_type == SUMMARY_TRENDS) {
            viewDateRange();
            dialog = ProgressDialog.show(getHomeActivity(), "", "Loading ...");
        }
        // Cleared before the load so stale category rows disappear at once; the UI callback clears
        // it again before rebuilding.
        llNutrientTargets.removeAllViews();
        // Loading runs off the UI thread. The results are written into the amounts, summary and
        // contributors fields on the UI thread through runOnUiThread, then the views are built.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Called before any amounts are computed, in every mode.
                    FenrovoQuery.getNutrients();
                    final SparseArray<Double> loadedAmounts;
                    final Summary loadedSummary;
                    final SparseArray<List<FoodContributor>> loadedContributors;
                    if (summary_type == SUMMARY_TRENDS) {
                        // The report's amounts, summary and contributors are copied into finals so
                        // that the UI-thread block can read them.
                        nutrientReport = FenrovoQuery.getReports(startDay, endDay, types[selectedDaysDisplayed], useSupplements);
                        loadedAmounts = nutrientReport.getAmounts();
                        loadedSummary = nutrientReport.getSummary();
                        loadedContributors = nutrientReport.getContributors();
                    } else {
                        // With updateAmounts false no amounts are computed, and the callback then
                        // keeps the existing amounts field.
                        loadedAmounts = updateAmounts ? MainActivity.getNutrientAmounts(servings) : null;
                        loadedSummary = null;
                        loadedContributors = FoodContributor.getFoodContributors(servings);
                    }
                    getHomeActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Diary and food modes keep the summary that was set before, from
                                // onResume or the arguments.
                                if (summary_type == SUMMARY_TRENDS)
                                    summary = loadedSummary;
                                if (summary_type == SUMMARY_TRENDS || updateAmounts)
                                    amounts = loadedAmounts;
                                contributors = loadedContributors;
                                // The overall percentage is taken from the amounts just stored;
                                // setNutrientTargets below passes it to the target display.
                                targetPercent = (int) MainActivity.computeOverallTargetPercent(amounts);
                                showSummary();
                                if (updateAmounts)
                                    marcoBarsLayout.setMacros(summary, summary_type, amounts, servings);
                                setCircleTargetsVisibility();
                                setNutrientTargets();
                                // Each category becomes one SummaryCategory row.
                                // NutrientInfo.class is held while the category lists are copied
                                // and walked.
                                llNutrientTargets.removeAllViews();
                                synchronized (NutrientInfo.class) {
                                    for (NutrientInfo.Category category : NutrientInfo.Category.values()) {
                                        List<NutrientInfo> categoryInfos = new ArrayList<NutrientInfo>(NutrientInfo.getCategory(category));
                                        List<NutrientInfo> sortedInfos = new ArrayList<NutrientInfo>();

                                        for (NutrientInfo info : categoryInfos) {
                                            // Only top-level nutrients start a walk;
                                            // addNutrientRow then pulls in their children, so each
                                            // child follows its parent in sortedInfos.
                                            if (info.getParentId() == null) {
                                                addNutrientRow(info, categoryInfos, sortedInfos);
                                            }
                                        }
                                        SummaryCategory summaryCategory = new SummaryCategory(getHomeActivity(),
                                                SummaryFragment.this, SummaryFragment.this);
                                        summaryCategory.setInfos(category, sortedInfos, amounts, contributors);
                                        llNutrientTargets.addView(summaryCategory, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                                    }
                                }
                                // A NullPointerException anywhere in this block, such as null
                                // amounts in setNutrientBalance, is printed and skipped, and the
                                // dialog is still dismissed below.
                                setNutrientBalance();
                            } catch (NullPointerException ex) {
                                ex.printStackTrace();
                            }
                            Crondroid.dismiss(dialog);
                        }
                    });
                } catch (Exception e) {
                    // Any failure during loading dismisses the dialog and is reported through the
                    // shared error handler; the UI block is never posted in that case.
                    Crondroid.dismiss(dialog);

                    Crondroid.handleError(getHomeActivity(), "", e);
                }
            }
        }).start();
    }

    /**
     * Whole numbers print without decimals and other values with three: 12.0 gives "12" and
     * 12.2222 gives "12.222". String.format uses the default locale, so the decimal separator
     * follows the device locale.
     */
    private String stringOfDoubleValue(double d) {
        if (Math.round(d) == d) {
            return String.format("%.0f", d);
        } else {
            return String.format("%.3f", d);
        }
    }

    /**
     * Computes four nutrient ratios and a PRAL score from amounts and pushes each to its meter.
     * The gate matches the one in setupViews. A ratio whose numerator or denominator is missing,
     * or whose denominator is zero, shows "n/a" with value 0.
     */
    private void setNutrientBalance() {
        if (!(FenrovoQuery.getBooleanPref("gold", false) || FenrovoQuery.isMercolaUser()))
            return;

        Double d;
        String label;
        double omega3Value;
        double omega6Value;
        d = amounts.get(NutrientInfo.OMEGA_3);
        double value0;
        Double omega6Double = amounts.get(NutrientInfo.OMEGA_6);
        // Here the zero check is on the omega-3 amount in d, because it is the denominator of
        // omega-6 : omega-3.
        if (d == null || omega6Double == null || d == 0) {
            label = "n/a";
            value0 = 0;
        } else {
            // Example: omega-6 of 14 and omega-3 of 2 give 7.0, which is labelled "7".
            value0 = omega6Double / d;
            label = stringOfDoubleValue(value0);
        }
        balanceMeter0.setData(0, 25, 1, value0, label, "OMEGA-6 : OMEGA-3");

        d = amounts.get(NutrientInfo.ZINC);
        Double copperValue = amounts.get(NutrientInfo.COPPER);
        // The zinc : copper ratio is held in omega6Value. For example, zinc 11 and copper 0.9 give
        // 12.222…, labelled "12.222".
        if (d == null || copperValue == null || copperValue == 0) {
            label = "n/a";
            omega6Value = 0;
        } else {
            omega6Value = d / copperValue;
            label = stringOfDoubleValue(omega6Value);
        }
        balanceMeter1.setData(0, 20, 10, omega6Value, label, "ZINC : COPPER");

        Double sodiumValue = amounts.get(NutrientInfo.SODIUM);
        Double potassiumValue = amounts.get(NutrientInfo.POTASSIUM);
        // Potassium : sodium is held in omega3Value. For example, potassium 3000 and sodium 1500
        // give 2.0, labelled "2".
        if (potassiumValue == null || sodiumValue == null || sodiumValue == 0) {
            label = "n/a";
            omega3Value = 0;
        } else {
            omega3Value = potassiumValue / sodiumValue;
            label = stringOfDoubleValue(omega3Value);
        }
        balanceMeter2.setData(0, 6, 2, omega3Value, label, "POTASSIUM : SODIUM");

        Double calciumValue = amounts.get(NutrientInfo.CALCIUM);
        Double mangeseValue = amounts.get(NutrientInfo.MAGNESIUM);
        // Calcium : magnesium reuses omega6Value. For example, calcium 800 and magnesium 320 give
        // 2.5, labelled "2.500".
        if (calciumValue == null || mangeseValue == null || mangeseValue == 0) {
            label = "n/a";
            omega6Value = 0;
        } else {
            omega6Value = calciumValue / mangeseValue;
            label = stringOfDoubleValue(omega6Value);
        }
        balanceMeter3.setData(0, 6, 1.25, omega6Value, label, "CALCIUM : MAGNESIUM");

        // Unlike the ratios, PRAL treats each missing amount as 0, so it always yields a number
        // and never "n/a".
        Double protein = amounts.get(NutrientInfo.PROTEIN);
        Double phosphorusValue = amounts.get(NutrientInfo.PHOSPHORUS);
        protein = protein == null ? 0 : protein;
        phosphorusValue = phosphorusValue == null ? 0 : phosphorusValue;
        potassiumValue = potassiumValue == null ? 0 : potassiumValue;
        mangeseValue = mangeseValue == null ? 0 : mangeseValue;
        calciumValue = calciumValue == null ? 0 : calciumValue;

        // Weighted sum; sodium is not part of it. For example, protein 50, phosphorus 1000,
        // potassium 3000, magnesium 300 and calcium 800 give 24.5 + 37 − 63 − 7.8 − 10.4 = −19.7,
        // labelled "-19.700".
        double pralValue = protein * 0.49 + phosphorusValue * 0.037 - potassiumValue * 0.021 - mangeseValue * 0.026 - calciumValue * 0.013;

        label = stringOfDoubleValue(pralValue);

        balanceMeter4.setData(-30, 30, -25, pralValue, label, "PRAL ALKALINITY");
    }

    /**
     * Redraws the target charts in the two target rows from the current amounts and targetPercent,
     * at the large chart size.
     */
    private void setNutrientTargets() {
        Utils.setNurientTargetsDisplay(getHomeActivity(), lrtTargets1, lrtTargets2, amounts, targetPercent, NutrientTargetChart.SIZE.LARGE, false);
    }

    /**
     * Depth-first walk: adds info when its target exists and is visible, then recurses into every
     * item in the category whose parent is info. Children are still walked when their parent is
     * hidden. For parent A, child B and grandchild C the order is A, B, C. Parent links must form
     * a tree, since no visited set stops a cycle.
     */
    private void addNutrientRow(NutrientInfo info, List<NutrientInfo> categoryInfos, List<NutrientInfo> sortedInfos) {
        Target target = Target.getTarget(info.getId());
        if (target != null && target.isVisible()) {
            sortedInfos.add(info);
        }
        for (NutrientInfo sub : categoryInfos) {
            if (sub.getParentId() != null && sub.getParentId() == info.getId()) {
                addNutrientRow(sub, categoryInfos, sortedInfos);
            }
        }
    }

    private ImageView ivNrSettings;
    private int targetPercent;

    /**
     * Circles show only when their preference (default true) is on and nutrient information is not
     * hidden. When only the preference is off, the label stays as it was and just the two rows are
     * hidden.
     */
    public void setCircleTargetsVisibility() {
        if (FenrovoQuery.getBooleanPref("targets.circles", true) && !FenrovoQuery.isNutrientInformationHidden()) {
            tvNutrientTargetsLabel.setVisibility(View.VISIBLE);
            lrtHighlightedTargets1.setVisibility(View.VISIBLE);
            lrtHighlightedTargets2.setVisibility(View.VISIBLE);
        } else {
            if (FenrovoQuery.isNutrientInformationHidden()) {
                tvNutrientTargetsLabel.setVisibility(View.GONE);
            }
            lrtHighlightedTargets1.setVisibility(View.GONE);
            lrtHighlightedTargets2.setVisibility(View.GONE);
        }
    }

    /**
     * Food mode has no calorie section. For the other modes a missing summary shows a toast and
     * leaves the views unchanged.
     */
    private void showSummary() {
        if (summary_type == SUMMARY_FOOD) return;
        if (summary == null) {
            UIHelper.showToast(getHomeActivity(), "No summary data ...");
            return;
        }
        // Totals are rounded to whole kcal, so 1849.6 shows as "1850 kcal".
        tvTotalEnergy.setText(String.valueOf((int) Math.round(summary.getConsumed().getTotal())) + " kcal");
        tvCaloriesBurned.setText(String.valueOf((int) Math.round(summary.getBurned().getTotal())) + " kcal");
        boolean showTargetCalories = FenrovoQuery.getBooleanPref("calories.goal", true);
        if (FenrovoQuery.getBooleanPref("cb.visible", true)) {
            rlCaloriesSummary.setVisibility(View.VISIBLE);
        } else {
            rlCaloriesSummary.setVisibility(View.GONE);
        }
        // A null weight goal overrides this and hides the line even when the goal preference is
        // on.
        if (showTargetCalories)
            tvWeightGoal.setVisibility(View.VISIBLE);
        else
            tvWeightGoal.setVisibility(View.GONE);

        // The sign picks the positive or negative string, which is given the rounded magnitude:
        // −350.4 uses the negative string with 350. Trends mode uses its own pair of strings.
        if (summary.getWeight_goal() == null) {
            tvWeightGoal.setVisibility(View.GONE);
        } else if (summary.getWeight_goal() >= 0) {
            // getString needs the fragment to be attached, so the text is set only while isAdded()
            // is true.
            if (isAdded()) {
                tvWeightGoal.setText(getString(summary_type == SUMMARY_TRENDS ? R.string.nr_summary_weight_goal_positive : R.string.summary_weight_goal_positive, Math.round(Math.abs(summary.getWeight_goal()))));
            }
        } else {
            if (isAdded()) {
                tvWeightGoal.setText(getString(summary_type == SUMMARY_TRENDS ? R.string.nr_summary_weight_goal_negative : R.string.summary_weight_goal_negative, Math.round(Math
                        .abs(summary.getWeight_goal()))));
            }
        }
        // Both breakdown bars are drawn from the same summary.
        consumedBreakdownBar.setBars(summary);
        burnedBreakdownBar.setBars(summary);
    }

    /**
     * Builds one serving of amount 1 for the food, in the measure held by summaryFoodMeasureId at
     * the time of the call.
     */
    private Serving makeServing(Food food) {
        Serving serving = new Serving();
        serving.setFoodId(food.getFoodId());
        serving.setMeasureId(summaryFoodMeasureId);
        serving.setAmount(1);
        return serving;
    }

    /**
     * Refreshes targets and balance meters only when the changed nutrient is in DEFAULTS; other
     * ids are ignored.
     */
    public void updateNutrientTargets(int nutrientId) {
        boolean nutrientChanged = false;
        for (int i = 0; i < DEFAULTS.length; ++i) {
            if (DEFAULTS[i] == nutrientId)
                nutrientChanged = true;
        }
        if (nutrientChanged) {
            setNutrientTargets();
            setNutrientBalance();
        }
    }

    // TARGET CLICK - Callback from SummaryTarget.OnTargetBarClickListener
    @Override
    public void onClick(View v, SummaryTarget target) {
        // Handles clicks from a SummaryTarget bar. The name, unit, target and contributors come
        // from the bar itself, so unlike gotoEditTarget no lookup or lazy loading is needed.
        Intent intent = new Intent(getHomeActivity(), EditTargetActivity.class);
        intent.putExtra("name", target.getName());
        intent.putExtra("unit", target.getUnit());
        intent.putExtra("target", target.getTarget());
        intent.putExtra("contributors", target.getContributorsArray());
        startActivityForResult(intent, EditTargetActivity.EDIT_TARGET);
    }

    /**
     * Holds the last dialog opened by onClickReport.
     */
    public ReportIssueDialog reportIssueDialog;

    /**
     * Assumes the host is a SummaryActivity; the settings button is made visible only in diary
     * mode (showSettingButton in onResume).
     */
    public void onClickSettings() {
        ((SummaryActivity) getHomeActivity()).gotoSetting();
    }

    public void onClickEdit() {
        gotoEditFood();
    }

    /**
     * Reports against the first serving's food id and the barcode from the arguments, which may be
     * null.
     */
    public void onClickReport() {
        reportIssueDialog = ReportIssueDialog.newInstance(servings[0].getFoodId(), barcode);
        reportIssueDialog.show(getFragmentManager(), "REPORT");
    }

    /**
     * Settings and Edit share a slot: one is VISIBLE and the other INVISIBLE, so the header layout
     * does not shift.
     */
    public void showSettingButton() {
        tvSettingsButton.setVisibility(View.VISIBLE);
        editButton.setVisibility(View.INVISIBLE);
    }

    public void showEditButton() {
        tvSettingsButton.setVisibility(View.INVISIBLE);
        editButton.setVisibility(View.VISIBLE);
    }

    /**
     * Edit is removed with GONE while settings stays INVISIBLE and keeps its space.
     */
    public void hideButtons() {
        editButton.setVisibility(View.GONE);
        tvSettingsButton.setVisibility(View.INVISIBLE);
    }

    public void showReportButton() {
        reportIssue.setVisibility(View.VISIBLE);
    }

    /**
     * Only an EDIT_TARGET request answered with RESULT_EDIT_MACRO_SETTINGS under a SummaryActivity
     * host is acted on. The host then opens its settings first and its diet settings second, in
     * that order.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if ((resultCode == EditTargetActivity.RESULT_EDIT_MACRO_SETTINGS) && (requestCode == EditTargetActivity.EDIT_TARGET)) {
            if (getActivity() instanceof SummaryActivity) {
                ((SummaryActivity) getActivity()).gotoSetting();
                ((SummaryActivity) getActivity()).gotoDietSetting();
            }
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }
}
