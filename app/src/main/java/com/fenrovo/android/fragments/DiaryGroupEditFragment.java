/*
 * Builds the diary settings screen: a nutrient column picker, a name row and on/off switch for
 * each diary group, calorie and group subtotal switches, a device import group spinner, and time
 * display options. Each setting change is written with FenrovoQuery.setPref on a background thread
 * behind a shared "Saving..." dialog, and then the import spinner and its position-to-group map
 * are rebuilt on the UI thread. When FenrovoQuery.isGold() is false, the subtotal and import
 * controls only open the gold gate dialog. The nutrient choice round-trips through
 * SingleChoiceActivity and is saved in onActivityResult. onCreateView must look up every view
 * before initValues wires the listeners.
 */
package com.fenrovo.android.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.fenrovo.android.Crondroid;
import com.fenrovo.android.FenrovoApplication;
import com.fenrovo.android.R;
import com.fenrovo.android.activities.SingleChoiceActivity;
import com.fenrovo.android.dialogs.GoldGateDialog;
import com.fenrovo.android.model.DiaryGroup;
import com.fenrovo.android.model.NutrientInfo;
import com.fenrovo.android.utils.FenrovoQuery;
import com.fenrovo.android.utils.SharePref;
import com.fenrovo.android.utils.Utils;
import com.rey.material.widget.Switch;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DiaryGroupEditFragment extends BaseFragment {
    private Button chooseColumn;
    private Switch showCalories, showGroups;
    /**
     * Nutrients sorted by name plus a "None" entry; the positions SingleChoiceActivity sends back
     * are indexes into this list.
     */
    ArrayList<NutrientInfo> nutrientList;
    /**
     * The one saving dialog shared by every setDiaryGroupPref call; each new save replaces it, and
     * onPause dismisses it.
     */
    Dialog progressDialog;
    private LinearLayout showGroupsLinear;
    private LinearLayout showCaloriesLinear;
    private LinearLayout showGroupsInDiary, showDeviceImportGroup;
    private Spinner diaryGroupSpinner;
    /**
     * Maps spinner positions to zero-based indexes of the enabled diary groups; refreshSpinner
     * rebuilds it.
     */
    Map<Integer, Integer> groupMap;
    private LinearLayout layout24hour;
    private Spinner spinner24hour;
    private Switch showTimeDiarySwitch;
    private LinearLayout showTimeDiaryLayout;

    View rootView;

    /**
     * Position in nutrientList of the current nutrient, passed to the chooser as the preselected
     * item; stays 25 until getNutrientSelected finds a match or a pick result arrives.
     */
    private int nuNutrientIndex = 25;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Clears the container's existing views; the inflated view is not attached here
        // (attachToRoot false) and is returned for the framework to add.
        if (container != null) {
            container.removeAllViews();
        }
        rootView = inflater.inflate(R.layout.fragment_diary_group_edit, container, false);

        showGroups = (Switch) rootView.findViewById(R.id.show_diary_groups_switch);
        showCalories = (Switch) rootView.findViewById(R.id.show_calorie_totals);

        chooseColumn = (Button) rootView.findViewById(R.id.btn_choose_column);


        showGroupsLinear = (LinearLayout) rootView.findViewById(R.id.layoutShowGroupSubtotals);
        showCaloriesLinear = (LinearLayout) rootView.findViewById(R.id.layoutShowGroupSubtotals);
        showGroupsInDiary = (LinearLayout) rootView.findViewById(R.id.showGroupsInDiary);
        showDeviceImportGroup = (LinearLayout) rootView.findViewById(R.id.layoutImportDeviceGroup);
        showTimeDiaryLayout = (LinearLayout) rootView.findViewById(R.id.showTimeDiaryLayout);
        layout24hour = (LinearLayout) rootView.findViewById(R.id.layout24hour);

        showTimeDiarySwitch = (Switch) rootView.findViewById(R.id.showTimeDiarySwitch);
        diaryGroupSpinner = (Spinner) rootView.findViewById(R.id.spinnerChooseDeviceGroup);
        spinner24hour = (Spinner) rootView.findViewById(R.id.spinner24hour);
        // Runs after every lookup above because initValues and its listeners use these fields, and
        // refreshSpinner also needs rootView.
        initValues(rootView);

        return rootView;
    }


    private void initValues(View view) {
        nutrientList = new ArrayList<>(NutrientInfo.getNutrients());
        final NutrientInfo none = new NutrientInfo();
        none.setId(0);
        none.setName("None");
        nutrientList.add(none);
        // Sorting by name places the "None" entry (id 0) alphabetically among the rest, so chooser
        // indexes refer to this sorted order.
        Collections.sort(nutrientList, new Comparator<NutrientInfo>() {
            @Override
            public int compare(NutrientInfo lhs, NutrientInfo rhs) {
                return lhs.getName().compareTo(rhs.getName());
            }
        });

        // Only the first nutrient named "Energy" is relabelled "Calories"; renaming after the sort
        // leaves it positioned under E.
        for (NutrientInfo info : nutrientList) {
            if (info.getName().equals("Energy")) {
                info.setName("Calories");
                break;
            }
        }

        LinearLayout layout = (LinearLayout) view.findViewById(R.id.layout_diary_group_container);

        chooseColumn = (Button) view.findViewById(R.id.btn_choose_column);
        // The picker is disabled whenever nutrient information is hidden.
        chooseColumn.setEnabled(!FenrovoQuery.isNutrientInformationHidden());

        chooseColumn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseNutrient();
            }
        });


        // Looks up the saved "DN" id (default CALORIES), which also sets nuNutrientIndex. Hidden
        // nutrient info forces "None", and an id not in the list falls back to
        // NutrientInfo.get(CALORIES). The button is hidden only if that is null as well.
        NutrientInfo nutrientSelected = getNutrientSelected(FenrovoQuery.getIntPref("DN", NutrientInfo.CALORIES));
        if (FenrovoQuery.isNutrientInformationHidden()) {
            nutrientSelected = none;
        }
        if (nutrientSelected == null) {
            nutrientSelected = NutrientInfo.get(NutrientInfo.CALORIES);
        }
        if (nutrientSelected != null)
            chooseColumn.setText(nutrientSelected.getName());
        else
            chooseColumn.setVisibility(View.GONE);

        // Gold users get working controls seeded from prefs: DG_ON defaults to off, DG_KCAL to on
        // and time.on to on.
        if (FenrovoQuery.isGold()) {
            showGroups.setChecked(FenrovoQuery.getBooleanPref("DG_ON", false));
            showCalories.setChecked(FenrovoQuery.getBooleanPref("DG_KCAL", true));

            // Click listeners fire only on user taps, so the setChecked calls above restore values
            // without triggering a save.
            showCalories.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setShowCalories(showCalories.isChecked());
                }
            });

            showGroups.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setShowGroups(showGroups.isChecked());
                }
            });
            // groupMap must exist before the selection listener below runs, because
            // setDeviceDiaryGroupPref reads it.
            refreshSpinner();

            diaryGroupSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

                    setDeviceDiaryGroupPref();

                }

                public void onNothingSelected(AdapterView<?> arg0) {
                }
            });

            buildDiaryGroupLayout(layout);

            showTimeDiaryLayout.setVisibility(View.VISIBLE);
            showTimeDiarySwitch.setChecked(FenrovoQuery.getBooleanPref("time.on", true));
            // The listener is attached after setChecked, so restoring the stored value does not
            // start a save.
            showTimeDiarySwitch.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(Switch view, boolean checked) {
                    setShowTime(checked);
                }
            });

            layout24hour.setVisibility(View.VISIBLE);
            set24HourSpinner();

        } else {

            // For non-gold users, the rows become clickable and every listed control and row opens
            // the gold gate instead of saving.
            showGroupsLinear.setClickable(true);
            showCaloriesLinear.setClickable(true);
            showDeviceImportGroup.setClickable(true);
            showGroupsInDiary.setClickable(true);
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goldGateTransaction();
                }
            };
            showGroups.setOnClickListener(listener);
            showCalories.setOnClickListener(listener);
            showGroupsLinear.setOnClickListener(listener);
            showCaloriesLinear.setOnClickListener(listener);
            showDeviceImportGroup.setOnClickListener(listener);
            showGroupsInDiary.setOnClickListener(listener);
        }
    }

    private void refreshSpinner() {
        Utils.initDiaryGroupSpinnerForDeviceImport(diaryGroupSpinner, rootView.getContext());
        // setDeviceDiaryGroupPref resolves the spinner's selected position through this map.
        groupMap = getGroupMap(FenrovoApplication.getDiary().getDiaryGroups());
    }

    /**
     * Linear search by id. On a match it records the entry's position in nuNutrientIndex; with no
     * match it returns null and leaves the index unchanged.
     */
    private NutrientInfo getNutrientSelected(int nutrientSelected) {
        int i = 0;
        for (NutrientInfo nutrient : nutrientList) {
            if (nutrientSelected == nutrient.getId()) {
                nuNutrientIndex = i;
                return nutrient;
            }
            i++;
        }
        return null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles only RESULT_OK for PICK_NUTRIENT. "selected" is an index into nutrientList, and
        // nothing is saved when it equals "selected_old".
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == Crondroid.PICK_NUTRIENT) {
                Bundle extras = data.getExtras();
                final int nuIndex = extras.getInt("selected");
                if (extras.getInt("selected_old") != nuIndex) {
                    nuNutrientIndex = nuIndex;
                    final NutrientInfo selectedNutrient = nutrientList.get(nuIndex);
                    chooseColumn.setText(selectedNutrient.getName());
                    final Dialog dialog = ProgressDialog.show(getHomeActivity(), "",
                            "Saving...", true);
                    // Saves "DN" and calls getProfile off the UI thread; the dialog is dismissed
                    // whether or not these calls throw.
                    new Thread(new Runnable() {
                        public void run() {
                            try {
                                FenrovoQuery.setPref("DN", selectedNutrient.getId());
                                FenrovoQuery.getProfile();
                            } catch (Exception e) {
                                Crondroid.handleError(getHomeActivity(), "Error", e.getMessage());
                            }
                            Crondroid.dismiss(dialog);
                        }
                    }).start();
                }
            }
        }
    }

    private void chooseNutrient() {
        Intent intent = new Intent(getHomeActivity(), SingleChoiceActivity.class);
        intent.putExtra("title", "Select Nutrient");
        // Sends the list as an array, the current index and a TrendsFragment representator; the
        // pick comes back in onActivityResult under PICK_NUTRIENT.
        intent.putExtra("list", nutrientList.toArray());
        intent.putExtra("selected", nuNutrientIndex);
        intent.putExtra("convertor", new TrendsFragment.NutrientInfoRepresentator());
        startActivityForResult(intent, Crondroid.PICK_NUTRIENT);
        getHomeActivity().overridePendingTransition(R.anim.move_in_left, R.anim.move_out_left);
    }

    /**
     * Adds one row per entry in DiaryGroup.GROUP_DEFAULTS: a label, an editable name, a flexible
     * spacer and an on/off switch, each row followed by a 1px black divider.
     */
    private void buildDiaryGroupLayout(LinearLayout layout) {
        int padding8dp = (int) Utils.convertDpToPixel(8, getContext());
        int padding10dp = (int) Utils.convertDpToPixel(10, getContext());
        for (int i = 0; i < DiaryGroup.GROUP_DEFAULTS.length; i++) {
            LinearLayout horizontalLayout = new LinearLayout(getContext());
            ViewGroup.LayoutParams horizontalParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            horizontalLayout.setLayoutParams(horizontalParams);
            horizontalLayout.setPadding(padding8dp, padding10dp, padding8dp, padding10dp);
            horizontalLayout.setGravity(Gravity.CENTER_VERTICAL);
            horizontalLayout.setOrientation(LinearLayout.HORIZONTAL);
            TextView group = new TextView(getContext());
            group.setTextColor(Color.BLACK);
            ViewGroup.LayoutParams groupParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            group.setLayoutParams(groupParams);
            group.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            group.setText("Group " + (i + 1) + ":  ");


            final int groupIndex = i;
            final EditText groupName = new EditText(getContext());
            groupName.setMaxLines(1);
            groupName.setSingleLine();
            groupName.setImeOptions(EditorInfo.IME_ACTION_DONE);
            int blueId = ContextCompat.getColor(getContext(), R.color.light_blue);
            groupName.setTextColor(blueId);
            String defaultGroupName = DiaryGroup.GROUP_DEFAULTS[groupIndex];
            // Name keys are "DG0" plus the 1-based group number; for example, index 0 reads "DG01"
            // and falls back to GROUP_DEFAULTS[0].
            groupName.setText(FenrovoQuery.getPref("DG0" + (groupIndex + 1), defaultGroupName));
            ViewGroup.LayoutParams groupNameParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            groupName.setLayoutParams(groupNameParams);
            groupName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            // Saves the name on every focus change, gaining as well as losing, even when the text
            // is unchanged.
            groupName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    setDiaryGroupname(groupIndex + 1, groupName.getText().toString());
                }
            });

            View view = new View(getContext());
            // Zero width with weight 1 takes the leftover space, pushing the switch to the right
            // edge of the row.
            view.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));

            final int index = i;
            final Switch diarySwitch = new Switch(getContext());
            diarySwitch.setChecked(FenrovoQuery.isDiaryGroupOn(index + 1));
            ViewGroup.LayoutParams switchParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            diarySwitch.setLayoutParams(switchParams);
            diarySwitch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setDiaryGroupOn(index + 1, diarySwitch.isChecked());
                }
            });


            horizontalLayout.addView(group);
            horizontalLayout.addView(groupName);
            horizontalLayout.addView(view);
            horizontalLayout.addView(diarySwitch);
            // Rows go in at 3+2i and dividers at 4+2i (group 0 at 3 and 4, group 1 at 5 and 6),
            // interleaving after the layout's first three children. Ascending inserts keep each
            // index valid only if those three children already exist.
            layout.addView(horizontalLayout, 3 + i + i);

            View lineView = new View(getContext());
            ViewGroup.LayoutParams lineViewParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
            lineView.setLayoutParams(lineViewParams);
            lineView.setBackgroundColor(Color.BLACK);
            layout.addView(lineView, 4 + i + i);
        }
    }

    private void setDiaryGroupOn(final int diaryGroupIndex, final boolean isOn) {
        // The key adds "ON" to the name key; for example, group 2 switched on saves "DG02ON" =
        // "true".
        setDiaryGroupPref("DG0" + diaryGroupIndex + "ON", Boolean.toString(isOn));
    }

    private void setDiaryGroupname(final int diaryGroupIndex, final String name) {
        setDiaryGroupPref("DG0" + diaryGroupIndex, name);

    }

    private void setShowCalories(final boolean showCalories) {
        setDiaryGroupPref("DG_KCAL", Boolean.toString(showCalories));
    }

    private void setShowTime(final boolean isOn) {
        // Turning time display on also sets the local SharePref "lasttime"; turning it off leaves
        // that value as is.
        if (isOn)
            SharePref.putBoolean(getContext(), "lasttime", true);
        setDiaryGroupPref("time.on", Boolean.toString(isOn));
    }

    private void setDeviceDiaryGroupPref() {
        // Saves only when the mapped group differs from the stored DIDEVIMP (default 0). For
        // example, with groups 1 and 3 enabled the map is {0:0, 1:2}, so spinner position 1 stores
        // "2".
        if (FenrovoQuery.getIntPref("DIDEVIMP", 0) == groupMap.get(diaryGroupSpinner.getSelectedItemPosition()))
            return;
        setDiaryGroupPref("DIDEVIMP", Integer.toString(groupMap.get(diaryGroupSpinner.getSelectedItemPosition())));
    }

    private void setShowGroups(final boolean showGroups) {
        setDiaryGroupPref("DG_ON", Boolean.toString(showGroups));
    }

    private void set24hourPref(final boolean show24hourPref) {
        setDiaryGroupPref("time.24hr", Boolean.toString(show24hourPref));
    }

    /**
     * Stores the flag under "manual.tz" through the same threaded save path.
     */
    private void setPrefferedTimeZone(final boolean prefereedTimeZone) {
        setDiaryGroupPref("manual.tz", Boolean.toString(prefereedTimeZone));
    }

    private void setDiaryGroupPref(final String pref, final String value) {
        // dismissAndShow swaps in a fresh saving dialog. savingDialog keeps a reference to it, so
        // this thread dismisses the dialog it opened even if a later save replaces the field.
        progressDialog = Crondroid.dismissAndShow(progressDialog, getActivity(), "", "Saving...", true);
        final Dialog savingDialog = progressDialog;
        new Thread(new Runnable() {
            public void run() {
                try {
                    FenrovoQuery.setPref(pref, value);

                    // After any successful save, not only DIDEVIMP, refreshSpinner reruns on the
                    // UI thread because it touches the spinner. A failure is only logged, as its
                    // message or otherwise its stack trace.
                    getHomeActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            refreshSpinner();
                        }
                    });
                } catch (Exception e) {
                    if (e.getMessage() != null) {
                        Log.e("DG", e.getMessage());
                    } else {
                        e.printStackTrace();
                    }
                } finally {
                    Crondroid.dismiss(savingDialog);
                }
            }
        }).start();

    }

    @Override
    public void onPause() {
        super.onPause();
        // Dismisses the latest saving dialog when leaving the screen; the background save itself
        // is not stopped.
        Crondroid.dismiss(progressDialog);
    }

    /**
     * Keys are consecutive spinner positions; values are zero-based indexes of the groups that
     * isDiaryGroupOn (1-based) reports as on. Disabled groups are skipped without using up a key.
     */
    private Map<Integer, Integer> getGroupMap(final DiaryGroup[] diaryGroups) {
        final Map<Integer, Integer> groupMap = new HashMap<>();
        int count = 0;
        for (int loop = 0; loop < diaryGroups.length; loop++) {
            if (FenrovoQuery.isDiaryGroupOn(loop + 1)) {
                groupMap.put(count, loop);
                count++;
            }
        }
        return groupMap;
    }

    private void goldGateTransaction() {
        // The gold gate dialog is shown only while the activity is valid.
        if (Utils.isValidActivity(getActivity()))
            GoldGateDialog.newInstance().show(getActivity().getSupportFragmentManager(), "gold_gate");
    }

    private void set24HourSpinner() {
        Utils.setSpinnerDropDownColor(getContext(), spinner24hour, R.color.light_blue);
        final List<String> hourList = new ArrayList<>();
        hourList.add("12 Hour");
        hourList.add("24 Hour");
        // "24 Hour" (index 1) is preselected when time.24hr is true. On selection, position 0
        // saves false and any other position saves true.
        Utils.initStringSpinner(getContext(), hourList, spinner24hour, FenrovoQuery.getBooleanPref("time.24hr", false) ? 1 : 0);
        spinner24hour.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) {

                set24hourPref(position != 0);

            }

            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
    }

}
