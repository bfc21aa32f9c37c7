/*
 * Supplies a ViewPager with four summary pages for a diary day: calorie summary, macro bars,
 * calorie breakdown and highlighted targets, at positions 0 to 3. instantiateItem builds a page
 * view, adds it to the container and keeps a reference in the matching field. updateSummary later
 * pushes a Diary and Day into each page created so far, and skips pages whose field is still null.
 */
package com.fenrovo.android.model.uimodel;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.fenrovo.android.model.Day;
import com.fenrovo.android.model.Diary;
import com.fenrovo.android.widget.CalorieBreakdownSummaryDisplay;
import com.fenrovo.android.widget.CalorieSummaryDisplay;
import com.fenrovo.android.widget.HighlightedTargetSummaryDisplay;
import com.fenrovo.android.widget.MacroSummaryDisplay;

public class DiarySummaryPagerAdapter extends PagerAdapter {

    private CalorieSummaryDisplay calorieDisplay;
    private MacroSummaryDisplay macroSummaryDisplay;
    private HighlightedTargetSummaryDisplay targetSummaryDisplay;
    private CalorieBreakdownSummaryDisplay calorieBreakdownDisplay;

    private Context context;
    private Fragment containerFragment;

    public DiarySummaryPagerAdapter(Fragment fragment) {
        context = fragment.getContext();
        containerFragment = fragment;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {


        // Positions 0 to 3 match getCount. Each branch overwrites its field, so after a page is
        // destroyed and built again the field points at the new view.
        LinearLayout view = null;
        switch (position) {
            case 0:
                view = new CalorieSummaryDisplay(containerFragment);
                calorieDisplay = (CalorieSummaryDisplay)view;
                break;
            case 1:
                view = new MacroSummaryDisplay(containerFragment, true);
                macroSummaryDisplay = (MacroSummaryDisplay) view;
                break;
            case 2:
                view = new CalorieBreakdownSummaryDisplay(containerFragment);
                calorieBreakdownDisplay = (CalorieBreakdownSummaryDisplay)view;
                break;
            case 3:
                view = new HighlightedTargetSummaryDisplay(containerFragment);
                targetSummaryDisplay = (HighlightedTargetSummaryDisplay)view;
                break;
        }

        // The view itself is the page key, which isViewFromObject compares by identity.
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the view from the container but leaves its field set, so updateSummary still
        // updates that view until instantiateItem replaces it.
        container.removeView((View)object);
    }

    public void updateSummary(Diary diary, Day day) {

        // Without a diary or its summary, nothing is updated and every page keeps its previous
        // content.
        if (diary == null || diary.getSummary() == null) { return; }


        if (calorieDisplay  != null) {
            calorieDisplay.updateNutritionalScore(diary, diary.getSummary().getTotal_percent());
            // Passes the consumed kcal for protein, carbs, fat and alcohol, then the grams of the
            // same four in the same order.
            calorieDisplay.updateMacroPieChart(diary.getSummary().getConsumed().getProtein_kcal(),
                    diary.getSummary().getConsumed().getCarbs_kcal(),
                    diary.getSummary().getConsumed().getFat_kcal(),
                    diary.getSummary().getConsumed().getAlcohol_kcal(),

                    diary.getSummary().getConsumed().getProtein_g(),
                    diary.getSummary().getConsumed().getCarbs_g(),
                    diary.getSummary().getConsumed().getFat_g(),
                    diary.getSummary().getConsumed().getAlcohol_g());
            // Passes burned calories split into exercise, BMR and activity kcal, in that order.
            calorieDisplay.updateCalorieBurnedChart(diary.getSummary().getBurned().getExercise_kcal(),
                    diary.getSummary().getBurned().getBmr_kcal(),
                    diary.getSummary().getBurned().getActivity_kcal());

            calorieDisplay.updateLabels(diary.getSummary().getConsumed().getTotal(), diary.getSummary().getBurned().getTotal());
            calorieDisplay.updateSummaryMeta(diary, day);
        }

        if (macroSummaryDisplay !=null) {
            macroSummaryDisplay.updateBars(diary, day);
        }
        if (calorieBreakdownDisplay != null) {
            calorieBreakdownDisplay.setBars(diary, day);
        }

        if (targetSummaryDisplay != null) {
            targetSummaryDisplay.updateHighlights(diary, day);
        }

    }

    @Override
    public int getCount() {
        // Fixed at four pages, one for each branch in instantiateItem.
        return 4;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
