/*
 * Draws a horizontal bar that splits calories burned into BMR, activity, exercise and surplus
 * segments, each sized by its share and tappable for a detail popup. setBars stores the Summary,
 * gives each segment a layout weight of its percent over 100, then picks corner radii so each
 * segment's rounding depends on whether the other segments carry more than 1 percent. onClick
 * reads the stored Summary, so a tap before setBars has run shows a toast instead of a popup.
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
import com.okry.ppw.PointerPopupWindow;

public class BurnedBreakdownBar extends LinearLayout implements View.OnClickListener
{

    private RelativeLayout rltSurplus;
    private MacroTextView rltBmr;
    private MacroTextView rltActivity;
    private MacroTextView rltExercise;
    private TextView tvSurplus;

    /**
     * Last Summary passed to setBars; it stays null until then, which every branch of onClick
     * checks before reading it.
     */
    private Summary summary;

    public BurnedBreakdownBar(Context context)
    {
        this(context, null);
    }

    public BurnedBreakdownBar(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public BurnedBreakdownBar(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Inflating with this as root and attachToRoot true puts the layout's children under this
     * LinearLayout, so v.findViewById searches this view. All four segments share this object as
     * click listener, and onClick tells them apart by view id.
     */
    private void init()
    {
        LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.burned_breakdown_bar, this, true);

        rltBmr = (MacroTextView) v.findViewById(R.id.rltBmr);
        rltBmr.setText("BMR");
        rltBmr.setOnClickListener(this);

        rltActivity = (MacroTextView) v.findViewById(R.id.rltActivity);
        rltActivity.setText("Activity");
        rltActivity.setOnClickListener(this);

        rltExercise = (MacroTextView) v.findViewById(R.id.rltExercise);
        rltExercise.setText("Exercise");
        rltExercise.setOnClickListener(this);

        tvSurplus = (TextView) v.findViewById(R.id.tvSurplus);

        rltSurplus = (RelativeLayout) v.findViewById(R.id.rltSurplus);
        rltSurplus.setOnClickListener(this);
    }

    public void setBars(Summary summary)
    {
        this.summary = summary;
        // Shown with one decimal, e.g. 123.456 becomes "123.5"; String.format uses the default
        // locale, so the separator may be a comma.
        tvSurplus.setText(String.format("%.1f",summary.getBurned().getSurplus_kcal()));
        // Weights are relative, so segment widths follow the percents, e.g. 25 gives a weight of
        // 0.25 against 0.5 for a 50 percent segment.
        UIHelper.setViewWeight(rltSurplus, (float)(summary.getBurned().getSurplus_percent() / 100));
        UIHelper.setViewWeight(rltBmr, (float)(summary.getBurned().getBmr_percent() / 100));
        UIHelper.setViewWeight(rltActivity, (float)(summary.getBurned().getActivity_percent() / 100));
        UIHelper.setViewWeight(rltExercise, (float)(summary.getBurned().getExercise_percent() / 100));

        // One radius of 3dp in pixels is used for every rounded corner below.
        float cornerRadius = Utils.convertDpToPixel(3,getContext());

        // setCornerRadii takes x,y pairs for top-left, top-right, bottom-right and bottom-left,
        // and mutate() keeps the change off any other view sharing the drawable. BMR rounds only
        // its right corners when surplus, activity and exercise together exceed 1; otherwise it
        // rounds all four, e.g. activity 0.5 plus exercise 0.4 gives 0.9 and all corners round.
        if (summary.getBurned().getSurplus_percent() +
                summary.getBurned().getActivity_percent() +
                summary.getBurned().getExercise_percent() > 1)
        {
            ((GradientDrawable) rltBmr.getBackground().mutate()).setCornerRadii(new float[]{0, 0,
                    cornerRadius,cornerRadius,
                    cornerRadius,cornerRadius,
                    0,0});
        }
        else
        {
            ((GradientDrawable) rltBmr.getBackground().mutate()).setCornerRadii(new float[]{cornerRadius,cornerRadius,
                    cornerRadius,cornerRadius,
                    cornerRadius,cornerRadius,
                    cornerRadius,cornerRadius});
        }

        // Activity is square when surplus plus exercise exceeds 1 and BMR also exceeds 1, rounds
        // only its right corners when just surplus plus exercise exceeds 1, and otherwise rounds
        // only its left corners.
        if (summary.getBurned().getSurplus_percent() +
                summary.getBurned().getExercise_percent() > 1 &&
                summary.getBurned().getBmr_percent() > 1)
        {
            ((GradientDrawable) rltActivity.getBackground().mutate()).setCornerRadii(new float[]{0, 0,
                    0,0,
                    0,0,
                    0,0});
        }
        else if (summary.getBurned().getSurplus_percent() +
                summary.getBurned().getExercise_percent() > 1)
        {
            ((GradientDrawable) rltActivity.getBackground().mutate()).setCornerRadii(new float[]{0, 0,
                    cornerRadius,cornerRadius,
                    cornerRadius,cornerRadius,
                    0,0});
        }
        else
        {
            ((GradientDrawable) rltActivity.getBackground().mutate()).setCornerRadii(new float[]{ cornerRadius,cornerRadius,
                    0,0,
                    0,0,
                    cornerRadius,cornerRadius});
        }

        // Exercise is square when surplus and BMR or activity all show, and rounds only its
        // right corners when just surplus shows. Otherwise it rounds only its left corners.
        if (summary.getBurned().getSurplus_percent()  > 1 &&
                summary.getBurned().getBmr_percent() +
                        summary.getBurned().getActivity_percent() > 1)
        {
            ((GradientDrawable) rltExercise.getBackground().mutate()).setCornerRadii(new float[]{0, 0,
                    0,0,
                    0,0,
                    0,0});
        }
        else if (summary.getBurned().getSurplus_percent() > 1)
        {
            ((GradientDrawable) rltExercise.getBackground().mutate()).setCornerRadii(new float[]{0, 0,
                    cornerRadius,cornerRadius,
                    cornerRadius,cornerRadius,
                    0,0});
        }
        else
        {
            ((GradientDrawable) rltExercise.getBackground().mutate()).setCornerRadii(new float[]{cornerRadius, cornerRadius,
                    0,0,
                    0,0,
                    cornerRadius,cornerRadius});
        }

        // Surplus rounds all four corners when activity, exercise and BMR together exceed 1, and
        // otherwise only its right corners.
        if (summary.getBurned().getActivity_percent() +
                summary.getBurned().getExercise_percent() +
                summary.getBurned().getBmr_percent() > 1)
        {
            ((GradientDrawable) rltSurplus.getBackground().mutate()).setCornerRadii(new float[]{cornerRadius, cornerRadius,
                    cornerRadius,cornerRadius,
                    cornerRadius,cornerRadius,
                    cornerRadius,cornerRadius});
        }
        else
        {
            ((GradientDrawable) rltSurplus.getBackground().mutate()).setCornerRadii(new float[]{0, 0,
                    cornerRadius,cornerRadius,
                    cornerRadius,cornerRadius,
                    0,0});
        }

    }

    @Override
    public void onClick(View v)
    {
        PointerPopupWindow popup;

        // BMR, activity and exercise popups pass the burned total along with their own kcal, while
        // the surplus popup uses the overload that takes only its kcal.
        switch (v.getId())
        {
            case R.id.rltBmr:
                // Each case repeats the null check because a segment can be tapped before setBars
                // has stored a summary.
                if (summary == null)
                {
                    UIHelper.showToast(getContext(), "No summary data ...");
                    return;
                }
                popup = UIHelper.createPopup("Bmr", summary.getBurned().getBmr_kcal(),summary.getBurned().getTotal(), getContext());
                popup.showAsPointer(v);
                break;
            case R.id.rltActivity:
                if (summary == null)
                {
                    UIHelper.showToast(getContext(), "No summary data ...");
                    return;
                }
                popup = UIHelper.createPopup("Activity", summary.getBurned().getActivity_kcal(), summary.getBurned().getTotal(), getContext());
                popup.showAsPointer(v);
                break;
            case R.id.rltExercise:
                if (summary == null)
                {
                    UIHelper.showToast(getContext(), "No summary data ...");
                    return;
                }
                popup = UIHelper.createPopup("Exercise", summary.getBurned().getExercise_kcal(), summary.getBurned().getTotal(), getContext());
                popup.showAsPointer(v);
                break;
            case R.id.rltSurplus:
                if (summary == null)
                {
                    UIHelper.showToast(getContext(), "No summary data ...");
                    return;
                }
                popup = UIHelper.createPopup("Caloric Surplus", summary.getBurned().getSurplus_kcal(), getContext());
                popup.showAsPointer(v);
                break;
        }
    }
}
