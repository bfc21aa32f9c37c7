/*
 * Collects the user's gender, height, weight and birth date through a one-screen wizard, then
 * saves them and asks the app to suggest daily targets. Each page is a separate layout swapped in
 * with setContentView, so every show method rebuilds its views and listeners from scratch. State
 * lives in the activity's fields: each Next button first reads stored preferences for the
 * following page on a worker thread, then switches pages on the UI thread. The pages must run in
 * order, because each one reads fields filled by the previous Next. The age page's Next runs
 * SetTargetsTask, which writes everything back, calls the server and opens the diary.
 */
package com.fenrovo.android.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.InputFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.fenrovo.android.Crondroid;
import com.fenrovo.android.R;
import com.fenrovo.android.helpers.UIHelper;
import com.fenrovo.android.model.Day;
import com.fenrovo.android.utils.FenrovoQuery;
import com.fenrovo.android.utils.InputFilterDoubleMinMax;
import com.fenrovo.android.utils.InputFilterIntegerMinMax;
import com.fenrovo.android.widget.DatePicker;
import com.google.common.base.Strings;

import java.util.Calendar;

import org.json.JSONObject;

public class SetTargetsActivity extends Activity {

    /**
     * Shared by every loading step and reassigned on each Next, so it only ever refers to the most
     * recent progress dialog.
     */
    ProgressDialog dialog;

    /**
     * Stays null until the weight page's Next loads it, which is why showAgePage can only be
     * reached through that step.
     */
    private Day birthday;
    /**
     * Gender and status travel as a pair, and showGenderPage maps each known pair to one radio
     * button.
     */
    private String genderGender = "Male";
    private String genderStatus = "Normal";
    private int selectedGenderId = R.id.rbMale;
    /**
     * Always in centimeters, kept as text. It may hold a long decimal such as "167.6399..." after
     * an imperial conversion, or exactly what the user typed in the centimeter box.
     */
    private String heightInCM = "170";
    /**
     * "1" selects the metric layout; any other value falls through to the imperial layout in
     * showHeightPage.
     */
    private String heightUnitPref = "1";
    private String heightUnit = "Centimeters";
    /**
     * Always in kilograms, like heightInCM, whichever unit the user chose to enter.
     */
    private String weightInKG = "60";
    /**
     * Holds the weight in the unit currently selected on the weight page, not necessarily
     * kilograms. It backs the hint text and the value used when the box is left empty.
     */
    private double weight = 0.0;
    private String weightUnitPref = "1";
    private String weightUnit = "Kilograms";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Crondroid.setScreenOrientation(this);

        super.onCreate(savedInstanceState);

