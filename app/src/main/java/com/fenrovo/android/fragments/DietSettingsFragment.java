/*
 * Shows and edits the user's macronutrient diet settings: a chosen diet profile, fixed
 * per-nutrient targets, a keto strictness level and several net-carb switches. onCreateView reads
 * the stored preferences into fields and binds the views and listeners. refreshDietProfile and
 * updateKetoValues then show the layout and values that match the profile index. Profile index 0
 * shows a min/max grid of fixed targets whose rows open EditTargetActivity, and the edits come
 * back through onActivityResult. The last profile shows editable protein/carb/fat fields, and
 * index 5 shows the keto fields. Preference writes and target loads run on new worker threads,
 * mostly through changePref, and any repaint after them is posted back with runOnUiThread.
 */
package com.fenrovo.android.fragments;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenrovo.android.Crondroid;
import com.fenrovo.android.FenrovoApplication;
import com.fenrovo.android.R;
import com.fenrovo.android.activities.EditTargetActivity;
import com.fenrovo.android.helpers.UIHelper;
import com.fenrovo.android.model.NutrientInfo;
import com.fenrovo.android.model.Target;
import com.fenrovo.android.model.caches.FoodCache;
import com.fenrovo.android.utils.FenrovoQuery;
import com.fenrovo.android.utils.Utils;
import com.google.common.base.Strings;
import com.rey.material.widget.Switch;

/**
 * Implements View.OnClickListener only for the two switches that register the fragment itself,
 * routed by view id in onClick.
 */
