/*
 * Shows the food-suggestion options screen and saves each choice to the host activity's private
 * preferences as soon as the user makes it. When the view is built, each exclusion switch is set
 * from a boolean stored under its SuggestFoodsFragment.OracleExclusions constant name, and one
 * diet radio button is checked from an int stored under "suggest_choice". Switch clicks go through
 * onClick to saveTagExclusion, and radio changes go through checkChanged to
 * saveChoiceSelectOrdinal, so the preference keys here must stay in step with whatever reads them.
 */
package com.fenrovo.android.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.fenrovo.android.R;
import com.rey.material.widget.Switch;

public class SuggestOptionsFragment extends BaseFragment implements View.OnClickListener {

    private Switch dairySwitch;
    private Switch nutsSwitch;
    private Switch suplSwitch;
    private Switch seafoodSwitch;
    private Switch myRecipesSwitch;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Empties the parent before inflating, so views left in the container do not sit under
        // this screen; the inflated view is still attached by the fragment system, not here.
        if (container != null) {
            container.removeAllViews();
        }
        View vg = inflater.inflate(R.layout.fragment_suggest_options, container, false);

        vg.findViewById(R.id.suggestOptionsBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().onBackPressed();
            }
        });

        // getPreferences uses a file private to the current activity, so these settings are shared
        // only with code that reads the same activity's preferences.
        SharedPreferences preferences = getActivity().getPreferences(Context.MODE_PRIVATE);

        dairySwitch = (Switch) vg.findViewById(R.id.swSuggestDairy);
        // A click listener is used rather than a checked-change listener, so the setChecked call
        // that restores the stored value does not write it straight back; a key never saved reads
        // as false, meaning not excluded.
        dairySwitch.setOnClickListener(this);
        dairySwitch.setChecked(preferences.getBoolean(SuggestFoodsFragment.OracleExclusions.Dairy.name(), false));

        nutsSwitch = (Switch) vg.findViewById(R.id.swSuggestNuts);
        nutsSwitch.setOnClickListener(this);
        nutsSwitch.setChecked(preferences.getBoolean(SuggestFoodsFragment.OracleExclusions.Nuts.name(), false));

        suplSwitch = (Switch) vg.findViewById(R.id.swSuggestSupplements);
        suplSwitch.setOnClickListener(this);
        suplSwitch.setChecked(preferences.getBoolean(SuggestFoodsFragment.OracleExclusions.Supplement.name(), false));

        seafoodSwitch = (Switch) vg.findViewById(R.id.swSuggestSeafood);
        seafoodSwitch.setOnClickListener(this);
        seafoodSwitch.setChecked(preferences.getBoolean(SuggestFoodsFragment.OracleExclusions.Seafood.name(), false));

        myRecipesSwitch = (Switch) vg.findViewById(R.id.swSuggestRecipes);
        myRecipesSwitch.setOnClickListener(this);
        myRecipesSwitch.setChecked(preferences.getBoolean(SuggestFoodsFragment.OracleExclusions.MY_RECIPES.name(), false));

        // The int is 0 for diet, 1 for vegetarian and 2 for vegan, matching checkChanged; any
        // other stored value leaves no button checked here.
        int choice = preferences.getInt("suggest_choice", 0);
        RadioButton radioButton;

        switch (choice) {
            case 0:
                radioButton = (RadioButton) vg.findViewById(R.id.suggestDietRadio);
                radioButton.setChecked(true);
                break;
            case 1:
                radioButton = (RadioButton) vg.findViewById(R.id.suggestVegetarianRadio);
                radioButton.setChecked(true);
                break;
            case 2:
                radioButton = (RadioButton) vg.findViewById(R.id.suggestVeganRadio);
                radioButton.setChecked(true);
                break;
        }

        // The listener is attached only after the stored button is checked, so restoring the
        // choice does not trigger a save.
        RadioGroup radioGroup = (RadioGroup) vg.findViewById(R.id.suggestDietRadioGroup);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int id) {

                RadioButton choice = (RadioButton) radioGroup.findViewById(id);
                checkChanged(choice);
            }
        });

        return vg;
    }

    /**
     * Turns the checked button's id back into the same 0, 1 or 2 ordinal that onCreateView reads;
     * an id outside these three saves nothing.
     */
    private void checkChanged(RadioButton view) {
        int id = view.getId();
        switch (id) {
            case R.id.suggestDietRadio:
                saveChoiceSelectOrdinal(0);
                break;
            case R.id.suggestVegetarianRadio:
                saveChoiceSelectOrdinal(1);
                break;
            case R.id.suggestVeganRadio:
                saveChoiceSelectOrdinal(2);
                break;
        }
    }

    @Override
    public void onClick(View view) {
        // Each case saves the switch's checked state as read when the click arrives, under that
        // switch's own exclusion key.
        switch (view.getId()) {
            case R.id.swSuggestNuts:
                saveTagExclusion(SuggestFoodsFragment.OracleExclusions.Nuts, nutsSwitch.isChecked());
                break;
            case R.id.swSuggestDairy:
                saveTagExclusion(SuggestFoodsFragment.OracleExclusions.Dairy, dairySwitch.isChecked());
                break;
            case R.id.swSuggestSeafood:
                saveTagExclusion(SuggestFoodsFragment.OracleExclusions.Seafood, seafoodSwitch.isChecked());
                break;
            case R.id.swSuggestSupplements:
                saveTagExclusion(SuggestFoodsFragment.OracleExclusions.Supplement, suplSwitch.isChecked());
                break;
            case R.id.swSuggestRecipes:
                saveTagExclusion(SuggestFoodsFragment.OracleExclusions.MY_RECIPES, myRecipesSwitch.isChecked());
                break;
        }
    }

    private void saveChoiceSelectOrdinal(int choice) {

        SharedPreferences preferences = getActivity().getPreferences(Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("suggest_choice", choice);
        // commit writes the value before returning, so a screen that reads "suggest_choice" right
        // after going back sees the new choice.
        editor.commit();
    }

    private void saveTagExclusion(SuggestFoodsFragment.OracleExclusions tag, boolean value) {

        SharedPreferences preferences = getActivity().getPreferences(Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(tag.name(), value);
        editor.commit();
    }
}