        // The wizard always starts at the intro page, whatever was chosen in an earlier run.
        showTargetPage();
    }

    private void showTargetPage() {
        setContentView(R.layout.activity_set_targets);

        TextView blurb = (TextView) findViewById(R.id.blurb);
        blurb.setText(Html.fromHtml(getString(R.string.set_targets_blurb)));

        TextView btnNext = (TextView) findViewById(R.id.btnNext);
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Preferences are read off the UI thread. The page switch is posted back with
                // runOnUiThread because setContentView and view lookups must happen on the UI
                // thread.
                dialog = ProgressDialog.show(SetTargetsActivity.this, "", "Loading ...");
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The fallback values passed here match the field defaults, so a first
                            // run starts on Male/Normal.
                            genderGender = FenrovoQuery.getPref("gender", "Male");
                            genderStatus = FenrovoQuery.getPref("status", "Normal");

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Crondroid.dismiss(dialog);

                                    showGenderPage();
                                }
                            });
                        } catch (Exception ex) {
                            Crondroid.dismiss(dialog);
                            Crondroid.handleError(SetTargetsActivity.this, "", ex);
                        }
                    }
                }).start();
            }
        });

        TextView btnCancel = (TextView) findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Recurses through nested layouts and toggles only leaf views; the containers themselves keep
     * their enabled state.
     */
    private void disableEnableControls(boolean enable, ViewGroup vg) {
        for (int i = 0; i < vg.getChildCount(); i++) {
            View child = vg.getChildAt(i);
            if (child instanceof ViewGroup) {
                disableEnableControls(enable, (ViewGroup) child);
            } else {
                child.setEnabled(enable);
            }
        }
    }


    private void showGenderPage() {
        setContentView(R.layout.activity_set_gender);
        TextView btnPrevious = (TextView) findViewById(R.id.btnPrevious);
        TextView btnNext = (TextView) findViewById(R.id.btnNext);
        final RadioGroup genderGroup = (RadioGroup) findViewById(R.id.genderGroup);

        // Any pair not listed, such as an unknown status string, falls back to the Male button
        // rather than leaving the group unchecked.
        if (genderGender.equals("Male") && genderStatus.equals("Normal")) {
            genderGroup.check(R.id.rbMale);
            selectedGenderId = R.id.rbMale;
        } else if (genderGender.equals("Female") && genderStatus.equals("Normal")) {
            genderGroup.check(R.id.rbFemale);
            selectedGenderId = R.id.rbFemale;
        } else if (genderGender.equals("Female") && genderStatus.equals("Pregnant")) {
            genderGroup.check(R.id.rbFemalePre);
            selectedGenderId = R.id.rbFemalePre;
        } else if (genderGender.equals("Female") && genderStatus.equals("Lactating")) {
            genderGroup.check(R.id.rbFemaleLac);
            selectedGenderId = R.id.rbFemaleLac;
        } else {
            genderGroup.check(R.id.rbMale);
            selectedGenderId = R.id.rbMale;
        }

        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getCheckedRadioButtonId returns -1 when nothing is checked, which lands in the
                // final branch and keeps the user on this page. The fields change only here, so
                // going Previous discards the new selection.
                int selectedId = genderGroup.getCheckedRadioButtonId();
                if (selectedId == R.id.rbMale) {
                    genderGender = "Male";
                    genderStatus = "Normal";
                } else if (selectedId == R.id.rbFemale) {
                    genderGender = "Female";
                    genderStatus = "Normal";
                } else if (selectedId == R.id.rbFemalePre) {
                    genderGender = "Female";
                    genderStatus = "Pregnant";
                } else if (selectedId == R.id.rbFemaleLac) {
                    genderGender = "Female";
                    genderStatus = "Lactating";
                } else {
                    UIHelper.showToast(SetTargetsActivity.this, "Please select gender");
                    return;
                }

                dialog = ProgressDialog.show(SetTargetsActivity.this, "", "Loading ...");
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Loads all three height values together so showHeightPage can pick
                            // the layout and compute its hints.
                            heightInCM = FenrovoQuery.getPref("heightInCM", "170");
                            heightUnitPref = FenrovoQuery.getPref("pref.height.unit", "1");
                            heightUnit = FenrovoQuery.getPref("heightUnit", "Centimeters");

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Crondroid.dismiss(dialog);

                                    showHeightPage();
                                }
                            });

                        } catch (Exception ex) {
                            Crondroid.dismiss(dialog);
                            Crondroid.handleError(SetTargetsActivity.this, "", ex);
                        }
                    }
                }).start();
            }
        });

        btnPrevious.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Previous simply rebuilds the intro page; its Next reloads gender from
                // preferences, not from the fields.
                showTargetPage();
            }
        });
    }

    private void showHeightPage() {
        setContentView(R.layout.activity_set_height);
        final LinearLayout lrtFeet = (LinearLayout) findViewById(R.id.lrtFeet);
        final LinearLayout lrtInches = (LinearLayout) findViewById(R.id.lrtInches);
        final LinearLayout lrtCenti = (LinearLayout) findViewById(R.id.lrtCenti);
        final EditText edtFeet = (EditText) findViewById(R.id.edtFeet);
        final EditText edtInches = (EditText) findViewById(R.id.edtInches);
        final EditText edtCenti = (EditText) findViewById(R.id.edtCentimeters);
        final RadioGroup units = (RadioGroup) findViewById(R.id.unitsGroup);

        // setFilters replaces any filters the layout declared. The allowed ranges are 1 to 8 feet,
        // 0 to 11 inches and 1 to 250 centimeters.
        InputFilter ft = new InputFilterIntegerMinMax(1, 8);
        edtFeet.setFilters(new InputFilter[]{ft});
        InputFilter in = new InputFilterIntegerMinMax(0, 11);
        edtInches.setFilters(new InputFilter[]{in});
        InputFilter c = new InputFilterIntegerMinMax(1, 250);
        edtCenti.setFilters(new InputFilter[]{c});

        // If heightInCM cannot be parsed, the height stays 0 and all three hints show 0.
        double nHeight = 0.0;
        try {
            nHeight = Double.parseDouble(heightInCM);
        } catch (NumberFormatException e) {
        }

        // The factor is centimeters per inch. For 170 cm: 170 / 2.54 = 66.9, truncated to 66
        // inches, which gives 5 feet 6 inches. The centimeter hint is rounded to 170, but the
        // inches are truncated, not rounded.
        double dpi = 2.53999996;
        int h = (int) (nHeight / dpi);
        int feet = h / 12;
        int inch = h - 12 * feet;
        edtCenti.setHint(String.valueOf((int) Math.round(nHeight)));
        edtFeet.setHint(String.valueOf(feet));
        edtInches.setHint(String.valueOf(inch));

        // Only one set of inputs is visible at a time, chosen by the stored unit preference.
        if (heightUnitPref.equals("1")) {
            units.check(R.id.metric);
            lrtFeet.setVisibility(View.GONE);
            lrtInches.setVisibility(View.GONE);
            lrtCenti.setVisibility(View.VISIBLE);
        } else {
            units.check(R.id.imperial);
            lrtFeet.setVisibility(View.VISIBLE);
            lrtInches.setVisibility(View.VISIBLE);
            lrtCenti.setVisibility(View.GONE);
        }

        units.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Switching to metric converts the current feet and inches (typed text, or else
                // their hints) into centimeters. For example, 5 ft 6 in gives 66 × 2.54 = 167.64,
                // stored in full in heightInCM and shown as the hint 168. Text already typed in
                // the centimeter box is not cleared, and it still takes precedence over the hint
                // on Next.
                if (checkedId == R.id.metric) {
                    lrtFeet.setVisibility(View.GONE);
                    lrtInches.setVisibility(View.GONE);
                    lrtCenti.setVisibility(View.VISIBLE);

                    String strFeet = edtFeet.getText().toString();
                    String strInches = edtInches.getText().toString();

                    if (Strings.isNullOrEmpty(strFeet)) {
                        strFeet = edtFeet.getHint().toString();
                    }
                    if (Strings.isNullOrEmpty(strInches)) {
                        strInches = edtInches.getHint().toString();
                    }

                    // A value that fails to parse counts as 0 here, with no message; only Next
                    // reports bad input.
                    int feet = 0;
                    int inches = 0;
                    try {
                        feet = Integer.parseInt(strFeet);
                    } catch (NumberFormatException e) {
                    }
                    try {
                        inches = Integer.parseInt(strInches);
                    } catch (NumberFormatException e) {
                    }

                    double dpi = 2.53999996;
                    double h = 12 * feet + inches;
                    double hh = h * dpi;
                    heightInCM = String.valueOf(hh);
                    edtCenti.setHint(String.valueOf((int) Math.round(hh)));

                    heightUnitPref = "1";
                    heightUnit = "Centimeters";

                } else {
                    lrtFeet.setVisibility(View.VISIBLE);
                    lrtInches.setVisibility(View.VISIBLE);
                    lrtCenti.setVisibility(View.GONE);

                    // A typed centimeter value is copied into heightInCM before conversion, so
                    // going back to metric with an empty box later still uses it.
                    String strCti = edtCenti.getText().toString();
                    if (Strings.isNullOrEmpty(strCti)) {
                        strCti = heightInCM;
                    } else {
                        heightInCM = strCti;
                    }

                    double nHeight = 0.0;
                    try {
                        nHeight = Double.parseDouble(strCti);
                    } catch (NumberFormatException e) {
                    }

                    double dpi = 2.53999996;
                    // The same truncating conversion as the initial hints: 182.88 cm gives 72
                    // inches, so 6 feet 0 inches.
                    int h = (int) (nHeight / dpi);
                    int feet = h / 12;
                    int inch = h - 12 * feet;
                    edtFeet.setHint(String.valueOf(feet));
                    edtInches.setHint(String.valueOf(inch));

                    heightUnitPref = "2";
                    heightUnit = "Inches";
                }
            }
        });


        TextView btnNext = (TextView) findViewById(R.id.btnNext);
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The active input set is decided by the checked radio button, not by the unit
                // fields, since those are updated here as well.
                if (units.getCheckedRadioButtonId() == R.id.metric) {
                    String strCti = edtCenti.getText().toString();
                    if (Strings.isNullOrEmpty(strCti)) {
                        strCti = heightInCM;
                    } else {
                        heightInCM = strCti;
                    }
                    // validate only; the string value is kept
                    try {
                        // If parsing fails, heightInCM has already been overwritten with the bad
                        // text, but the user stays on this page.
                        Double.parseDouble(strCti);
                    } catch (NumberFormatException e) {
                        UIHelper.showToast(SetTargetsActivity.this,"Please input correct number");
                        return;
                    }

                    heightUnitPref = "1";
                    heightUnit = "Centimeters";
                } else {
                    String strFeet = edtFeet.getText().toString();
                    String strInches = edtInches.getText().toString();

                    // Empty boxes fall back to their hints, which hold the converted stored
                    // height, so the user can accept it without typing.
                    if (Strings.isNullOrEmpty(strFeet)) {
                        strFeet = edtFeet.getHint().toString();
                    }
                    if (Strings.isNullOrEmpty(strInches)) {
                        strInches = edtInches.getHint().toString();
                    }

                    int feet = 0;
                    int inches = 0;
                    try {
                        feet = Integer.parseInt(strFeet);
                    } catch (NumberFormatException e) {
                        UIHelper.showToast(SetTargetsActivity.this, "Please input correct number");
                        return;
                    }
                    try {
                        inches = Integer.parseInt(strInches);
                    } catch (NumberFormatException e) {
                        UIHelper.showToast(SetTargetsActivity.this, "Please input correct number");
                        return;
                    }

                    heightUnitPref = "2";
                    heightUnit = "Inches";

                    // For example, 5 ft 10 in gives 70 × 2.54 = 177.8 cm, stored unrounded as
                    // text.
                    double dpi = 2.53999996;
                    double h = 12 * feet + inches;
                    heightInCM = String.valueOf(h * dpi);
                }

                dialog = ProgressDialog.show(SetTargetsActivity.this, "", "Loading ...");
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Weight preferences are loaded only after the height has been
                            // committed to the fields, so Previous from the weight page shows the
                            // edited height.
                            weightInKG = FenrovoQuery.getPref("weightInKG", "60");
                            weightUnitPref = FenrovoQuery.getPref("pref.weight.unit", "1");
                            weightUnit = FenrovoQuery.getPref("weightUnit", "Kilograms");

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Crondroid.dismiss(dialog);

                                    showWeightPage();
                                }
                            });
                        } catch (Exception ex) {
                            Crondroid.dismiss(dialog);
                            Crondroid.handleError(SetTargetsActivity.this, "", ex);
                        }
                    }
                }).start();
            }
        });

        TextView btnPrevious = (TextView) findViewById(R.id.btnPrevious);
        btnPrevious.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showGenderPage();
            }
        });

    }

    private void showWeightPage() {
        setContentView(R.layout.activity_set_weight);
        final EditText edtWeight = (EditText) findViewById(R.id.edtWeight);
        final RadioGroup units = (RadioGroup) findViewById(R.id.unitsGroup);

        // Allows 1.0 to 1000.0 in either unit; the filter does not change when the unit switches.
        InputFilter ft = new InputFilterDoubleMinMax(1.0, 1000.0);
        edtWeight.setFilters(new InputFilter[]{ft});

        // A stored value that cannot be parsed becomes 0, which shows as the hint "0.0".
        double nWeight = 0.0;
        try {
            nWeight = Double.valueOf(weightInKG);
        } catch (NumberFormatException e) {
        }

        // weight is set in the display unit: 60 kg shown in pounds is 60 / 0.45359237 = 132.28, so
        // the hint reads "132.3".
        if (weightUnitPref.equals("1")) {//KG
            units.check(R.id.kilograms);
            weight = nWeight;
        } else {
            units.check(R.id.pounds);
            weight = nWeight / 0.45359237038;
        }
        // String.format uses the default locale, so the decimal separator in the hint follows the
        // device settings.
        edtWeight.setHint(String.format("%.1f", weight));

        // checkedId is the unit just selected, so the value entered so far is in the other unit.
        // Selecting kilograms multiplies (132.3 lb × 0.4536 = 60.0 kg), and selecting pounds
        // divides.
        units.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                String str = edtWeight.getText().toString();
                double nTmpWeight = 0.0;
                if (Strings.isNullOrEmpty(str)) {
                    // With an empty box the unrounded weight is converted, so switching back and
                    // forth does not build up rounding error from the one-decimal hint.
                    nTmpWeight = weight;
                } else {
                    try {
                        nTmpWeight = Double.parseDouble(str);
                    } catch (NumberFormatException e) {
                    }
                }

                if (checkedId == R.id.kilograms) {
                    weight = nTmpWeight * 0.45359237038;
                } else if (checkedId == R.id.pounds) {
                    weight = nTmpWeight / 0.45359237038;
                }

                // Clearing the text makes the converted hint visible and ensures a stale number in
                // the old unit is not submitted.
                edtWeight.setText("");
                edtWeight.setHint(String.format("%.1f", weight));
            }
        });

        TextView btnNext = (TextView) findViewById(R.id.btnNext);
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                double nTemp = 0.0;

                String strTemp = edtWeight.getText().toString();
                if (Strings.isNullOrEmpty(strTemp)) {
                    nTemp = weight;
                } else {
                    try {
                        nTemp = Double.parseDouble(strTemp);
                    } catch (NumberFormatException e) {
                        UIHelper.showToast(SetTargetsActivity.this, "Please input correct number");
                        return;
                    }
                }

                // Whatever the unit, the value is stored as kilograms: for example, 150 lb ×
                // 0.45359237 = 68.04 kg. The weight field itself is not updated from typed text.
                if (units.getCheckedRadioButtonId() == R.id.kilograms) {
                    weightUnitPref = "1";
                    weightUnit = "Kilograms";
                    weightInKG = String.valueOf(nTemp);
                } else {
                    weightUnitPref = "2";
                    weightUnit = "Pounds";
                    weightInKG = String.valueOf(nTemp * 0.45359237038);
                }

                dialog = ProgressDialog.show(SetTargetsActivity.this, "", "Loading ...");
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Today's Day is the fallback, which gives an age of 0 and triggers
                            // the default birth date in showAgePage.
                            birthday = new Day(FenrovoQuery.getPref("birthdate", Day.today().toString()));

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Crondroid.dismiss(dialog);

                                    showAgePage();
                                }
                            });
                        } catch (Exception ex) {
                            Crondroid.dismiss(dialog);
                            Crondroid.handleError(SetTargetsActivity.this, "", ex);
                        }
                    }
                }).start();
            }
        });

        TextView btnPrevious = (TextView) findViewById(R.id.btnPrevious);
        btnPrevious.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showHeightPage();
            }
        });
    }

    private void showAgePage() {
        setContentView(R.layout.activity_set_age);
        final TextView tvHint = (TextView) findViewById(R.id.tvHint);

        // An age of 0 is replaced by a date 26 years back. Calendar months are zero-based, so
        // month 1 is February; the day is the 1st and the time of day stays as it was.
        if (birthday.getAge() == 0) {
            Calendar calendar = Calendar.getInstance();
            calendar.set(calendar.get(Calendar.YEAR) - 26, 1, 1);
            birthday.setDate(calendar.getTime());
        }

        tvHint.setText("You are " + String.valueOf(birthday.getAge()) + " years old");

        Calendar calendar = Calendar.getInstance();
        // initData receives the zero-based month straight from Calendar.
        calendar.setTime(birthday.toDate());
        final DatePicker dp = (DatePicker) findViewById(R.id.datePicker);
        dp.initData(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        dp.setDateChangedListener(new DatePicker.DateWatcher() {
            @Override
            public void onDateChanged(Calendar date) {
                // Calendar's zero-based month is shifted by one for Day, so Day's months are
                // one-based. The hint and birthday update live as the picker moves.
                Day newDay = new Day(date.get(Calendar.YEAR), date.get(Calendar.MONTH) + 1, date.get(Calendar.DAY_OF_MONTH));
                int age = newDay.getAge();
                tvHint.setText(String.format("You are %d years old", age));
                birthday = newDay;
            }
        });

        TextView btnNext = (TextView) findViewById(R.id.btnNext);
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The final date is rebuilt from the picker's own getters as a hyphen-joined
                // string, so it is used even if the change listener never fired.
                birthday = new Day(dp.getYear() + "-" + dp.getMonth() + "-" + dp.getDay());

                setTargets();
            }
        });

        TextView btnPrevious = (TextView) findViewById(R.id.btnPrevious);
        btnPrevious.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showWeightPage();
            }
        });
    }

    private void setTargets() {
        // Disabling every control stops a second Next or Previous while the task runs. They are
        // enabled again only when the task fails.
        disableEnableControls(false, (ViewGroup) findViewById(R.id.root_view));
        new SetTargetsTask().execute();
    }

    /**
     * The Day parameter type is not used; every value comes from the activity's fields as they
     * stand at execution time.
     */
    class SetTargetsTask extends AsyncTask<Day, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Day... params) {
            // The steps run in order, and any exception skips the rest and returns false. Steps
            // already completed, such as the gender call or written preferences, are not undone.
            try {
                JSONObject jsonParams = new JSONObject();
                jsonParams.put("gender", genderGender);
                jsonParams.put("status", genderStatus);

                // Gender is sent to the server before it is stored locally. Height and weight are
                // saved only as preferences in this method.
                FenrovoQuery.setGender(genderGender);
                FenrovoQuery.apiV2("edit_gender", jsonParams);
                FenrovoQuery.setPref("gender", genderGender);
                FenrovoQuery.setPref("status", genderStatus);

                FenrovoQuery.setPref("heightInCM", heightInCM);
                FenrovoQuery.setPref("pref.height.unit", heightUnitPref);
                FenrovoQuery.setPref("heightUnit", heightUnit);

                FenrovoQuery.setPref("weightInKG", weightInKG);
                FenrovoQuery.setPref("pref.weight.unit", weightUnitPref);
                FenrovoQuery.setPref("weightUnit", weightUnit);

                FenrovoQuery.setPref("birthdate", birthday.toString());
                // The pref uses birthday.toString(), while the server receives year, month and day
                // joined with hyphens.
                jsonParams = new JSONObject().put("birthdate", birthday.getYear() + "-" + birthday.getMonth() + "-" + birthday.getDay());
                FenrovoQuery.apiV2("edit_birthdate", jsonParams);

                // Targets are suggested only after all profile values are saved, then reloaded so
                // the diary sees the new ones.
                FenrovoQuery.suggestTargets();
                FenrovoQuery.loadTargets();

                return true;
            } catch (Exception e) {
                Crondroid.handleError(SetTargetsActivity.this, "", e);
            }

            return false;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before doInBackground, reusing the shared dialog field that
            // onPostExecute dismisses.
            dialog = ProgressDialog.show(SetTargetsActivity.this, "", "Loading ...");
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            Crondroid.dismiss(dialog);

            // On failure the user stays on the age page with controls enabled again, so Next can
            // be retried.
            if (result) {
                showDiary();
            } else {
                disableEnableControls(true, (ViewGroup) findViewById(R.id.root_view));
            }
        }
    }


    public void showDiary() {
        Intent intent = new Intent(this, MainActivity.class);
        // CLEAR_TASK together with NEW_TASK removes the existing task, this wizard included, so
        // Back from the diary does not return here.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        startActivityForResult(intent, Crondroid.DIARY);
    }
}
