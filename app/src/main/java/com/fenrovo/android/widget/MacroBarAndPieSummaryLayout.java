/*
 * Shows a macronutrient breakdown as four labelled progress bars plus a pie chart. Callers give
 * setMacros either a summary with a nutrient map (type 2) or an array of servings. It totals
 * energy, the calories from each macro and the macro amounts, then drives updateBars and the
 * SummaryPieChart. Each bar's label and width come from setMacroText, which compares the amount
 * with a target from getTargetMin. When the macroIndex preference is non-zero, that target is read
 * from the summary stored by setMacros, so setMacros must run before updateBars in that mode.
 * Preferences also choose net or total carbs and whether the bar block is shown.
 */
package com.fenrovo.android.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenrovo.android.R;
import com.fenrovo.android.activities.MainActivity;
import com.fenrovo.android.helpers.UIHelper;
import com.fenrovo.android.model.Food;
import com.fenrovo.android.model.Measure;
import com.fenrovo.android.model.NutrientInfo;
import com.fenrovo.android.model.Serving;
import com.fenrovo.android.model.Summary;
import com.fenrovo.android.model.Target;
import com.fenrovo.android.utils.FenrovoQuery;
import com.fenrovo.android.utils.Utils;
import com.michael.easydialog.EasyDialog;

public class MacroBarAndPieSummaryLayout extends LinearLayout {


    private LinearLayout lrtMacros;
    private SummaryPieChart pieChart;

    private TextView tvMacroEnergy, tvMacroProtein, tvMacroCarbs, tvMacroFat;
    private TextView tvMacroEnergyPercent, tvMacroProteinPercent, tvMacroCarbsPercent, tvMacroFatPercent;

    /**
     * Kept from the latest setMacros call, and getTargetMin reads its macro targets when the
     * macroIndex preference is non-zero. It is null until setMacros runs, or after setMacros is
     * called with null.
     */
    private Summary summary;

    public MacroBarAndPieSummaryLayout(Context context) {
        this(context, null);
    }

    public MacroBarAndPieSummaryLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MacroBarAndPieSummaryLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // All three constructors end here, so the layout is inflated whether the view is built in
        // code or from XML.
        init();
    }

    /**
     * Inflates the layout into this view itself (attach is true) and caches the bar labels and bar
     * views. Tapping the pie chart opens the popup that MainActivity builds, and nothing is shown
     * if that returns null.
     */
    private void init() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.summary_macros, this, true);
        lrtMacros = view.findViewById(R.id.lrtMacros);
        pieChart = view.findViewById(R.id.summaryPieChart);
        tvMacroEnergy = view.findViewById(R.id.tvMacroEnergy);
        tvMacroProtein = view.findViewById(R.id.tvMacroProtein);
        tvMacroCarbs = view.findViewById(R.id.tvMacroCarbs);
        tvMacroFat = view.findViewById(R.id.tvMacroFat);
        tvMacroEnergyPercent = view.findViewById(R.id.tvMacroEnergyPercent);
        tvMacroProteinPercent = view.findViewById(R.id.tvMacroProteinPercent);
        tvMacroCarbsPercent = view.findViewById(R.id.tvMacroCarbPercent);
        tvMacroFatPercent = view.findViewById(R.id.tvMacroFatPercent);

        pieChart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EasyDialog dialog = MainActivity.createEasyPopup(getContext(), pieChart);
                if (dialog != null) {
                    dialog.show();
                }
            }
        });
    }

    /**
     * Recolours the carbs, protein and fat labels and their bar backgrounds only when the
     * user-type check in FenrovoQuery holds, otherwise the layout's colours stay. The casts assume
     * each bar background is a GradientDrawable, and the drawable returned by getBackground is
     * changed directly.
     */
    public void setBackgroundColors() {
        if (FenrovoQuery.isMercolaUser()) {
            tvMacroCarbs.setTextColor(Color.parseColor("#6B2122"));
            GradientDrawable drawable = (GradientDrawable) tvMacroCarbsPercent.getBackground();
            drawable.setColor(Color.parseColor("#EE393C"));
            drawable.setStroke(1, Color.parseColor("#EE393C"));

            tvMacroProtein.setTextColor(Color.parseColor("#12335C"));
            drawable = (GradientDrawable) tvMacroProteinPercent.getBackground();
            drawable.setColor(Color.parseColor("#319CE9"));
            drawable.setStroke(1, Color.parseColor("#319CE9"));

            tvMacroFat.setTextColor(Color.parseColor("#1E4136"));
            drawable = (GradientDrawable) tvMacroFatPercent.getBackground();
            drawable.setColor(Color.parseColor("#29AF62"));
            drawable.setStroke(1, Color.parseColor("#29AF62"));
        }
    }


    /**
     * Form with no fallback food and no measure, so each serving uses its own food and the
     * two-argument getNutrientAmount.
     */
    public void setMacros(Summary summary, int type, SparseArray<Double> nutrient, Serving[] servings) {
        setMacros(summary, type, nutrient, servings, null, null);
    }

    public void setMacros(Summary summary, int type, SparseArray<Double> nutrient, Serving[] servings, Food foodDefault, Measure measure) {
        // Stored before the null check, so getTargetMin never sees a summary from an earlier call.
        // A null summary shows a toast and leaves the bars and chart as they were.
        this.summary = summary;
        if (summary == null) {
            UIHelper.showToast(getContext(), "No summary data ...");
            return;
        }

        // Read here and again in updateBars with the same key and default, so the carbs amount and
        // the carbs label name the same nutrient.
        boolean netCarbs = FenrovoQuery.getBooleanPref("targets.macros.netcarbs", true);
        double carbs = 0, protein = 0, fat = 0, alcohol = 0;
        double energy = 0;

        double carbsTarget = 0, proteinTarget = 0, fatTarget = 0, alcoholTarget = 0;

        double totalEnergy = 0, total = 0;

        // Type 2 takes the per-macro calories and the total from summary.getConsumed(), and the
        // amounts from nutrient, which must then be non-null. A missing map entry counts as 0, and
        // total here is the consumed total, not the sum of the four parts.
        if (type == 2) {
            proteinTarget = summary.getConsumed().getProtein_kcal();
            carbsTarget = summary.getConsumed().getCarbs_kcal();
            fatTarget = summary.getConsumed().getFat_kcal();
            alcoholTarget = summary.getConsumed().getAlcohol_kcal();
            total = totalEnergy = summary.getConsumed().getTotal();

            energy = totalEnergy;
            protein = (nutrient.get(NutrientInfo.PROTEIN) != null) ? nutrient.get(NutrientInfo.PROTEIN) : 0;
            carbs = (nutrient.get(netCarbs ? NutrientInfo.NET_CARBS : NutrientInfo.CARBOHYDRATES) != null) ? nutrient.get(netCarbs ? NutrientInfo.NET_CARBS : NutrientInfo.CARBOHYDRATES) : 0;
            fat = (nutrient.get(NutrientInfo.LIPIDS) != null) ? nutrient.get(NutrientInfo.LIPIDS) : 0;
            alcohol = (nutrient.get(NutrientInfo.ALCOHOL) != null) ? nutrient.get(NutrientInfo.ALCOHOL) : 0;
        } else {
            // Any other type sums over the servings. A null array leaves every value at 0, so
            // total is 0 and the pie gets zeros.
            if (servings != null) {

                Food food;
                for (Serving serving : servings) {
                    food = serving.getFood();
                    if (food == null) {
                        // A serving without its own food uses foodDefault, and if both are null
                        // the serving adds nothing.
                        food = foodDefault;
                    }
                    if (food == null) {
                        continue;
                    }

                    // When a measure is given, every lookup uses the three-argument overload with
                    // it.
                    if (measure != null) {
                        energy += serving.getNutrientAmount(NutrientInfo.CALORIES, food, measure);

                        proteinTarget += serving.getNutrientAmount(NutrientInfo.CALORIES_FROM_PROTEIN, food, measure);
                        carbsTarget += serving.getNutrientAmount(NutrientInfo.CALORIES_FROM_CARBOHYDRATES, food, measure);
                        fatTarget += serving.getNutrientAmount(NutrientInfo.CALORIES_FROM_LIPIDS, food, measure);
                        alcoholTarget += serving.getNutrientAmount(NutrientInfo.CALORIES_FROM_ALCOHOL, food, measure);

                        protein += serving.getNutrientAmount(NutrientInfo.PROTEIN, food, measure);
                        carbs += serving.getNutrientAmount(netCarbs ? NutrientInfo.NET_CARBS : NutrientInfo.CARBOHYDRATES, food, measure);
                        fat += serving.getNutrientAmount(NutrientInfo.LIPIDS, food, measure);
                        alcohol += serving.getNutrientAmount(NutrientInfo.ALCOHOL, food, measure);
                    } else {
                        energy += serving.getNutrientAmount(NutrientInfo.CALORIES, food);

                        proteinTarget += serving.getNutrientAmount(NutrientInfo.CALORIES_FROM_PROTEIN, food);
                        carbsTarget += serving.getNutrientAmount(NutrientInfo.CALORIES_FROM_CARBOHYDRATES, food);
                        fatTarget += serving.getNutrientAmount(NutrientInfo.CALORIES_FROM_LIPIDS, food);
                        alcoholTarget += serving.getNutrientAmount(NutrientInfo.CALORIES_FROM_ALCOHOL, food);

                        protein += serving.getNutrientAmount(NutrientInfo.PROTEIN, food);
                        carbs += serving.getNutrientAmount(netCarbs ? NutrientInfo.NET_CARBS : NutrientInfo.CARBOHYDRATES, food);
                        fat += serving.getNutrientAmount(NutrientInfo.LIPIDS, food);
                        alcohol += serving.getNutrientAmount(NutrientInfo.ALCOHOL, food);
                    }

                }
            }
            // Example: 400 kcal from protein, 800 from carbs, 600 from fat and 0 from alcohol give
            // a total of 1800, so the pie is drawn with real values.
            total = proteinTarget + carbsTarget + fatTarget + alcoholTarget;
        }

        // Update the bars
        updateBars(energy, carbs, fat, protein);

        // Calorie figures are passed first and amounts second. When total is 0 the chart is reset
        // to zeros rather than keeping old values.
        if (total > 0) {
            lrtMacros.setVisibility(View.VISIBLE);
            pieChart.setValues(proteinTarget, carbsTarget, fatTarget, alcoholTarget, protein, carbs, fat, alcohol);
        } else {
            lrtMacros.setVisibility(View.VISIBLE);
            pieChart.setValues(0, 0, 0, 0, 0, 0, 0, 0);
        }

        // This preference check runs last, so it overrides the visibility set above; forceShow can
        // override it again later.
        if (FenrovoQuery.getBooleanPref("targets.macros", true)) {
            lrtMacros.setVisibility(View.VISIBLE);
        } else {
            lrtMacros.setVisibility(View.GONE);
        }

    }

    public void forceShow(boolean macro) {
        if (macro) {
            lrtMacros.setVisibility(View.VISIBLE);
        } else {
            lrtMacros.setVisibility(View.GONE);
        }
    }

    /**
     * Public so callers can refresh the bars alone, but when macroIndex is non-zero it still needs
     * a summary set by setMacros.
     */
    public void updateBars(double energy, double carbs, double fat, double protein) {
        setMacroText(tvMacroEnergy, tvMacroEnergyPercent, energy, NutrientInfo.CALORIES);
        setMacroText(tvMacroCarbs, tvMacroCarbsPercent, carbs, FenrovoQuery.getBooleanPref("targets.macros.netcarbs", true) ? NutrientInfo.NET_CARBS : NutrientInfo.CARBOHYDRATES);
        setMacroText(tvMacroFat, tvMacroFatPercent, fat, NutrientInfo.LIPIDS);
        setMacroText(tvMacroProtein, tvMacroProteinPercent, protein, NutrientInfo.PROTEIN);
    }

    /**
     * Writes "name: amount unit / target unit (pct%)" into tv and sizes tvBar by layout weight.
     * Example: 50 g against a 200 g target shows 25% and weight 0.25, while 300 g shows 150% with
     * the weight capped at 1. With no positive target the text drops the target part, and the bar
     * is full (weight 100) if a Target with a min exists, otherwise empty. An unknown nutrient id
     * leaves both views untouched.
     */
    private void setMacroText(TextView tv, TextView tvBar, double value, int nutrientId) {
        NutrientInfo nutrientInfo = NutrientInfo.get(nutrientId);
        if (nutrientInfo == null) {
            return;
        }

        tv.setText(nutrientInfo.getName());

        double maxValue;

        maxValue = getTargetMin(nutrientId);

        if (maxValue > 0) {
            tv.setText(nutrientInfo.getName() + ": " + Utils.formatAmountMacro(value) + " " + (nutrientInfo.getUnit())
                    + "  /  " + Utils.formatAmountMacro(maxValue) + " " + nutrientInfo.getUnit()
                    + " (" + Math.round(100 * value / maxValue) + "%)"
            );
            UIHelper.setViewWeight(tvBar, Math.min(1, (float) (value / maxValue)));
        } else {
            Target target = Target.getTarget(nutrientId);
            if (target != null && target.getMin() != null) {
                UIHelper.setViewWeight(tvBar, 100);
            } else {
                UIHelper.setViewWeight(tvBar, 0);
            }
            tv.setText(nutrientInfo.getName()
                    + ": " + Utils.formatAmountMacro(value) +
                    " " + (nutrientInfo.getUnit())
            );
        }
    }

    /**
     * With macroIndex 0, returns the stored Target min, or 0. Otherwise, for calories, protein,
     * carbs, net carbs and fat, it returns the matching value from the summary's macro targets and
     * also writes it into that Target's min, so later reads of the Target see it. Other ids fall
     * back to the stored min. The summary must be non-null on this path.
     */
    private double getTargetMin(int nutrientId) {
        Target target = Target.getTarget(nutrientId);
        if (FenrovoQuery.getIntPref("macroIndex", 0) == 0) {
            if (target != null && target.getMin() != null) {
                return target.getMin();
            }
            return 0;
        }
        switch (nutrientId) {
            case NutrientInfo.NET_CARBS:
            case NutrientInfo.CARBOHYDRATES:
                if (target != null) {
                    target.setMin(summary.getMacroTargets().getCarbs());
                }
                return summary.getMacroTargets().getCarbs();
            case NutrientInfo.PROTEIN:
                if (target != null) {
                    target.setMin(summary.getMacroTargets().getProtein());
                }
                return summary.getMacroTargets().getProtein();
            case NutrientInfo.CALORIES:
                if (target != null) {
                    target.setMin(summary.getMacroTargets().getEnergy());
                }
                return summary.getMacroTargets().getEnergy();
            case NutrientInfo.LIPIDS:
                if (target != null) {
                    target.setMin(summary.getMacroTargets().getFat());
                }
                return summary.getMacroTargets().getFat();
            default:
                break;
        }

        if (target != null && target.getMin() != null) {
            return target.getMin();
        }
        return 0;
    }


    public SummaryPieChart getPieChart() {
        return pieChart;
    }
}
