/*
 * Shows and edits the user's display settings: three display switches, a weekly weight goal, a
 * diet profile and seven nutrient target slots. When the view is built, initValues reads every
 * setting from FenrovoQuery preferences, setupViews binds the widgets, and showData fills the
 * nutrient labels from a background thread. Switches, dialogs and rows change only the in-memory
 * fields. Nothing is written until save() runs, which onClickSave calls on a worker thread before
 * reloading the summary, handing it to SummaryActivity and going back. Cancel goes back without
 * writing, and updateDiet refreshes the diet label from the stored macroIndex after the diet
 * screen has changed it.
 */
package com.fenrovo.android.fragments;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenrovo.android.Crondroid;
import com.fenrovo.android.R;
import com.fenrovo.android.activities.SummaryActivity;
import com.fenrovo.android.exceptions.QueryException;
import com.fenrovo.android.model.NutrientInfo;
import com.fenrovo.android.model.Summary;
import com.fenrovo.android.utils.FenrovoQuery;
import com.fenrovo.android.utils.Utils;
import com.rey.material.widget.Switch;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SettingsFragment extends BaseFragment {

    /**
     * Set to the newest instance in onCreateView; onClickSave saves through this static reference
     * rather than through this, so it saves whichever settings screen built its view last.
     */
    public static SettingsFragment settings;
    ProgressDialog dialog;
    LinearLayout lrtWeightGoal;
    LinearLayout lrtNutrient1;
    LinearLayout lrtNutrient2;
    LinearLayout lrtNutrient3;
    LinearLayout lrtNutrient4;
    LinearLayout lrtNutrient5;
    LinearLayout lrtNutrient6;
    LinearLayout lrtNutrient7;
    LinearLayout lrtDietProfile;
    TextView tvWeightGoal;
    TextView tvNutrient1;
    TextView tvNutrient2;
    TextView tvNutrient3;
    TextView tvNutrient4;
    TextView tvNutrient5;
    TextView tvNutrient6;
    TextView tvNutrient7;
    TextView tvDietProfile;
    boolean mShowCaloriesSummary;
    boolean mShowHighlightedTargets;
    boolean mShowWeightGoal;
    /**
     * One nutrient id per slot: index i belongs to row lrtNutrient(i+1) and to preference key
     * "CT.i", and 0 means no target is chosen.
     */
    int[] mNutrientTargets;
    double mWeightGoal;
    /**
     * Parallel to mWeightGoalTitles by index: position 3 holds -0.5 and titles "Lose 0.5 lbs per
     * week", and the chosen value is what save() stores under "weightGoal".
     */
    double[] mWeightGoalValues = new double[]{-2, -1.5, -1, -0.5, 0, 0.5, 1, 2};
    String[] mWeightGoalTitles = new String[]{
            "Lose 2 lbs per week",
            "Lose 1.5 lbs per week",
            "Lose 1 lbs per week",
            "Lose 0.5 lbs per week",
            "Maintain Weight",
            "Gain 0.5 lbs per week",
            "Gain 1 lbs per week",
            "Gain 2 lbs per week",
    };

    /**
     * Sized from SummaryFragment.MACRO_CHOICES and filled with the first string of each choice in
     * initValues and updateDiet; mDietProfileIndex indexes into it.
     */
    String[] mDietProfiles = new String[SummaryFragment.MACRO_CHOICES.length];

    int mDietProfileIndex;
    Switch swCaloriesSummary;
    Switch swHighlightedTargets;
    Switch swWeightGoal;

    /**
     * Allocates exactly seven slots, matching the seven nutrient rows; initValues fills them later
     * from preferences.
     */
    public SettingsFragment() {
        mNutrientTargets = new int[7];
    }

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
        View view = inflater.inflate(R.layout.fragment_settings, container, false);
        // Published before anything else so onClickSave can reach this instance through the static
        // field.
        settings = this;
        // Must run before setupViews, which sets the switches and labels from these fields and
        // indexes mDietProfiles with mDietProfileIndex.
        initValues();
        setupViews(view);
        showData();
        return view;
    }

    /**
     * Does nothing until setupViews has assigned tvDietProfile; otherwise it rereads "macroIndex",
     * rebuilds the names and relabels the row. The stored index must lie inside MACRO_CHOICES, or
     * the array lookup throws.
     */
    public void updateDiet() {
        if (tvDietProfile != null) {
            mDietProfileIndex = FenrovoQuery.getIntPref("macroIndex", 0);

            for (int i = 0; i < SummaryFragment.MACRO_CHOICES.length; i++) {
                mDietProfiles[i] = SummaryFragment.MACRO_CHOICES[i][0];
            }

            tvDietProfile.setText(mDietProfiles[mDietProfileIndex]);
        }
    }

    private void initValues() {
        mShowCaloriesSummary = FenrovoQuery.getBooleanPref("cb.visible", true);
        mShowHighlightedTargets = FenrovoQuery.getBooleanPref("targets.circles", true);
        mShowWeightGoal = FenrovoQuery.getBooleanPref("calories.goal", true);
        // Read as a double and later matched against mWeightGoalValues with exact ==, so only the
        // eight listed values find a title.
        mWeightGoal = FenrovoQuery.getDoublePref("weightGoal", 0);
        mDietProfileIndex = FenrovoQuery.getIntPref("macroIndex", 0);

        for (int i = 0; i < mNutrientTargets.length; i++) {
            // Each slot falls back to SummaryFragment.DEFAULTS[i], so DEFAULTS needs at least
            // seven entries.
            mNutrientTargets[i] = FenrovoQuery.getIntPref("CT." + i, SummaryFragment.DEFAULTS[i]);
        }

        for (int i = 0; i < SummaryFragment.MACRO_CHOICES.length; i++) {
            mDietProfiles[i] = SummaryFragment.MACRO_CHOICES[i][0];
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    void setupViews(View view) {
        // The three switch listeners only copy the new state into fields; save() persists them.
        swCaloriesSummary = ((Switch) view.findViewById(R.id.swCalorieSummary));
        swCaloriesSummary.setChecked(mShowCaloriesSummary);
        swCaloriesSummary.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(Switch view, boolean checked) {
                mShowCaloriesSummary = checked;
            }
        });

        swHighlightedTargets = ((Switch) view.findViewById(R.id.swHighlightedTargets));
        swHighlightedTargets.setChecked(mShowHighlightedTargets);
        swHighlightedTargets.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(Switch view, boolean checked) {
                mShowHighlightedTargets = checked;
            }
        });

        swWeightGoal = ((Switch) view.findViewById(R.id.swWeightGoal));
        swWeightGoal.setChecked(mShowWeightGoal);
        swWeightGoal.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(Switch view, boolean checked) {
                mShowWeightGoal = checked;
            }
        });

        lrtWeightGoal = (LinearLayout) view.findViewById(R.id.lrtSetWeightGoal);
        tvWeightGoal = (TextView) view.findViewById(R.id.tvWeightGoal);

        // Shows the title of the value that matches exactly. If nothing matches, the last pass
        // takes the else branch and shows the first title while mWeightGoal keeps its stored
        // value: a stored 0.75 is labelled "Lose 2 lbs per week".
        for (int i = 0; i < mWeightGoalValues.length; i++) {
            if (mWeightGoalValues[i] == mWeightGoal) {
                tvWeightGoal.setText(mWeightGoalTitles[i]);
                break;
            } else if (i == mWeightGoalValues.length - 1) {
                tvWeightGoal.setText(mWeightGoalTitles[0]);
            }
        }
        lrtWeightGoal.setClickable(true);
        lrtWeightGoal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pre-selects the matching row in the dialog, or row 0 when no value matches, the
                // same fallback the label uses.
                int index = 0;
                for (int i = 0; i < mWeightGoalValues.length; i++) {
                    if (mWeightGoalValues[i] == mWeightGoal) {
                        index = i;
                        break;
                    }
                }
                new AlertDialog.Builder(getHomeActivity()).setTitle("Set your weight goal")
                        .setSingleChoiceItems(mWeightGoalTitles, index, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // which indexes both parallel arrays, so the field and the label change
                        // together before the dialog closes.
                        mWeightGoal = mWeightGoalValues[which];
                        tvWeightGoal.setText(mWeightGoalTitles[which]);
                        Crondroid.dismiss((AlertDialog) dialog);
                    }
                }).show();
            }
        });

        // All seven rows share one listener, which tells them apart by view id.
        lrtNutrient1 = (LinearLayout) view.findViewById(R.id.lrtNutrient1);
        lrtNutrient1.setClickable(true);
        lrtNutrient1.setOnClickListener(nutrientClickListener);

        lrtNutrient2 = (LinearLayout) view.findViewById(R.id.lrtNutrient2);
        lrtNutrient2.setClickable(true);
        lrtNutrient2.setOnClickListener(nutrientClickListener);

        lrtNutrient3 = (LinearLayout) view.findViewById(R.id.lrtNutrient3);
        lrtNutrient3.setClickable(true);
        lrtNutrient3.setOnClickListener(nutrientClickListener);

        lrtNutrient4 = (LinearLayout) view.findViewById(R.id.lrtNutrient4);
        lrtNutrient4.setClickable(true);
        lrtNutrient4.setOnClickListener(nutrientClickListener);

        lrtNutrient5 = (LinearLayout) view.findViewById(R.id.lrtNutrient5);
        lrtNutrient5.setClickable(true);
        lrtNutrient5.setOnClickListener(nutrientClickListener);

        lrtNutrient6 = (LinearLayout) view.findViewById(R.id.lrtNutrient6);
        lrtNutrient6.setClickable(true);
        lrtNutrient6.setOnClickListener(nutrientClickListener);

        lrtNutrient7 = (LinearLayout) view.findViewById(R.id.lrtNutrient7);
        lrtNutrient7.setClickable(true);
        lrtNutrient7.setOnClickListener(nutrientClickListener);

        tvNutrient1 = (TextView) view.findViewById(R.id.tvNutrient1);
        tvNutrient2 = (TextView) view.findViewById(R.id.tvNutrient2);
        tvNutrient3 = (TextView) view.findViewById(R.id.tvNutrient3);
        tvNutrient4 = (TextView) view.findViewById(R.id.tvNutrient4);
        tvNutrient5 = (TextView) view.findViewById(R.id.tvNutrient5);
        tvNutrient6 = (TextView) view.findViewById(R.id.tvNutrient6);
        tvNutrient7 = (TextView) view.findViewById(R.id.tvNutrient7);
        lrtDietProfile = (LinearLayout)view.findViewById(R.id.lrtDietProfile);
        lrtDietProfile.setClickable(true);
        // Opens DietSettingsFragment; this row's label is refreshed later through updateDiet, not
        // here.
        lrtDietProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoDietSettings();
            }
        });
        tvDietProfile = (TextView)view.findViewById(R.id.tvDietProfile);
        tvDietProfile.setText(mDietProfiles[mDietProfileIndex]);
        // Cancel and save go through onClickCancel and onClickSave.
        view.findViewById(R.id.tv_cancel_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickCancel();
            }
        });
        view.findViewById(R.id.tv_save_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickSave();
            }
        });
    }


    /**
     * Replaces the container R.id.fragment_settingsid with the diet screen and adds the change to
     * the back stack so Back returns here. commitAllowingStateLoss lets the commit go ahead even
     * after the activity state is saved, and executePendingTransactions applies it at once instead
     * of later.
     */
    public void gotoDietSettings() {
        DietSettingsFragment diet = new DietSettingsFragment();
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.replace(R.id.fragment_settingsid, diet);
        fragmentTransaction.commitAllowingStateLoss();
        getFragmentManager().executePendingTransactions();
    }
    /**
     * Maps the clicked row to its slot index (0 to 6) and its label. An unknown id falls back to
     * slot 0, then offers a sorted single-choice list of every nutrient.
     */
    View.OnClickListener nutrientClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Utils.hideKeyboard(getActivity(), getView());
            TextView label = null;
            final int whichNutrient;
            if (v.getId() == R.id.lrtNutrient1) {
                label = tvNutrient1;
                whichNutrient = 0;
            } else if (v.getId() == R.id.lrtNutrient2) {
                label = tvNutrient2;
                whichNutrient = 1;
            } else if (v.getId() == R.id.lrtNutrient3) {
                label = tvNutrient3;
                whichNutrient = 2;
            } else if (v.getId() == R.id.lrtNutrient4) {
                label = tvNutrient4;
                whichNutrient = 3;
            } else if (v.getId() == R.id.lrtNutrient5) {
                label = tvNutrient5;
                whichNutrient = 4;
            } else if (v.getId() == R.id.lrtNutrient6) {
                label = tvNutrient6;
                whichNutrient = 5;
            } else if (v.getId() == R.id.lrtNutrient7) {
                label = tvNutrient7;
                whichNutrient = 6;
            } else {
                label = tvNutrient1;
                whichNutrient = 0;
            }

            // Copied into a list and sorted by name with String.compareTo, which is
            // case-sensitive, so uppercase names come before lowercase ones.
            Collection<NutrientInfo> infos = NutrientInfo.getNutrients();
            final List<NutrientInfo> infoList = new ArrayList<>(infos);
            Collections.sort(infoList, new Comparator<NutrientInfo>() {
                @Override
                public int compare(NutrientInfo a, NutrientInfo b) {
                    return a.getName().compareTo(b.getName());
                }
            });

            // The list has one extra blank entry at position 0 meaning "no target", so dialog
            // position p maps to infoList[p-1]. With three nutrients, a stored id that matches
            // infoList[1] pre-selects position 2, and an id that matches nothing leaves the blank
            // row selected.
            String names[] = new String[infoList.size() + 1];
            names[0] = "";

            int selected = 0;
            for (int i = 0; i < infoList.size(); i++) {
                names[i + 1] = infoList.get(i).getName();
                if (infoList.get(i).getId() == mNutrientTargets[whichNutrient]) {
                    selected = i + 1;
                }
            }

            final TextView finalLabel = label;
            new AlertDialog.Builder(getHomeActivity()).setTitle("Select Nutrient Target")
                    .setSingleChoiceItems(names, selected, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The blank choice stores 0, which refreshNutrientTargets and save both treat
                    // as no target.
                    if (which == 0) {
                        mNutrientTargets[whichNutrient] = 0;
                        if (finalLabel != null) {
                            finalLabel.setText("Select Nutrient Target");
                        }
                    } else {
                        mNutrientTargets[whichNutrient] = infoList.get(which - 1).getId();
                        if (finalLabel != null) {
                            finalLabel.setText(infoList.get(which - 1).getName());
                        }
                    }
                    Crondroid.dismiss((AlertDialog)dialog);
                }
            }).show();
        }
    };

    private void showData() {
        refreshNutrientTargets();
    }

    /**
     * Calls FenrovoQuery.getNutrients() off the UI thread. Only if it returns without a
     * QueryException does it relabel the seven rows on the UI thread: a slot holding 0 shows the
     * placeholder, any other slot shows NutrientInfo.get(id).getName(). A failure is reported
     * through Crondroid.handleError and the labels are left as they were.
     */
    private void refreshNutrientTargets() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    FenrovoQuery.getNutrients();

                    getHomeActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            tvNutrient1.setText(mNutrientTargets[0] == 0 ? "Select Nutrient Target" :
                                    NutrientInfo.get(mNutrientTargets[0]).getName());

                            tvNutrient2.setText(mNutrientTargets[1] == 0 ? "Select Nutrient Target" :
                                    NutrientInfo.get(mNutrientTargets[1]).getName());

                            tvNutrient3.setText(mNutrientTargets[2] == 0 ? "Select Nutrient Target" :
                                    NutrientInfo.get(mNutrientTargets[2]).getName());

                            tvNutrient4.setText(mNutrientTargets[3] == 0 ? "Select Nutrient Target" :
                                    NutrientInfo.get(mNutrientTargets[3]).getName());

                            tvNutrient5.setText(mNutrientTargets[4] == 0 ? "Select Nutrient Target" :
                                    NutrientInfo.get(mNutrientTargets[4]).getName());

                            tvNutrient6.setText(mNutrientTargets[5] == 0 ? "Select Nutrient Target" :
                                    NutrientInfo.get(mNutrientTargets[5]).getName());

                            tvNutrient7.setText(mNutrientTargets[6] == 0 ? "Select Nutrient Target" :
                                    NutrientInfo.get(mNutrientTargets[6]).getName());
                        }
                    });
                } catch (QueryException ex) {
                    ex.printStackTrace();
                    Crondroid.handleError(getHomeActivity(), "", ex);
                }
            }
        }).start();
    }

    /**
     * Writes every field as a string preference: booleans as "true"/"false", the weight goal
     * through String.valueOf (-0.5 becomes "-0.5"), and slots as "CT.0" to "CT.6". The diet
     * profile index is not written here. Any exception reaches the caller; onClickSave catches it.
     */
    public void save() throws Exception {
        FenrovoQuery.setPref("cb.visible", mShowCaloriesSummary ? "true" : "false");
        FenrovoQuery.setPref("targets.circles", mShowHighlightedTargets ? "true" : "false");
        FenrovoQuery.setPref("calories.goal", mShowWeightGoal ? "true" : "false");
        FenrovoQuery.setPref("weightGoal", String.valueOf(mWeightGoal));

        for (int i = 0; i < mNutrientTargets.length; i++) {
            FenrovoQuery.setPref("CT." + i, String.valueOf(mNutrientTargets[i]));
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    /**
     * Casts the host activity, so this fragment must be hosted by SummaryActivity or the cast
     * throws ClassCastException.
     */
    @Override
    protected SummaryActivity getHomeActivity() {
        return (SummaryActivity) super.getHomeActivity();
    }

    /**
     * Shows a progress dialog on the UI thread, closing any earlier one first, then saves and
     * reloads on a worker thread. Only the case where a summary is returned and the activity is a
     * valid SummaryActivity passes the summary on and leaves the screen. Every other case,
     * including a thrown exception, just closes the dialog and stays, and an exception is also
     * shown through Crondroid.handleError.
     */
    public void onClickSave() {
        Utils.safeRunOnUIThread(getActivity(), new Runnable() {
            @Override
            public void run() {
                Crondroid.dismiss(dialog);
                dialog = ProgressDialog.show(getActivity(), "",
                        "Loading...", true);
            }
        });

        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    if (settings != null) {
                        settings.save();
                    }
                    // Reloads the summary with a null argument after saving, so the new
                    // preferences show up in the summary passed back to SummaryActivity.
                    Summary summary = FenrovoQuery.getSummary(null);
                    if (summary != null) {
                        FenrovoQuery.getNutrients();
                        // Checks that the activity is still valid and is a SummaryActivity, since
                        // the screen may have closed while the worker thread ran.
                        if (Utils.isValidActivity(getActivity()) && getActivity() instanceof SummaryActivity) {
                            ((SummaryActivity) getActivity()).setSummary(summary);
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Closing the dialog and going back happen on the UI thread; a
                                    // failure here is only logged, because the settings have
                                    // already been saved.
                                    try{
                                        Crondroid.dismiss(dialog);
                                        getActivity().onBackPressed();
                                    }catch(Exception ex){
                                        Log.e("SetngsFrag",ex.getLocalizedMessage());
                                    }
                                }
                            });
                        } else {
                            // The activity is gone or is not a SummaryActivity: the dialog is
                            // closed but the summary is not handed on and no navigation happens.
                            Crondroid.dismiss(dialog);
                        }
                    } else {
                        Crondroid.dismiss(dialog);
                    }
                } catch (Exception ex) {
                    Crondroid.dismiss(dialog);

                    Crondroid.handleError(getActivity(), "", ex);
                }
            }
        }).start();
    }

    /**
     * Leaves without calling save(), so any edits held only in the fields are lost.
     */
    public void onClickCancel() {
        if(Utils.isValidActivity(getActivity())) {
            getActivity().onBackPressed();
        }
    }

    @Override
    public void onDestroy() {
        // Closes the progress dialog as the fragment is destroyed, so it does not stay on screen
        // after a save that is still running.
        Crondroid.dismiss(dialog);
        super.onDestroy();
    }
}
