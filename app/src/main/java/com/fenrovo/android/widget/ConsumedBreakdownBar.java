/*
 * Draws a horizontal bar of five segments (protein, fat, carbs, alcohol and caloric deficit) whose
 * widths follow the consumed percentages in a Summary, and shows a popup with a segment's
 * kilocalories when it is tapped. init inflates the layout once and makes the bar itself the click
 * listener of every segment. setBars stores the Summary that onClick later reads, so taps before
 * the first setBars only show a toast. setBars sizes segments by layout weight, then rounds just
 * the outer corners of the end segments so the bar reads as one rounded strip.
 */
package com.fenrovo.android.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenrovo.android.R;
import com.fenrovo.android.helpers.UIHelper;
import com.fenrovo.android.model.Summary;
import com.fenrovo.android.utils.Utils;

public class ConsumedBreakdownBar extends LinearLayout implements
        View.OnClickListener {
    private MacroTextView rltCarbs;
    private MacroTextView rltFat;
    private MacroTextView rltProtein;
    private MacroTextView rltAlcohol;
    private RelativeLayout rltDeficit;
    /**
     * Set by setBars and null until then; each onClick case checks it before reading data.
     */
    private Summary summary;
    private TextView tvDeficit;

    /**
     * Both shorter constructors chain to the three-argument one, so init runs exactly once whether
     * the view is built from code or inflated from XML.
     */
    public ConsumedBreakdownBar(Context context) {
        this(context, null);
    }

    public ConsumedBreakdownBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ConsumedBreakdownBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init();
    }

    private void init() {
        final LayoutInflater mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Attaching to this (true) makes the inflated children part of this layout, so the lookups
        // below search them.
        final View view = mInflater.inflate(R.layout.consumed_breakdown_bar, this, true);

        tvDeficit = (TextView) view.findViewById(R.id.tvDeficit);
        rltCarbs = (MacroTextView) view.findViewById(R.id.rltCarbs);
        rltCarbs.setText("Carbs");
        // One listener serves all five segments; onClick tells them apart by view id.
        rltCarbs.setOnClickListener(this);

        rltFat = (MacroTextView) view.findViewById(R.id.rltFat);
        rltFat.setText("Fat");
        rltFat.setOnClickListener(this);

        rltProtein = (MacroTextView) view.findViewById(R.id.rltProtein);
        rltProtein.setText("Protein");
        rltProtein.setOnClickListener(this);

        rltAlcohol = (MacroTextView) view.findViewById(R.id.rltAlcohol);
        rltAlcohol.setText("Alcohol");
        rltAlcohol.setOnClickListener(this);

        rltDeficit = (RelativeLayout) view.findViewById(R.id.rltDeficit);
        rltDeficit.setOnClickListener(this);
    }

    public void setBars(final Summary summary) {
        this.summary = summary;

        // Uses the default locale, so a deficit of 123.456 shows as "123.5", or "123,5" where the
        // comma is the decimal mark.
        tvDeficit.setText(String.format("%.1f",
                summary.getConsumed().getDeficit_kcal()));

        // Percentages become layout weights, e.g. 25% gives 0.25; weights act only relative to
        // each other, so proportions hold even if the shares do not sum to 100.
        UIHelper.setViewWeight(rltDeficit,
                (float) (summary.getConsumed().getDeficit_percent() / 100.0));
        UIHelper.setViewWeight(rltCarbs,
                (float) (summary.getConsumed().getCarbs_percent() / 100.0));
        UIHelper.setViewWeight(rltFat,
                (float) (summary.getConsumed().getFat_percent() / 100.0));
        UIHelper.setViewWeight(rltProtein,
                (float) (summary.getConsumed().getProtein_percent() / 100.0));
        UIHelper.setViewWeight(rltAlcohol,
                (float) (summary.getConsumed().getAlcohol_percent() / 100.0));

        // 3dp corner radius converted to pixels for this screen's density.
        float r = Utils.convertDpToPixel(3, getContext());
        // Radii arrays are x,y pairs for top-left, top-right, bottom-right and bottom-left. The
        // rules treat protein as the left end and deficit as the right end, and a share of 1% or
        // less counts as absent. mutate() gives each view its own drawable state so changing radii
        // does not alter other views sharing the same background resource; the cast requires each
        // background to be a GradientDrawable.
        if ((summary.getConsumed().getCarbs_percent()
                + summary.getConsumed().getFat_percent()
                + summary.getConsumed().getProtein_percent()
                + summary.getConsumed().getAlcohol_percent() > 1)) {
            ((GradientDrawable) rltDeficit.getBackground().mutate())
                    .setCornerRadii(new float[]{0.0f, 0.0f, r, r, r, r,
                            0.0f, 0.0f});
        } else {
            ((GradientDrawable) rltDeficit.getBackground().mutate())
                    .setCornerRadii(new float[]{r, r, r, r, r, r, r, r});
        }

        // Alcohol stays square with shares on both sides, rounds its right corners when only
        // left-hand shares exist, and otherwise rounds its left corners.
        if ((summary.getConsumed().getCarbs_percent()
                + summary.getConsumed().getFat_percent()
                + summary.getConsumed().getProtein_percent() > 1)
                && summary.getConsumed().getDeficit_percent() > 1) {
            ((GradientDrawable) rltAlcohol.getBackground().mutate())
                    .setCornerRadii(new float[]{0.0f, 0.0f, 0.0f, 0.0f,
                            0.0f, 0.0f, 0.0f, 0.0f});
        } else if (summary.getConsumed().getCarbs_percent()
                + summary.getConsumed().getFat_percent()
                + summary.getConsumed().getProtein_percent() > 1) {
            ((GradientDrawable) rltAlcohol.getBackground().mutate())
                    .setCornerRadii(new float[]{0.0f, 0.0f, r, r, r, r,
                            0.0f, 0.0f});
        } else {
            ((GradientDrawable) rltAlcohol.getBackground().mutate())
                    .setCornerRadii(new float[]{r, r, 0.0f, 0.0f, 0.0f,
                            0.0f, r, r});
        }

        // Example: protein 30, fat 20, carbs 50, alcohol 0, deficit 0. Fat plus protein is 50 but
        // alcohol plus deficit is 0, so carbs rounds its right corners; alcohol and deficit are
        // right-rounded too but have zero weight.
        if ((summary.getConsumed().getFat_percent()
                + summary.getConsumed().getProtein_percent() > 1)
                && summary.getConsumed().getAlcohol_percent()
                + summary.getConsumed().getDeficit_percent() > 1) {
            ((GradientDrawable) rltCarbs.getBackground().mutate())
                    .setCornerRadii(new float[]{0.0f, 0.0f, 0.0f, 0.0f,
                            0.0f, 0.0f, 0.0f, 0.0f});
        } else if (summary.getConsumed().getFat_percent()
                + summary.getConsumed().getProtein_percent() > 1) {
            ((GradientDrawable) rltCarbs.getBackground().mutate())
                    .setCornerRadii(new float[]{0.0f, 0.0f, r, r, r, r,
                            0.0f, 0.0f});
        } else {
            ((GradientDrawable) rltCarbs.getBackground().mutate())
                    .setCornerRadii(new float[]{r, r, 0.0f, 0.0f, 0.0f,
                            0.0f, r, r});
        }

        // Fat checks only protein on its left; with protein at 30 and carbs 50 on its right it
        // stays square in the example above.
        if (summary.getConsumed().getProtein_percent() > 1
                && summary.getConsumed().getCarbs_percent()
                + summary.getConsumed().getAlcohol_percent()
                + summary.getConsumed().getDeficit_percent() > 1) {
            ((GradientDrawable) rltFat.getBackground().mutate())
                    .setCornerRadii(new float[]{0.0f, 0.0f, 0.0f, 0.0f,
                            0.0f, 0.0f, 0.0f, 0.0f});
        } else if (summary.getConsumed().getProtein_percent() > 1) {
            ((GradientDrawable) rltFat.getBackground().mutate())
                    .setCornerRadii(new float[]{0.0f, 0.0f, r, r, r, r,
                            0.0f, 0.0f});
        } else {
            ((GradientDrawable) rltFat.getBackground().mutate())
                    .setCornerRadii(new float[]{r, r, 0.0f, 0.0f, 0.0f,
                            0.0f, r, r});
        }

        // Protein rounds only its left corners when any later share exceeds 1%, and all four
        // corners when it is the only share.
        if (summary.getConsumed().getCarbs_percent()
                + summary.getConsumed().getFat_percent()
                + summary.getConsumed().getDeficit_percent()
                + summary.getConsumed().getAlcohol_percent() > 1) {
            ((GradientDrawable) rltProtein.getBackground().mutate())
                    .setCornerRadii(new float[]{r, r, 0.0f, 0.0f, 0.0f,
                            0.0f, r, r});
        } else {
            ((GradientDrawable) rltProtein.getBackground().mutate())
                    .setCornerRadii(new float[]{r, r, r, r, r, r, r, r});
        }
    }

    @Override
    public void onClick(View v) {
        // Only the five segment ids are handled; any other id does nothing.
        switch (v.getId()) {
            case R.id.rltAlcohol:
                if (summary == null) {
                    UIHelper.showToast(getContext(), "No summary data ...");
                    return;
                }

                // The popup receives the segment's kcal and the consumed total, and showAsPointer
                // anchors it at the tapped segment.
                UIHelper.createPopup(
                        "Alcohol",
                        summary.getConsumed().getAlcohol_kcal(),
                        summary.getConsumed().getTotal(),
                        getContext()).showAsPointer(v);

                break;

            case R.id.rltCarbs:
                if (summary == null) {
                    UIHelper.showToast(getContext(), "No summary data ...");
                    return;
                }

                UIHelper.createPopup(
                        "Carbohydrates",
                        summary.getConsumed().getCarbs_kcal(),
                        summary.getConsumed().getTotal(),
                        getContext()).showAsPointer(v);
                break;
            case R.id.rltDeficit:
                if (summary == null) {
                    UIHelper.showToast(getContext(), "No summary data ...");
                    return;
                }

                // The deficit popup uses the createPopup form without the consumed total.
                UIHelper.createPopup(
                        "Caloric Deficit",
                        summary.getConsumed().getDeficit_kcal(),
                        getContext()).showAsPointer(v);
                break;
            case R.id.rltFat:
                if (summary == null) {
                    UIHelper.showToast(getContext(), "No summary data ...");
                    return;
                }

                UIHelper.createPopup(
                        "Fat",
                        summary.getConsumed().getFat_kcal(),
                        summary.getConsumed().getTotal(),
                        getContext()).showAsPointer(v);
                break;
            case R.id.rltProtein:
                if (summary == null) {
                    UIHelper.showToast(getContext(), "No summary data ...");
                    return;
                }

                UIHelper.createPopup(
                        "Protein",
                        summary.getConsumed().getProtein_kcal(),
                        summary.getConsumed().getTotal(),
                        getContext()).showAsPointer(v);
                break;
        }
    }
}
