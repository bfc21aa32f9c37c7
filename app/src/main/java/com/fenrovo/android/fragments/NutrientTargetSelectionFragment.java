/*
 * Builds a screen that lists every nutrient of one category, each with a Min row and a Max row,
 * and saves edits to each nutrient's Target in the background. onCreate picks the category, and
 * initView creates one TargetContainer per nutrient, which its two buildRow calls fill with the
 * value fields, the Visible and Custom switches and the Target. A field losing focus, or the
 * Visible switch changing, calls performSave, which checks the text, copies it into the Target and
 * runs EditTargetsTask to send it and then update the user's targets cache. Turning the Custom
 * switch off runs SuggestTask instead, which fetches a suggested Target, writes it into the fields
 * and saves it through performSave.
 */
package com.fenrovo.android.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenrovo.android.Crondroid;
import com.fenrovo.android.FenrovoApplication;
import com.fenrovo.android.R;
import com.fenrovo.android.activities.MainActivity;
import com.fenrovo.android.exceptions.QueryException;
import com.fenrovo.android.helpers.UIHelper;
import com.fenrovo.android.model.NutrientInfo;
import com.fenrovo.android.model.Target;
import com.fenrovo.android.utils.FenrovoQuery;
import com.fenrovo.android.utils.Utils;
import com.rey.material.widget.Switch;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class NutrientTargetSelectionFragment extends BaseFragment {
    /**
     * Progress dialog opened by SuggestTask.onPreExecute; both tasks' onPostExecute and
     * onDestroyView close it through Crondroid.dismiss.
     */
    ProgressDialog dialog;
    /**
     * Holds the first category only until onCreate replaces it from the fragment arguments, which
     * happens before initView reads it.
     */
    private NutrientInfo.Category category = NutrientInfo.Category.values()[0];
    /**
     * One entry per nutrient, appended by initView in display order; SuggestTask searches it by
     * nutrient id to find the rows to refill.
     */
    List<TargetContainer> targetContainers = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The argument is a Category ordinal: a missing key gives 0, the first category, and an
        // index outside the enum throws ArrayIndexOutOfBoundsException. getArguments() must not be
        // null here.
        category = NutrientInfo.Category.values()[getArguments().getInt("nutrientCategoryIndex", 0)];
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if(container != null){
            // Empties the container before inflating, so views left in it by an earlier fragment
            // are not shown with this layout.
            container.removeAllViews();
        }

        View view = inflater.inflate(R.layout.fragment_nutrient_target_selection, container, false);

        initView((LinearLayout) view.findViewById(R.id.layout_nutrient_target_container));

        return view;
    }

    private void initView(LinearLayout layout){
        // A tap on the list background closes the soft keyboard.
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
            }
        });

        TextView category_label = (TextView) layout.findViewById(R.id.nutrientCategoryHeader);
        category_label.setText(category.name());
        // The category's nutrients are copied into a new list before the loop walks them.
        List<NutrientInfo> nutrientInfoList = new ArrayList<NutrientInfo>(NutrientInfo.getCategory(category));

        // Read once and passed to every buildRow call, so a change to this preference shows only
        // when the view is built again.
        int macroIndex = FenrovoQuery.getIntPref("macroIndex", 0);

        for (final NutrientInfo info : nutrientInfoList) {
            TargetContainer targetContainer = new TargetContainer();

            final TextView label = new TextView(getContext());
            LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            int mleft = (int) Utils.convertDpToPixel(5, getContext());
            // Nutrients with a parent id get triple the left margin: 5 dp becomes 5 + 5*2 = 15 dp,
            // which indents them under their parent.
            if(info.getParentId() != null){
                mleft += mleft*2;
            }

            labelParams.setMargins(mleft, 0, 0, 0);
            label.setLayoutParams(labelParams);
            label.setTextColor(ContextCompat.getColor(getContext(), R.color.black));
            label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            label.setText(info.getName() + " (" + info.getUnit() + ")");
            layout.addView(label);

            // Min row first: it stores minText and visibleSwitch, then the Max row stores maxText
            // and customSwitch. performSave and the switch listener read all four, so both rows
            // must exist before any of them fires.
            LinearLayout topRow = buildRow(true, info, targetContainer, macroIndex);
            layout.addView(topRow);

            LinearLayout bottomRow = buildRow(false, info, targetContainer, macroIndex);
            layout.addView(bottomRow);

            // Only sparse nutrients get a warning row; for every other nutrient warningLayout
            // stays null, which the switch listener checks for.
            if (NutrientInfo.isSparse(info)) {
                LinearLayout ll = new LinearLayout(getContext());
                ll.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                TextView tv = new TextView(getContext());
                tv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                int padding = (int) Utils.convertDpToPixel(10, getContext());
                tv.setPadding(padding,padding, padding, padding);
                tv.setTextColor(ContextCompat.getColor(getContext(), R.color.true_red));
                tv.setText("Warning: Our food database currently contains very sparse data for " + info.getName());

                // Starts hidden even when the target is already visible. The Visible switch gets
                // its first state before its listener is attached, so the warning only appears
                // after a later change to on.
                ll.setVisibility(View.GONE);
                ll.addView(tv);
                targetContainer.warningLayout = ll;

                layout.addView(ll);
            }

            View separator = new View(getContext());

            // A 1-pixel black line with 15 dp above and below separates one nutrient from the
            // next.
            LinearLayout.LayoutParams sepParams = new LinearLayout.LayoutParams(
                     LinearLayout.LayoutParams.MATCH_PARENT, 1);
            sepParams.setMargins(0,(int)Utils.convertDpToPixel(15, getContext()),0,(int)Utils.convertDpToPixel(15, getContext()));
            separator.setLayoutParams(sepParams);
            separator.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.black));

            layout.addView(separator);

            targetContainers.add(targetContainer);
        }
    }

    private void hideKeyboard(){
        // Uses the window token of the fragment's root view, so it needs getView() to be non-null,
        // as it is while the layout is shown.
        InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
    }

    /**
     * Builds one row: a 0.6-weight box holding the "Min:"/"Max:" label and the value field, and a
     * 0.4-weight box holding the Visible or Custom label and a Switch. isMin decides which
     * TargetContainer members take the field and switch, and which Target flag sets the switch.
     * Both calls set targetContainer.target, so after the Max row the container holds the Target
     * fetched by that second call.
     */
    private LinearLayout buildRow(boolean isMin, final NutrientInfo info, final TargetContainer targetContainer, int macroIndex) {
        LinearLayout rowLayout = new LinearLayout(getContext());

        LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        rowParams.setMargins(0, (int)Utils.convertDpToPixel(5, getContext()), 0, 0);
        rowLayout.setLayoutParams(rowParams);
        rowLayout.setOrientation(LinearLayout.HORIZONTAL);
        rowLayout.setWeightSum(1f);

        LinearLayout editBoxLayout = new LinearLayout(getContext());
        LinearLayout.LayoutParams editBoxParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 0.6f);
        editBoxLayout.setOrientation(LinearLayout.HORIZONTAL);
        editBoxLayout.setGravity(Gravity.CENTER);
        editBoxLayout.setWeightSum(1f);
        editBoxParams.setMargins(0,0,(int)Utils.convertDpToPixel(10, getContext()),0);
        editBoxLayout.setLayoutParams(editBoxParams);

        TextView typeLabel = new TextView(getContext());
        LinearLayout.LayoutParams typeParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 0.2f);
        typeParams.setMargins((int)Utils.convertDpToPixel(10, getContext()),0,(int)Utils.convertDpToPixel(12, getContext()),0);
        typeLabel.setLayoutParams(typeParams);
        typeLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        typeLabel.setTextColor(ContextCompat.getColor(getContext(), R.color.black));
        typeLabel.setText(isMin ? "Min:" : "Max:");

        targetContainer.target = Target.getTarget(info.getId());
        // Created before the branch so the dynamic branch can set its visibility.
        Switch toggle = new Switch(getContext());

        TextView valueField;
        // With macroIndex 0, every nutrient gets an editable field. Otherwise the ids rejected by
        // isEditable get a "Dynamic" link to the diet settings and are marked dynamic, which stops
        // performSave from writing their bounds.
        if(macroIndex == 0 || isEditable(targetContainer.target)){
            valueField = new EditText(getContext());

            // setTargetText looks up the Target by id again and fills in the text.
            setTargetText((EditText) valueField, Target.getTarget(info.getId()), isMin);

            if (!isMin) {
                valueField.setImeOptions(EditorInfo.IME_ACTION_DONE);
            }
        } else {
            valueField = new TextView(getContext());

            valueField.setText("Dynamic");
            valueField.setTextColor(ContextCompat.getColor(getContext(), R.color.true_blue));
            valueField.setClickable(true);
            valueField.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    gotoMacroSettings();
                }
            });

            // The Min row keeps its Visible switch. The Max row's Custom switch is hidden because
            // performSave ignores it, and the bounds, for dynamic containers.
            targetContainer.dynamic = true;
            if(isMin){
                toggle.setVisibility(View.VISIBLE);
            } else {
                toggle.setVisibility(View.GONE);
            }
        }

        // Inside the box's weightSum of 1, the type label takes 0.2 and the value field takes 0.8.
        valueField.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 0.8f));
        valueField.setGravity(Gravity.CENTER);
        valueField.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        valueField.setInputType(8194);
        int p = (int) Utils.convertDpToPixel(5, getContext());
        valueField.setPadding(p,p,p,p);
        valueField.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.ic_input_bg));
        valueField.setHint(isMin ? "Minimum" : "Maximum");

        editBoxLayout.addView(typeLabel);
        editBoxLayout.addView(valueField);

        LinearLayout toggleLayout = new LinearLayout(getContext());
        LinearLayout.LayoutParams toggleLayoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 0.4f);
        toggleLayout.setOrientation(LinearLayout.HORIZONTAL);
        toggleLayout.setLayoutParams(toggleLayoutParams);

        TextView enabledLabel = new TextView(getContext());
        LinearLayout.LayoutParams toggleLabelParams = new LinearLayout.LayoutParams((int)Utils.convertDpToPixel(60, getContext()), LinearLayout.LayoutParams.WRAP_CONTENT);
        enabledLabel.setText(isMin ? "Visible" : "Custom");
        enabledLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        enabledLabel.setTextColor(ContextCompat.getColor(getContext(), R.color.black));
        enabledLabel.setLayoutParams(toggleLabelParams);

        LinearLayout.LayoutParams toggleParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        toggleParams.gravity = Gravity.CENTER_VERTICAL;
        toggle.setLayoutParams(toggleParams);

        toggleLayout.addView(enabledLabel);
        toggleLayout.addView(toggle);

        rowLayout.addView(editBoxLayout);
        rowLayout.addView(toggleLayout);

        // The switches get their first state here, before the listener below is attached, so
        // building the row neither saves nor starts a SuggestTask.
        if(isMin) {
            targetContainer.minText = valueField;
            targetContainer.visibleSwitch = toggle;
            toggle.setChecked(targetContainer.target.isVisible());
        } else {
            toggle.setChecked(targetContainer.target.isCustomTarget());
            targetContainer.maxText = valueField;
            targetContainer.customSwitch = toggle;
        }

        // Leaving either field saves both bounds of the nutrient, because performSave reads
        // minText and maxText together.
        valueField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b == false) {
                    performSave(targetContainer);
                }
            }
        });

        toggle.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(Switch aSwitch, boolean b) {
                // Both rows share this listener code, so the switch is told apart by identity.
                // Turning Custom on only enables the fields and saves nothing until a field loses
                // focus. Turning it off disables them and asks for a suggestion, which SuggestTask
                // then saves.
                if (aSwitch == targetContainer.customSwitch) {
                    targetContainer.maxText.setEnabled(b);
                    targetContainer.minText.setEnabled(b);
                    if (!b) {
                        SuggestTask st = new SuggestTask();
                        st.execute(targetContainer.target.getNutrientId());
                    }
                }
                else {
                    // Any other switch is the Visible one. For sparse nutrients the warning
                    // follows its state, and then the change is saved.
                    if (NutrientInfo.isSparse(info)) {
                        if (targetContainer.warningLayout != null && b) {
                            targetContainer.warningLayout.setVisibility(View.VISIBLE);
                        }
                        else if (targetContainer.warningLayout != null && !b) {
                            targetContainer.warningLayout.setVisibility(View.GONE);
                        }
                    }

                    performSave(targetContainer);
                }
            }
        });

        return rowLayout;
    }

    /**
     * Fills a field with a bound. For a dynamic macro target, when macroIndex is nonzero and the
     * diary has a summary, it uses the summary's macro targets: carbs of 200 show Min "200.00" and
     * Max "220.00". Any other dynamic id matches no case and leaves the text unchanged. Otherwise
     * it shows the stored bound, or empty text when it is null. Either way the field is then
     * enabled only for custom targets.
     */
    private void setTargetText(EditText editText, Target target, boolean isMin) {
        if(target.isDynamicMacroNutrient() && FenrovoQuery.getIntPref("macroIndex", 0) != 0 && FenrovoApplication.getDiary().getSummary() != null) {

            // Dynamic macro targets: the maximum is shown 10% above the minimum
            switch (target.getNutrientId()) {
                case NutrientInfo.NET_CARBS:
                case NutrientInfo.CARBOHYDRATES:
                    if(isMin){
                        editText.setText(String.format(Locale.CANADA, "%.2f", FenrovoApplication.getDiary().getSummary().getMacroTargets().getCarbs()));
                    } else {
                        editText.setText(String.format(Locale.CANADA, "%.2f", FenrovoApplication.getDiary().getSummary().getMacroTargets().getCarbs()*1.10));
                    }
                    break;

                case NutrientInfo.LIPIDS:
                    if(isMin){
                        editText.setText(String.format(Locale.CANADA, "%.2f", FenrovoApplication.getDiary().getSummary().getMacroTargets().getFat()));
                    } else {
                        editText.setText(String.format(Locale.CANADA, "%.2f", FenrovoApplication.getDiary().getSummary().getMacroTargets().getFat()*1.10));
                    }
                    break;

                case NutrientInfo.CALORIES:
                    if(isMin){
                        editText.setText(String.format(Locale.CANADA, "%.2f", FenrovoApplication.getDiary().getSummary().getMacroTargets().getEnergy()));
                    } else {
                        editText.setText(String.format(Locale.CANADA, "%.2f", FenrovoApplication.getDiary().getSummary().getMacroTargets().getEnergy()*1.10));
                    }
                    break;

                case NutrientInfo.PROTEIN:
                    if(isMin){
                        editText.setText(String.format(Locale.CANADA, "%.2f", FenrovoApplication.getDiary().getSummary().getMacroTargets().getProtein()));
                    } else {
                        editText.setText(String.format(Locale.CANADA, "%.2f", FenrovoApplication.getDiary().getSummary().getMacroTargets().getProtein()*1.10));
                    }
                    break;
            }

        } else if (isMin) {
            if (target.getMin() == null) {
                editText.setText("");
            }
            else {
                // Locale.CANADA writes a period as the decimal mark, which Double.valueOf in
                // performSave parses back; 12.5 shows as "12.50".
                editText.setText(String.format(Locale.CANADA, "%.2f", target.getMin()));
            }
        }
        else
        {
            if (target.getMax() == null) {
                editText.setText("");
            }
            else {
                editText.setText(String.format(Locale.CANADA, "%.2f", target.getMax()));
            }
        }
        editText.setEnabled(target.isCustomTarget());

    }
    
    /**
     * Rejects the five macro ids, whose bounds come from diet settings, and accepts every other
     * id. buildRow only asks when macroIndex is nonzero.
     */
    boolean isEditable(Target target){
        switch (target.getNutrientId()) {
            case NutrientInfo.NET_CARBS:
            case NutrientInfo.CARBOHYDRATES:
            case NutrientInfo.LIPIDS:
            case NutrientInfo.CALORIES:
            case NutrientInfo.PROTEIN:
                return false;
            default:
                return true;
        }
    }

    /**
     * Checks both fields, copies them into the Target and sends it. For example, min "abc" shows a
     * toast and stops before anything is changed or sent. Min "" with max "50" stores a null
     * minimum and a maximum of 50.0.
     */
    public void performSave(final TargetContainer tc) {
        String min = tc.minText.getText().toString();
        String max = tc.maxText.getText().toString();

        // Blank text is allowed and later becomes a null bound. Dynamic containers skip the check
        // because their fields hold the word "Dynamic" rather than a number.
        if (min != null && min.trim().equals("") != true && !tc.dynamic) {
            try {
                Double.valueOf(min);
            }
            catch(NumberFormatException numberFormatException) {
                UIHelper.showToast(getContext(), "Please input a numeric value for " + NutrientInfo.get(tc.target.getNutrientId()).getName());
                return;
            }
        }

        if (max != null && max.trim().equals("") != true && !tc.dynamic) {
            try {
                Double.valueOf(max);
            }
            catch(NumberFormatException numberFormatException) {
                UIHelper.showToast(getContext(), "Please input a numeric value for " + NutrientInfo.get(tc.target.getNutrientId()).getName());
                return;
            }
        }

        // Dynamic containers keep their bounds and custom flag; only the Visible switch is taken.
        tc.target.setVisible(tc.visibleSwitch.isChecked());
        if(!tc.dynamic) {
            String minValue = tc.minText.getText().toString();
            String maxValue = tc.maxText.getText().toString();

            // Parsing cannot throw here: any non-blank text that is not numeric already returned
            // above.
            Double newMin = (minValue.trim().equals("") ? null : Double.valueOf(minValue));
            Double newMax = (maxValue.trim().equals("") ? null : Double.valueOf(maxValue));

            tc.target.setMax(newMax);
            tc.target.setMin(newMin);
            tc.target.setCustomTarget(tc.customSwitch.isChecked());
        }

        // The send runs off the main thread, and the targets cache changes only after it succeeds.
        EditTargetsTask et = new EditTargetsTask();
        et.execute(tc);
    }

    /**
     * Swaps realtabcontent for DietSettingsFragment and records the change on the back stack under
     * "Profile", so Back returns to this screen. executePendingTransactions applies the swap at
     * once instead of on a later pass of the main thread.
     */
    private void gotoMacroSettings(){
        DietSettingsFragment fragment = new DietSettingsFragment();
        fragment.setFromProfile();

        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.addToBackStack("Profile");
        transaction.replace(R.id.realtabcontent, fragment, "Profile");
        transaction.commit();
        getFragmentManager().executePendingTransactions();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closes a progress dialog that may still be open, so it does not stay on screen after the
        // layout is gone.
        Crondroid.dismiss(dialog);
    }

    /**
     * Takes one nutrient id, shows an indeterminate progress dialog, and calls
     * FenrovoQuery.suggestTarget off the main thread. It returns null after reporting a
     * QueryException; otherwise onPostExecute puts the suggestion into the matching container's
     * fields and saves it.
     */
    class SuggestTask extends AsyncTask<Integer, Void, Target> {
        @Override
        protected void onPreExecute() {
            dialog = ProgressDialog.show(getContext(), "", "Loading...", true);
        }

        @Override
        protected Target doInBackground(Integer... integers) {
            boolean success=true;
            int id = integers[0];
            Target suggested = null;
            try{
                suggested = FenrovoQuery.suggestTarget(id);
            }catch(QueryException e){
                success=false;
                // The cast needs the host activity to be a MainActivity.
                Crondroid.handleError((MainActivity) getContext(), "", e);
            }
            if(!success)
                return null;
            return suggested;
        }

        @Override
        protected void onPostExecute(Target result) {
            super.onPostExecute(result);
            Crondroid.dismiss(dialog);
            if (result != null) {
                for (TargetContainer tc : targetContainers) {
                    // Stops at the first container with the same nutrient id; the break skips the
                    // rest of the list.
                    if (tc.target.getNutrientId() == result.getNutrientId()) {
                        tc.target = result;
                        if (tc.target.getMin() == null) {
                            tc.minText.setText("");
                        }
                        else {
                            tc.minText.setText(String.format(Locale.CANADA, "%.2f", tc.target.getMin()));
                        }

                        if (tc.target.getMax() == null) {
                            tc.maxText.setText("");
                        }
                        else {
                            tc.maxText.setText(String.format(Locale.CANADA, "%.2f", tc.target.getMax()));
                        }

                        // The Custom switch is normally still off when this runs from its
                        // listener, so performSave stores the suggestion with customTarget false.
                        performSave(tc);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Sends the container's Target through FenrovoQuery.editTarget and hands the container on when
     * that succeeds, or null after reporting a QueryException. onPostExecute then puts the sent
     * Target into the current user's targets cache.
     */
    public class EditTargetsTask extends AsyncTask<TargetContainer, Void, TargetContainer> {
        @Override
        protected void onPreExecute() {
            if(!isResumed()){
                return;
            }
        }

        @Override
        protected TargetContainer doInBackground(TargetContainer... args) {
            boolean success=true;
            try{
                FenrovoQuery.editTarget(args[0].target);
            }catch(QueryException e){
                success=false;
                // The cast needs the fragment to be attached to an Activity when the error is
                // reported.
                Crondroid.handleError((Activity) getContext(), "", e);
            }
            if(!success)
                return null;
            return args[0];
        }

        @Override
        protected void onPostExecute(TargetContainer result) {
            super.onPostExecute(result);
            Crondroid.dismiss(dialog);
            // a failed save was reported in doInBackground
            if (result == null) return;
            try {
                // Runs only after the server accepted the Target, so the cache holds only values
                // that were sent. A failure here is printed and reported, not thrown.
                FenrovoApplication.get().getCurrentUser().getTargetsCache().put(result.target);
            }catch (Exception e){
                e.printStackTrace();
                Crondroid.handleError((Activity) getContext(), "", e);
            }
        }
    }

    /**
     * Groups one nutrient's views and its Target. The two buildRow calls fill it, and performSave
     * and SuggestTask read it. minText and maxText are typed TextView because dynamic rows use
     * plain TextViews, and dynamic is set only for rows given the "Dynamic" link.
     */
    private static class TargetContainer {
        TextView minText;
        TextView maxText;
        LinearLayout warningLayout;
        Switch visibleSwitch;
        Switch customSwitch;
        Target target;
        boolean dynamic = false;
    }
}