public class DietSettingsFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Profile state loaded from preferences by initValues; mDietProfileIndex selects a row of
     * SummaryFragment.MACRO_CHOICES and is changed by the profile dialog.
     */
    int mDietProfileIndex, mDietProfileProtein, mDietProfileCarb, mDietProfileFat;
    /**
     * Display names of the profiles, one per MACRO_CHOICES row in the same order, so a dialog
     * position is also a profile index; filled in initValues.
     */
    String[] mDietProfiles = new String[SummaryFragment.MACRO_CHOICES.length];
    TextView tvStrictness, tvDietProfile, edtCarbMin, edtCarbMax, edtFatMin, edtFatMax,
            edtProMin, edtProMax, edtEnMin, edtEnMax;

    EditText edtKetoProtein, edtKetoCarbs, edtDynamicCarbs, edtDynamicFat, edtDynamicProtein;
    /**
     * Keto strictness choices; these strings must match the case labels in updateKetoValues and
     * are the values stored under macro.keto.level, so renaming one breaks both.
     */
    String[] strictTitles = {"Rigorous", "Moderate", "Relaxed", "Custom"};
    /**
     * Request code that pairs startActivityForResult in gotoEditTarget with the check in
     * onActivityResult.
     */
    public static final int MACRO_SETTINGS_EDIT = 10001;

    LinearLayout fixedTargetsEditLayout, macroSettings, ketoSettings, ketoStrict, lrtDietProfile,
            energyLayout, proteinLayout, carbLayout, fatLayout, netCarbsLayout;

    Switch swFullMacroNutrientBreakdown, swUseNetCarbs, swIncludeSugar, ketoAthleticSwitch;

    /**
     * Current keto strictness name; read from preferences, changed by the strictness dialog, and
     * written back only by saveKeto.
     */
    String ketoLevel = null;
    /**
     * Whether carb targets mean net carbs; decides which carb target the fixed grid shows and
     * which one the carb row edits.
     */
    boolean mUseNetCarbs;
    TextView fixedCarbsLabel;
    TextView enMinUnit, enMaxUnit, proMinUnit, proMaxUnit, carbMinUnit, carbMaxUnit, fatMinUnit,
            fatMaxUnit;

    /**
     * Set by setFromProfile; when true, onCreateView empties the container before inflating.
     */
    private boolean fromProfile = false;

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

        // Only after setFromProfile has been called: the container's existing children are removed
        // before the new layout is inflated.
        if (fromProfile && container != null) {
            container.removeAllViews();
        }
        View v = inflater.inflate(R.layout.fragment_diet_settings, container, false);
        // Order matters: initValues fills mUseNetCarbs, ketoLevel and the profile names that
        // setupViews reads, and refreshDietProfile and updateKetoValues need the views that
        // setupViews binds.
        initValues();
        setupViews(v);
        refreshDietProfile();
        updateKetoValues();
        return v;
    }

    private void initValues() {
        // Defaults apply when a key is unset: net carbs on, profile 0, a 0 split and Rigorous
        // strictness.
        mUseNetCarbs = FenrovoQuery.getBooleanPref("targets.macros.netcarbs", true);
        mDietProfileIndex = FenrovoQuery.getIntPref("macroIndex", 0);
        mDietProfileCarb = FenrovoQuery.getIntPref("macroCarbs", 0);
        mDietProfileFat = FenrovoQuery.getIntPref("macroLipids", 0);
        mDietProfileProtein = FenrovoQuery.getIntPref("macroProtein", 0);
        ketoLevel = FenrovoQuery.getPref("macro.keto.level", "Rigorous");
        // Column 0 of each MACRO_CHOICES row is the display name; column 1 holds the split that
        // refreshDietProfile parses.
        for (int i = 0; i < SummaryFragment.MACRO_CHOICES.length; i++) {
            mDietProfiles[i] = SummaryFragment.MACRO_CHOICES[i][0];
        }
    }

    private void setupViews(View v) {
        fixedCarbsLabel = (TextView) v.findViewById(R.id.fixedCarbsLabel);
        fixedCarbsLabel.setText(mUseNetCarbs ? "Net Carbs:" : "Carbs:");
        fixedTargetsEditLayout = (LinearLayout) v.findViewById(R.id.fixedTargetsEditLayout);
        swUseNetCarbs = (Switch) v.findViewById(R.id.swUseNetCarbs);
        swUseNetCarbs.setChecked(mUseNetCarbs);
        // Toggling persists the new value. Only on the fixed profile, whose grid is visible, is
        // the grid repainted, so the carb row swaps between net and total carbs.
        swUseNetCarbs.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(Switch view, boolean checked) {
                mUseNetCarbs = checked;
                changePref("targets.macros.netcarbs", String.valueOf(mUseNetCarbs),
                        String.valueOf(true));
                if (mDietProfileIndex == 0) {
                    updateFixedValues();
                }
            }
        });
        ketoAthleticSwitch = (com.rey.material.widget.Switch) v
                .findViewById(R.id.keto_athletic_switch);
        swFullMacroNutrientBreakdown = (Switch) v.findViewById(R.id.swMacronutrientBreakdown);
        swFullMacroNutrientBreakdown.setChecked(FenrovoQuery.getBooleanPref("targets.macros",
                true));
        // These two switches use the fragment itself as their click listener, so their writes go
        // through onClick by view id.
        swFullMacroNutrientBreakdown.setOnClickListener(this);
        swIncludeSugar = (Switch) v.findViewById(R.id.swIncludeSugarAlcohol);
        swIncludeSugar.setChecked(FenrovoQuery.includeSugarAlcoholInNetCarbs());
        swIncludeSugar.setOnClickListener(this);

        tvDietProfile = (TextView) v.findViewById(R.id.tvDietProfile);
        lrtDietProfile = (LinearLayout) v.findViewById(R.id.lrtDietProfile);

        edtDynamicCarbs = (EditText) v.findViewById(R.id.edtDynamicCarbs);
        edtDynamicFat = (EditText) v.findViewById(R.id.edtDynamicFat);
        edtDynamicProtein = (EditText) v.findViewById(R.id.edtDynamicProtein);

        edtKetoProtein = (EditText) v.findViewById(R.id.keto_protein_edit);
        edtKetoCarbs = (EditText) v.findViewById(R.id.keto_carb_edit);

        edtEnMin = (TextView) v.findViewById(R.id.energyMin);
        edtEnMax = (TextView) v.findViewById(R.id.energyMax);
        edtProMax = (TextView) v.findViewById(R.id.proteinMax);
        edtProMin = (TextView) v.findViewById(R.id.proteinMin);
        edtCarbMin = (TextView) v.findViewById(R.id.carbMin);
        edtCarbMax = (TextView) v.findViewById(R.id.carbMax);
        edtFatMax = (TextView) v.findViewById(R.id.fatMax);
        edtFatMin = (TextView) v.findViewById(R.id.fatMin);

        enMinUnit = (TextView) v.findViewById(R.id.enMinUnit);
        enMaxUnit = (TextView) v.findViewById(R.id.enMaxUnit);
        proMinUnit = (TextView) v.findViewById(R.id.proMinUnit);
        proMaxUnit = (TextView) v.findViewById(R.id.proMaxUnit);
        carbMaxUnit = (TextView) v.findViewById(R.id.carbMaxUnit);
        carbMinUnit = (TextView) v.findViewById(R.id.carbMinUnit);
        fatMaxUnit = (TextView) v.findViewById(R.id.fatMaxUnit);
        fatMinUnit = (TextView) v.findViewById(R.id.fatMinUnit);

        energyLayout = (LinearLayout) v.findViewById(R.id.energyFixedTargetEdit);
        // Each fixed-target row opens the editor for its nutrient id; the result returns through
        // onActivityResult.
        energyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gotoEditTarget(NutrientInfo.CALORIES);
            }
        });
        proteinLayout = (LinearLayout) v.findViewById(R.id.proteinFixedTargetEdit);
        proteinLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gotoEditTarget(NutrientInfo.PROTEIN);
            }
        });

        carbLayout = (LinearLayout) v.findViewById(R.id.carbFixedTargetEdit);
        // The carb row edits the same target the grid shows: NET_CARBS while mUseNetCarbs is set,
        // CARBOHYDRATES otherwise.
        carbLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!mUseNetCarbs) {
                    gotoEditTarget(NutrientInfo.CARBOHYDRATES);
                } else {
                    gotoEditTarget(NutrientInfo.NET_CARBS);
                }
            }
        });

        fatLayout = (LinearLayout) v.findViewById(R.id.fatFixedTargetEdit);
        fatLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gotoEditTarget(NutrientInfo.LIPIDS);
            }
        });

        lrtDietProfile.setClickable(true);
        lrtDietProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Single-choice dialog that preselects the current profile; positions map to
                // indexes because mDietProfiles follows MACRO_CHOICES order.
                new android.support.v7.app.AlertDialog.Builder(getHomeActivity())
                    .setTitle("Select your diet profile")
                    .setSingleChoiceItems(mDietProfiles, mDietProfileIndex,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // updateTargets takes the dynamic fields before
                                    // refreshDietProfile refills them for the new profile.
                                    mDietProfileIndex = which;
                                    updateTargets();
                                    refreshDietProfile();
                                    updateKetoValues();
                                    Crondroid.dismiss((AlertDialog) dialog);
                                }
                            }).show();
            }
        });

        tvStrictness = (TextView) v.findViewById(R.id.tvStrictness);
        tvStrictness.setText(ketoLevel);
        macroSettings = (LinearLayout) v.findViewById(R.id.diet_macro_settings);
        netCarbsLayout = (LinearLayout) v.findViewById(R.id.netcarbsLayout);
        ketoSettings = (LinearLayout) v.findViewById(R.id.diet_keto_settings);
        ketoStrict = (LinearLayout) v.findViewById(R.id.linear_keto_strict);
        ketoStrict.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Preselects the stored level; a ketoLevel not found in strictTitles leaves the
                // first choice, Rigorous, selected.
                int current = 0;
                for (int i = 0; i < strictTitles.length; i++) {
                    if (strictTitles[i].equals(ketoLevel)) {
                        current = i;
                        break;
                    }
                }
                new android.support.v7.app.AlertDialog.Builder(getHomeActivity())
                        .setTitle("Set your weight goal")
                        .setSingleChoiceItems(strictTitles, current,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Choosing a level only refills the keto fields; nothing
                                        // is stored until saveKeto runs from updateTargets or
                                        // onDestroyView.
                                        ketoLevel = strictTitles[which];
                                        tvStrictness.setText(strictTitles[which]);
                                        updateKetoValues();

                                        Crondroid.dismiss((AlertDialog) dialog);
                                    }
                                }).show();
            }
        });
    }

    /**
     * Shows the layout for mDietProfileIndex and fills the three dynamic fields. Preset profiles
     * take their split from column 1 of MACRO_CHOICES. The last profile takes it from preferences
     * and is the only one whose fields can be edited.
     */
    private void refreshDietProfile() {
        Integer protein = 0, carbs = 0, fat = 0;
        // The last MACRO_CHOICES row is the custom profile, handled in the else branch.
        if (mDietProfileIndex != SummaryFragment.MACRO_CHOICES.length - 1) {
            // Column 1 is a colon-separated protein:carbs:fat string; e.g. an entry "30:40:30"
            // yields 30, 40 and 30. Java's split drops trailing empty parts, so "30::" gives just
            // ["30"] and carbs and fat become null.
            String[] values = SummaryFragment.MACRO_CHOICES[mDietProfileIndex][1].split(":");
            // Index 5 shows only the keto section and its split is not parsed, so protein, carbs
            // and fat stay 0 and the hidden fields get "0".
            if (mDietProfileIndex != 5) {
                ketoSettings.setVisibility(View.GONE);
                // Index 0 swaps the macro fields for the fixed-target grid and fills it.
                if (mDietProfileIndex == 0) {
                    macroSettings.setVisibility(View.GONE);
                    fixedTargetsEditLayout.setVisibility(View.VISIBLE);
                    updateFixedValues();
                } else {
                    macroSettings.setVisibility(View.VISIBLE);
                    fixedTargetsEditLayout.setVisibility(View.GONE);
                }
                // A missing or empty part becomes null, which is shown below as an empty field
                // rather than 0; e.g. "30::20" gives carbs null and fat 20.
                protein = (values.length > 0 && !Strings.isNullOrEmpty(values[0])) ? Integer
                        .parseInt(values[0]) : null;
                carbs = (values.length > 1 && !Strings.isNullOrEmpty(values[1])) ? Integer
                        .parseInt(values[1]) : null;
                fat = (values.length > 2 && !Strings.isNullOrEmpty(values[2])) ? Integer
                        .parseInt(values[2]) : null;
            } else {
                fixedTargetsEditLayout.setVisibility(View.GONE);
                ketoSettings.setVisibility(View.VISIBLE);
                macroSettings.setVisibility(View.GONE);
            }

            // Preset splits are read-only; updateTargets relies on this enabled state to tell
            // whether the fields held a custom split.
            edtDynamicProtein.setEnabled(false);
            edtDynamicFat.setEnabled(false);
            edtDynamicCarbs.setEnabled(false);
        } else {
            // Custom profile: the split comes from the stored prefs, 0 for any unset key.
            protein = FenrovoQuery.getIntPref("macroProtein", 0);
            carbs = FenrovoQuery.getIntPref("macroCarbs", 0);
            fat = FenrovoQuery.getIntPref("macroLipids", 0);

            edtDynamicProtein.setEnabled(true);
            edtDynamicFat.setEnabled(true);
            edtDynamicCarbs.setEnabled(true);
            ketoSettings.setVisibility(View.GONE);
            fixedTargetsEditLayout.setVisibility(View.GONE);
            macroSettings.setVisibility(View.VISIBLE);
        }

        tvDietProfile.setText(mDietProfiles[mDietProfileIndex]);
        edtDynamicCarbs.setText(carbs == null ? "" : String.valueOf(carbs));
        edtDynamicFat.setText(fat == null ? "" : String.valueOf(fat));
        edtDynamicProtein.setText(protein == null ? "" : String.valueOf(protein));
        // These listeners are set again on every refresh, replacing the previous ones. They fire
        // on focus gain and on focus loss; on loss the keyboard is hidden. Each time, the field
        // text goes to changePref, which writes only when it differs from the stored value (empty
        // default).
        edtDynamicFat.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (!b) Utils.hideKeyboard(getActivity(), getView());
                changePref("macroLipids", edtDynamicFat.getText().toString(), "");
            }
        });
        edtDynamicCarbs.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (!b) Utils.hideKeyboard(getActivity(), getView());
                changePref("macroCarbs", edtDynamicCarbs.getText().toString(), "");
            }
        });
        edtDynamicProtein.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (!b) Utils.hideKeyboard(getActivity(), getView());
                changePref("macroProtein", edtDynamicProtein.getText().toString(), "");
            }
        });
    }

    /**
     * Persists a newly chosen profile off the UI thread. The index is saved first. When the
     * profile left was the custom one, its split is saved from the dynamic fields, unless keto (5)
     * is chosen, which stores its own fields through saveKeto. Targets are then reloaded, and for
     * the fixed profile the grid is repainted on the UI thread.
     */
    private void updateTargets() {
        // Only the custom profile's fields are editable; they hold the user's own split.
        final boolean customSplit = edtDynamicProtein.isEnabled();
        // The field text is copied into finals on the calling thread, so the worker below uses
        // these strings and not the views.
        final String protein = edtDynamicProtein.getText().toString(),
                carbs = edtDynamicCarbs.getText().toString(), fat = edtDynamicFat.getText().toString();
        // All persistence runs on a new thread; the refreshDietProfile call that follows in the
        // dialog does not wait for it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    changePref("macroIndex", String.valueOf(mDietProfileIndex),
                            String.valueOf(0));

                    if (mDietProfileIndex != 5) {
                        if (customSplit) {
                            FenrovoQuery.setPref("macroProtein", protein);
                            FenrovoQuery.setPref("macroCarbs", carbs);
                            FenrovoQuery.setPref("macroLipids", fat);
                        }
                    } else {
                        saveKeto();
                    }

                    // loadTargets runs after the direct setPref writes in this thread. Only the
                    // fixed profile shows targets on this screen, so only it is repainted, and the
                    // repaint is posted to the UI thread because setFixedValues touches views.
                    FenrovoQuery.loadTargets();
                    if (mDietProfileIndex == 0) {
                        getHomeActivity().runOnUiThread(new Runnable() {
                            @Override public void run() {
                                setFixedValues();
                            }
                        });
                    }
                } catch (final Exception e) {
                    // Failures are reported through Crondroid.handleError only when the exception
                    // has a message; any others are dropped silently.
                    if (e.getMessage() != null) {
                        Crondroid.handleError(getActivity(), "Error", e.getMessage());
                    }
                }
            }
        }).start();
    }

    /**
     * Writes the keto fields to preferences. Protein and carbs are parsed as doubles and skipped
     * when empty, so an empty field keeps the previous stored value. The athletic switch is stored
     * as "true" or "false", and the level is always stored. A non-numeric protein field throws
     * NumberFormatException before any later key is written.
     */
    private void saveKeto() throws Exception {
        if (!edtKetoProtein.getText().toString().isEmpty()) {
            FenrovoQuery.setPref("macro.keto.protein",
                    Double.parseDouble(edtKetoProtein.getText().toString()));
        }
        if (!edtKetoCarbs.getText().toString().isEmpty()) {
            FenrovoQuery.setPref("macro.keto.carb",
                    Double.parseDouble(edtKetoCarbs.getText().toString()));
        }
        FenrovoQuery.setPref("macro.keto.bonus",
                Boolean.toString(ketoAthleticSwitch.isChecked()));
        FenrovoQuery.setPref("macro.keto.level", ketoLevel);
    }

    /**
     * Fills the keto fields for ketoLevel, and only while profile 5 is selected. Preset levels
     * show fixed numbers in disabled fields, while Custom shows the stored values and enables
     * editing. A level that matches no case leaves the fields disabled with their old text.
     */
    private void updateKetoValues() {
        if (mDietProfileIndex == 5) {
            // Everything is disabled first, so only the Custom case re-enables it.
            edtKetoProtein.setEnabled(false);
            edtKetoCarbs.setEnabled(false);
            edtKetoProtein.setBackgroundResource(R.drawable.keto_edit_shape_disabled);
            edtKetoCarbs.setBackgroundResource(R.drawable.keto_edit_shape_disabled);
            ketoAthleticSwitch.setEnabled(false);
            switch (ketoLevel) {
                case "Rigorous":
                    // Protein depends on a per-user flag from FenrovoQuery: 1.0 without it, 0.8
                    // with it. The double becomes text by concatenation, giving "1.0" or "0.8".
                    edtKetoProtein.setText(
                            (FenrovoQuery.isMercolaUser() ? 0.8 : 1.0) + "");
                    edtKetoCarbs.setText("20.0");
                    ketoAthleticSwitch.setChecked(false);
                    break;
                case "Moderate":
                    edtKetoProtein.setText(
                            (FenrovoQuery.isMercolaUser() ? 1.0 : 1.5) + "");
                    edtKetoCarbs.setText("40.0");
                    ketoAthleticSwitch.setChecked(true);
                    break;
                case "Relaxed":
                    edtKetoProtein.setText(
                            (FenrovoQuery.isMercolaUser() ? 1.5 : 2.5) + "");
                    edtKetoCarbs.setText("50.0");
                    ketoAthleticSwitch.setChecked(true);
                    break;
                case "Custom":
                    // When nothing has been saved, Custom falls back to 1.5 protein, 40.0 carbs
                    // and the athletic switch on, the same values Moderate shows without the user
                    // flag.
                    edtKetoProtein.setText(FenrovoQuery.getPref("macro.keto.protein", "1.5"));
                    edtKetoCarbs.setText(FenrovoQuery.getPref("macro.keto.carb", "40.0"));
                    ketoAthleticSwitch.setChecked(FenrovoQuery.getBooleanPref("macro.keto.bonus",
                            true));
                    edtKetoProtein.setEnabled(true);
                    edtKetoProtein.setBackgroundResource(R.drawable.keto_edit_shape);
                    edtKetoCarbs.setBackgroundResource(R.drawable.keto_edit_shape);
                    edtKetoCarbs.setEnabled(true);
                    ketoAthleticSwitch.setEnabled(true);
                    break;
            }
        }
    }

    /**
     * Repaints the fixed-target grid, first fetching nutrient definitions when the map is empty or
     * any of the five nutrients the grid uses is not yet known.
     */
    public void updateFixedValues() {
        // Nutrient ids: 208 energy, -1205 net carbs, 205 carbs, 203 protein, 204 fat
        if (!NutrientInfo.getNutrientsAsMap().isEmpty()
                && NutrientInfo.get(NutrientInfo.CALORIES) != null
                && NutrientInfo.get(NutrientInfo.NET_CARBS) != null
                && NutrientInfo.get(NutrientInfo.CARBOHYDRATES) != null
                && NutrientInfo.get(NutrientInfo.PROTEIN) != null
                && NutrientInfo.get(NutrientInfo.LIPIDS) != null) {
            setFixedValues();
        } else
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        FenrovoQuery.getNutrients();
                        getHomeActivity().runOnUiThread(new Runnable() {
                            @Override public void run() {
                                setFixedValues();
                            }
                        });
                    } catch (Exception e) {
                        Log.e("ds", String.valueOf(e.getMessage()));
                    }
                }
            }).start();
    }

    /**
     * Paints each min and max cell from the current Target for energy, protein, carbs and fat. A
     * present bound shows in black with one decimal in the default locale, plus the nutrient's
     * unit; e.g. a max of 2000 shows "2000.0". A missing target or bound shows gray "none" with an
     * empty unit. Null views are skipped cell by cell.
     */
    private void setFixedValues() {
        Target t = Target.getTarget(NutrientInfo.CALORIES);
        if (edtEnMin != null && enMinUnit != null)
            if (t != null && t.getMin() != null) {
                edtEnMin.setTextColor(getResources().getColor(R.color.black));
                edtEnMin.setText(String.format("%.1f", t.getMin()));
                enMinUnit.setText(NutrientInfo.get(NutrientInfo.CALORIES).getUnit());
            } else {
                edtEnMin.setTextColor(getResources().getColor(R.color.darker_gray));
                edtEnMin.setText("none");
                enMinUnit.setText("");
            }
        if (edtEnMax != null && enMaxUnit != null)
            if (t != null && t.getMax() != null) {
                edtEnMax.setTextColor(getResources().getColor(R.color.black));
                edtEnMax.setText(String.format("%.1f", t.getMax()));
                enMaxUnit.setText(NutrientInfo.get(NutrientInfo.CALORIES).getUnit());
            } else {
                edtEnMax.setTextColor(getResources().getColor(R.color.darker_gray));
                edtEnMax.setText("none");
                enMaxUnit.setText("");
            }
        t = Target.getTarget(NutrientInfo.PROTEIN);
        if (edtProMin != null && proMinUnit != null)
            if (t != null && t.getMin() != null) {
                edtProMin.setTextColor(getResources().getColor(R.color.black));
                edtProMin.setText(String.format("%.1f", t.getMin()));
                proMinUnit.setText(NutrientInfo.get(NutrientInfo.PROTEIN).getUnit());
            } else {
                edtProMin.setTextColor(getResources().getColor(R.color.darker_gray));
                edtProMin.setText("none");
                proMinUnit.setText("");
            }
        if (edtProMax != null && proMaxUnit != null)
            if (t != null && t.getMax() != null) {
                edtProMax.setTextColor(getResources().getColor(R.color.black));
                edtProMax.setText(String.format("%.1f", t.getMax()));
                proMaxUnit.setText(NutrientInfo.get(NutrientInfo.PROTEIN).getUnit());
            } else {
                edtProMax.setTextColor(getResources().getColor(R.color.darker_gray));
                edtProMax.setText("none");
                proMaxUnit.setText("");
            }

        // The carb row follows mUseNetCarbs: the NET_CARBS target when it is set, CARBOHYDRATES
        // otherwise, with the label updated below to match.
        if (mUseNetCarbs) {
            t = Target.getTarget(NutrientInfo.NET_CARBS);
            if (edtCarbMin != null && carbMinUnit != null)
                if (t != null && t.getMin() != null) {
                    edtCarbMin.setTextColor(getResources().getColor(R.color.black));
                    edtCarbMin.setText(String.format("%.1f", t.getMin()));
                    carbMinUnit.setText(NutrientInfo.get(NutrientInfo.NET_CARBS).getUnit());
                } else {
                    edtCarbMin.setTextColor(getResources().getColor(R.color.darker_gray));
                    edtCarbMin.setText("none");
                    carbMinUnit.setText("");
                }
            if (edtCarbMax != null && carbMaxUnit != null)
                if (t != null && t.getMax() != null) {
                    edtCarbMax.setTextColor(getResources().getColor(R.color.black));
                    edtCarbMax.setText(String.format("%.1f", t.getMax()));
                    carbMaxUnit.setText(NutrientInfo.get(NutrientInfo.NET_CARBS).getUnit());
                } else {
                    edtCarbMax.setTextColor(getResources().getColor(R.color.darker_gray));
                    edtCarbMax.setText("none");
                    carbMaxUnit.setText("");
                }
        } else {
            t = Target.getTarget(NutrientInfo.CARBOHYDRATES);
            if (edtCarbMin != null && carbMinUnit != null)
                if (t != null && t.getMin() != null) {
                    edtCarbMin.setTextColor(getResources().getColor(R.color.black));
                    edtCarbMin.setText(String.format("%.1f", t.getMin()));
                    carbMinUnit.setText(NutrientInfo.get(NutrientInfo.CARBOHYDRATES).getUnit());
                } else {
                    edtCarbMin.setTextColor(getResources().getColor(R.color.darker_gray));
                    edtCarbMin.setText("none");
                    carbMinUnit.setText("");
                }
            if (edtCarbMax != null && carbMaxUnit != null)
                if (t != null && t.getMax() != null) {
                    edtCarbMax.setTextColor(getResources().getColor(R.color.black));
                    edtCarbMax.setText(String.format("%.1f", t.getMax()));
                    carbMaxUnit.setText(NutrientInfo.get(NutrientInfo.CARBOHYDRATES).getUnit());
                } else {
                    edtCarbMax.setTextColor(getResources().getColor(R.color.darker_gray));
                    edtCarbMax.setText("none");
                    carbMaxUnit.setText("");
                }
        }
        fixedCarbsLabel.setText(mUseNetCarbs ? "Net Carbs:" : "Carbs:");

        t = Target.getTarget(NutrientInfo.LIPIDS);
        if (edtFatMin != null && fatMinUnit != null)
            if (t != null && t.getMin() != null) {
                edtFatMin.setTextColor(getResources().getColor(R.color.black));
                edtFatMin.setText(String.format("%.1f", t.getMin()));
                fatMinUnit.setText(NutrientInfo.get(NutrientInfo.LIPIDS).getUnit());
            } else {
                edtFatMin.setTextColor(getResources().getColor(R.color.darker_gray));
                edtFatMin.setText("none");
                fatMinUnit.setText("");
            }
        if (edtFatMax != null && fatMaxUnit != null)
            if (t != null && t.getMax() != null) {
                edtFatMax.setTextColor(getResources().getColor(R.color.black));
                edtFatMax.setText(String.format("%.1f", t.getMax()));
                fatMaxUnit.setText(NutrientInfo.get(NutrientInfo.LIPIDS).getUnit());
            } else {
                edtFatMax.setTextColor(getResources().getColor(R.color.darker_gray));
                edtFatMax.setText("none");
                fatMaxUnit.setText("");
            }
    }

    /**
     * The flag is read only in onCreateView, so it has effect only when this is called before the
     * view is created.
     */
    public void setFromProfile() {
        fromProfile = true;
    }

    /**
     * Opens EditTargetActivity for a nutrient id. An id with no NutrientInfo shows a toast and
     * starts nothing. The extras carry the nutrient's name and unit, its current Target (null when
     * none is set) and a "from" marker. The edit comes back through onActivityResult with
     * MACRO_SETTINGS_EDIT.
     */
    private void gotoEditTarget(int nid) {
        final NutrientInfo ni = NutrientInfo.get(nid);
        if (ni == null) {
            UIHelper.showToast(getHomeActivity(), "Invalid Nutrient - Id: " + String.valueOf(nid));
            return;
        }
        Intent intent = new Intent(getHomeActivity(), EditTargetActivity.class);
        intent.putExtra("name", ni.getName());
        intent.putExtra("unit", ni.getUnit());
        intent.putExtra("target", Target.getTarget(nid));
        intent.putExtra("from", "dietSettings");
        startActivityForResult(intent, MACRO_SETTINGS_EDIT);
    }

    /**
     * Only an OK result for this request is handled. The returned Target goes into the current
     * user's targets cache and the grid is repainted at once. FenrovoQuery.editTarget then stores
     * it on a worker thread, and a failure that has a message is reported through
     * Crondroid.handleError.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == MACRO_SETTINGS_EDIT && resultCode == Activity.RESULT_OK) {
            final Target t = (Target) data.getExtras().get("target");
            FenrovoApplication.get().getCurrentUser().getTargetsCache().put(t);
            updateFixedValues();
            new Thread(new Runnable() {
                @Override public void run() {
                    try {
                        FenrovoQuery.editTarget(t);
                    } catch (final Exception e) {
                        if (e.getMessage() != null)
                            Crondroid.handleError(getActivity(), "Error", e.getMessage());
                    }
                }
            }).start();
        }
    }

    /**
     * Writes the sugar-alcohol flag, with the currently reported setting as the default, so an
     * unset key that already equals the switch is not written. FoodCache.adjustNetCarbs is then
     * called at once on this thread, while the preference write may still be pending on its
     * worker.
     */
    private void changeSugarAlcoholSetting() {
        changePref("targets.macros.sugaralcohol",
                String.valueOf(swIncludeSugar.isChecked()),
                String.valueOf(FenrovoQuery.includeSugarAlcoholInNetCarbs()));
        FoodCache.adjustNetCarbs(swIncludeSugar.isChecked());
    }

    /**
     * Writes a preference on a new thread, and only when it differs from the stored value, with
     * def standing in for an unset key. E.g. for targets.macros.netcarbs with def "true",
     * switching on while the key is unset writes nothing, and switching off writes "false".
     * Separate calls are not ordered against each other, and errors are only printed.
     */
    private void changePref(final String key, final String value, final String def) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (!FenrovoQuery.getPref(key, def).equals(value)) {
                        FenrovoQuery.setPref(key, value);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();

    }

    @Override
    public void onClick(View view) {
        // Routes the two switches that use this fragment as their click listener; each reads its
        // checked state when the click is handled.
        switch (view.getId()) {
            case R.id.swIncludeSugarAlcohol:
                changeSugarAlcoholSetting();
                break;
            case R.id.swMacronutrientBreakdown:
                // Stored as "true" or "false", with true standing in for an unset key.
                changePref("targets.macros",
                        String.valueOf(swFullMacroNutrientBreakdown.isChecked()),
                        String.valueOf(true));
                break;
            default:
                break;
        }
    }

    /**
     * The keto fields are saved on a worker thread every time the view is destroyed, whatever the
     * profile; saveKeto skips empty numeric fields.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        new Thread(new Runnable() {
            @Override public void run() {
                try {
                    saveKeto();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }
}
