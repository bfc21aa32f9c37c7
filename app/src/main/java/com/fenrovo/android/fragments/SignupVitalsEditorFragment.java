/*
 * Collects four signup vitals (gender with a status, weight, birthday and height) on one screen
 * and hands them to CreateAccountActivityV2 once all are set. Each value lives in a field that
 * stays null until it is entered. The gender, weight and height pickers run as child dialog
 * fragments whose results come back through viewUpdate, while the birthday uses a DatePickerDialog
 * handled in place. After every change setIconColors recolours the four rows, and onNext walks the
 * same fixed order to open the first missing picker or, when nothing is missing, pass everything
 * on. The fields are saved to and restored from the instance-state bundle under matching keys, and
 * onCreate may switch the weight unit to pounds from the device locale.
 */
package com.fenrovo.android.fragments;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenrovo.android.Crondroid;
import com.fenrovo.android.FenrovoApplication;
import com.fenrovo.android.R;
import com.fenrovo.android.activities.CreateAccountActivityV2;
import com.fenrovo.android.dialogs.GenderDialogFragment;
import com.fenrovo.android.dialogs.HeightDialogFragment;
import com.fenrovo.android.dialogs.WeightDialogFragment;
import com.fenrovo.android.model.Day;
import com.fenrovo.android.utils.FenrovoQuery;
import com.fenrovo.android.utils.Utils;

import java.util.Calendar;
import java.util.Locale;

public class SignupVitalsEditorFragment extends BaseFragment {
    /**
     * Row containers whose background carries the orange border on the row to fill next; the green
     * and grey setters clear it with resource 0.
     */
    private LinearLayout sexBorder;
    private LinearLayout birthdayBorder;
    private LinearLayout weightBorder;
    private LinearLayout heightBorder;
    private ImageView sexIcon;
    private ImageView bdayIcon;
    private ImageView weightIcon;
    private ImageView heightIcon;
    /**
     * Next control row, hidden while a picker is open and shown again when the picker is dismissed
     * or a result arrives.
     */
    private LinearLayout nextBar;

    private TextView sexText;
    private TextView bdayText;
    private TextView weightText;
    private TextView heightText;

    private TextView nextText;

    /**
     * Weight as a kilogram string, null until chosen. The unit preference changes how it is
     * displayed and, in onNext, which number is passed on; it defaults to the Kilograms enum name.
     */
    private String weightInKG = null;
    private String weightUnitPref = FenrovoQuery.PrefferedWeightUnit.Kilograms.name();

    /**
     * Height as a centimetre string, null until chosen; when the unit is not Centimeters it is
     * displayed in imperial form.
     */
    private String heightInCM = null;
    private String heightUnitPref = FenrovoQuery.PrefferedHeightUnit.Centimeters.name();

    /**
     * A null value in these fields means not yet entered, and both setIconColors and onNext rely
     * on that.
     */
    private Day birthday;
    private String genderGender;
    private String genderStatus;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Reads the primary locale: getLocales() exists from API 24, and older versions use the
        // deprecated single locale field. Any exception here is only printed, so the state restore
        // below still runs.
        try {
            Locale locale;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                locale = getActivity().getResources().getConfiguration().getLocales().get(0);
            } else {
                //noinspection deprecation
                locale = getActivity().getResources().getConfiguration().locale;
            }

            // Only on a fresh start, a device country of US or Canada switches the default to
            // pounds, both in the current user's prefs and in this field. On recreation the saved
            // unit is used instead.
            if (savedInstanceState == null && locale != null && (locale.getCountry().equals(Locale.US.getCountry())
                    || locale.getCountry().equals(Locale.CANADA.getCountry()))) {
                FenrovoApplication.get().getCurrentUser().addPref("weightUnit", FenrovoQuery.PrefferedWeightUnit.Pounds.name());
                weightUnitPref = FenrovoQuery.PrefferedWeightUnit.Pounds.name();
            }

        } catch (Exception ex){
            ex.printStackTrace();
        }


        // Keys match those written in onSaveInstanceState. The unit keys fall back to the current
        // value, so a missing entry keeps the default or the locale choice.
        if (savedInstanceState != null) {
            genderGender = savedInstanceState.getString("gender", null);
            genderStatus = savedInstanceState.getString("status", null);
            heightInCM = savedInstanceState.getString("height", null);
            heightUnitPref = savedInstanceState.getString("heightUnit", heightUnitPref);
            weightInKG = savedInstanceState.getString("weight", null);
            weightUnitPref = savedInstanceState.getString("weightUnit", weightUnitPref);

            String birthdayString = savedInstanceState.getString("birthday", null);
            if (birthdayString != null) {
                // Day is rebuilt from its toString form, which is the same form written on save.
                birthday = new Day(birthdayString);
            }
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);

        // Null values are stored as null, and onCreate reads them back as not entered.
        outState.putString("gender", genderGender);
        outState.putString("status", genderStatus);
        outState.putString("height", heightInCM);
        outState.putString("weight", weightInKG);
        outState.putString("birthday", birthday == null ? null : birthday.toString());
        outState.putString("weightUnit", weightUnitPref);
        outState.putString("heightUnit", heightUnitPref);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Clears anything already in the container before inflating. attachToRoot is false because
        // the fragment framework adds the returned view itself.
        if (container != null) {
            container.removeAllViews();
        }

        View view = inflater.inflate(R.layout.fragment_signup_vitals, container, false);
        initViews(view);

        // Refills the rows from restored state, so a recreated screen shows the earlier choices.
        if (genderGender != null) {
            sexText.setText(genderGender);
        }
        // Kilograms are shown as stored; any other unit divides by 0.45359237038 and labels the
        // result lbs. For example, "70" is displayed as 154.3 lbs with one decimal.
        if (weightInKG != null) {
            double weight = FenrovoQuery.PrefferedWeightUnit.Kilograms.name().equals(weightUnitPref) ?
                    Double.valueOf(weightInKG) : Double.valueOf(weightInKG) / 0.45359237038;
            weightText.setText(String.format("%.1f %s", weight,
                    FenrovoQuery.PrefferedWeightUnit.Kilograms.name().equals(weightUnitPref) ? "kg" : "lbs"));
        }
        if (birthday != null) {
            bdayText.setText(birthday.toString());
        }
        // A Centimeters preference shows the stored string as is; otherwise the value is rounded
        // to whole centimetres before the imperial formatter is called.
        if (heightInCM != null) {
            heightText.setText(heightUnitPref.equals(FenrovoQuery.PrefferedHeightUnit.Centimeters.name()) ? heightInCM + " cm" :
                    Utils.getImperialHeightDisplay((int) Math.round(Double.parseDouble(heightInCM))));
        }

        setIconColors();

        return view;
    }

    /**
     * Marks at most one row orange: the first missing one in the order gender, weight, birthday,
     * height, which is also the order onNext follows. Missing rows after it are grey and filled
     * rows are green. Gender has no grey case because it is checked first. Example: with gender
     * set, weight and birthday missing and height set, the rows become green, orange, grey, green.
     */
    private void setIconColors() {
        boolean setOrange = false;

        if (genderGender == null) {
            setOrange("gender");
            setOrange = true;
        } else {
            setGreen("gender");
        }

        if (!setOrange && weightInKG == null) {
            setOrange("weight");
            setOrange = true;
        } else if (weightInKG == null) {
            setGrey("weight");
        } else {
            setGreen("weight");
        }

        if (!setOrange && birthday == null) {
            setOrange("birthday");
            setOrange = true;
        } else if (birthday == null) {
            setGrey("birthday");
        } else {
            setGreen("birthday");
        }

        if (!setOrange && heightInCM == null) {
            setOrange("height");
        } else if (heightInCM == null) {
            setGrey("height");
        } else {
            setGreen("height");
        }
    }

    private void onNext() {
        // Hidden while a picker is shown; the dismiss listeners make it visible again.
        nextBar.setVisibility(View.INVISIBLE);

        // Opens the picker for the first missing value, in the same order that setIconColors
        // highlights.
        if (genderGender == null) {
            launchDialogFragment(GenderDialogFragment.newInstance(false, Crondroid.CHANGE_SEX_REQ));
        } else if (weightInKG == null) {
            launchDialogFragment(WeightDialogFragment.newInstance(false, Crondroid.CHANGE_WEIGHT_REQ));
        } else if (birthday == null) {
            getBirthDate();
        } else if (heightInCM == null) {
            launchDialogFragment(HeightDialogFragment.newInstance(false, Crondroid.CHANGE_HEIGHT_REQ));
        } else {
            // Non-metric preference: convert kilograms to pounds
            ((CreateAccountActivityV2) getActivity()).goToSetWeightGoal(genderGender
                    , genderStatus,
                    heightInCM,
                    String.valueOf(FenrovoQuery.PrefferedWeightUnit.Kilograms.name().equals(weightUnitPref) ?
                            Double.valueOf(weightInKG) : Double.valueOf(weightInKG) / 0.45359237038),
                    birthday.toString(),
                    weightUnitPref,
                    heightUnitPref);
        }
    }

    /**
     * Starts the picker at the current birthday, or in 1980 with today's month and day when none
     * is set. Calendar MONTH is zero-based, as the dialog expects, so the values pass straight
     * through.
     */
    private void getBirthDate() {
        final Calendar calendar = Calendar.getInstance();
        if (birthday != null) {
            calendar.setTimeInMillis(birthday.getTime());
        } else {
            calendar.set(Calendar.YEAR, 1980);
        }


        DatePickerDialog datePicker = new DatePickerDialog(
                getHomeActivity(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year,
                                  int monthOfYear, int dayOfMonth) {
                // Writes the chosen date into the shared calendar, which keeps its time of day,
                // then stores it as a Day and refreshes the row and colours.
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, monthOfYear);
                calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                birthday = new Day(calendar.getTime());

                bdayText.setText(birthday.toString());
                setIconColors();
            }

        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));


        // Runs after a date is set as well as on cancel, so the Next bar always comes back.
        datePicker.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                nextBar.setVisibility(View.VISIBLE);
            }
        });
        datePicker.show();
    }

    /**
     * Filled state: green icon and text with the border background removed. Names other than the
     * four cases change nothing.
     */
    private void setGreen(String iconName) {
        switch (iconName) {
            case "gender":
                sexIcon.setImageResource(R.drawable.menu_btn_sex_green);
                sexBorder.setBackgroundResource(0);
                sexText.setTextColor(ActivityCompat.getColor(getContext(), R.color.signup_green));
                break;
            case "weight":
                weightIcon.setImageResource(R.drawable.menu_btn_weight_green);
                weightBorder.setBackgroundResource(0);
                weightText.setTextColor(ActivityCompat.getColor(getContext(), R.color.signup_green));
                break;
            case "height":
                heightIcon.setImageResource(R.drawable.menu_btn_height_green);
                heightBorder.setBackgroundResource(0);
                heightText.setTextColor(ActivityCompat.getColor(getContext(), R.color.signup_green));
                break;
            case "birthday":
                bdayIcon.setImageResource(R.drawable.menu_btn_birthday_green);
                birthdayBorder.setBackgroundResource(0);
                bdayText.setTextColor(ActivityCompat.getColor(getContext(), R.color.signup_green));
                break;
        }
    }

    /**
     * Next-to-fill state: orange icon and text plus the orange border drawable.
     */
    private void setOrange(String iconName) {
        switch (iconName) {
            case "gender":
                sexIcon.setImageResource(R.drawable.menu_btn_sex_orange);
                sexBorder.setBackgroundResource(R.drawable.shape_orange_border);
                sexText.setTextColor(ActivityCompat.getColor(getContext(), R.color.signup_orange_text));
                break;
            case "weight":
                weightIcon.setImageResource(R.drawable.menu_btn_weight_orange);
                weightBorder.setBackgroundResource(R.drawable.shape_orange_border);
                weightText.setTextColor(ActivityCompat.getColor(getContext(), R.color.signup_orange_text));
                break;
            case "height":
                heightIcon.setImageResource(R.drawable.menu_btn_height_orange);
                heightBorder.setBackgroundResource(R.drawable.shape_orange_border);
                heightText.setTextColor(ActivityCompat.getColor(getContext(), R.color.signup_orange_text));
                break;
            case "birthday":
                bdayIcon.setImageResource(R.drawable.menu_btn_birthday_orange);
                birthdayBorder.setBackgroundResource(R.drawable.shape_orange_border);
                bdayText.setTextColor(ActivityCompat.getColor(getContext(), R.color.signup_orange_text));
                break;
        }
    }

    /**
     * Missing but not next: grey icon and text, with no border.
     */
    private void setGrey(String iconName) {
        switch (iconName) {
            case "gender":
                sexIcon.setImageResource(R.drawable.menu_btn_sex_grey);
                sexBorder.setBackgroundResource(0);
                sexText.setTextColor(ActivityCompat.getColor(getContext(), R.color.signup_grey));
                break;
            case "weight":
                weightIcon.setImageResource(R.drawable.menu_btn_weight_grey);
                weightBorder.setBackgroundResource(0);
                weightText.setTextColor(ActivityCompat.getColor(getContext(), R.color.signup_grey));
                break;
            case "height":
                heightIcon.setImageResource(R.drawable.menu_btn_height_grey);
                heightBorder.setBackgroundResource(0);
                heightText.setTextColor(ActivityCompat.getColor(getContext(), R.color.signup_grey));
                break;
            case "birthday":
                bdayIcon.setImageResource(R.drawable.menu_btn_birthday_grey);
                birthdayBorder.setBackgroundResource(0);
                bdayText.setTextColor(ActivityCompat.getColor(getContext(), R.color.signup_grey));
                break;
        }
    }

    /**
     * Binds the views and wires each icon to its picker, while the Next text runs onNext. It must
     * run before setIconColors, which uses these views.
     */
    private void initViews(View view) {
        sexBorder = view.findViewById(R.id.sexLayout);
        birthdayBorder = view.findViewById(R.id.birthdayLayout);
        weightBorder = view.findViewById(R.id.weightLayout);
        heightBorder = view.findViewById(R.id.heightLayout);

        sexIcon = view.findViewById(R.id.signupSexIcon);
        weightIcon = view.findViewById(R.id.signupWeightIcon);
        heightIcon = view.findViewById(R.id.signupHeightIcon);
        bdayIcon = view.findViewById(R.id.signupBdayIcon);
        nextBar = view.findViewById(R.id.nextBar);

        weightText = view.findViewById(R.id.weightText);
        heightText = view.findViewById(R.id.heightText);
        bdayText = view.findViewById(R.id.bdayText);
        sexText = view.findViewById(R.id.sexText);
        nextText = view.findViewById(R.id.nextText);

        // Icon clicks hide the Next bar with GONE, which removes it from layout, unlike the
        // INVISIBLE used by onNext. In both cases the dismiss listeners restore it.
        sexIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nextBar.setVisibility(View.GONE);
                launchDialogFragment(GenderDialogFragment.newInstance(false, Crondroid.CHANGE_SEX_REQ));
            }
        });

        weightIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nextBar.setVisibility(View.GONE);
                launchDialogFragment(WeightDialogFragment.newInstance(false, Crondroid.CHANGE_WEIGHT_REQ));
            }
        });

        bdayIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nextBar.setVisibility(View.GONE);
                getBirthDate();
            }
        });

        heightIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nextBar.setVisibility(View.GONE);
                launchDialogFragment(HeightDialogFragment.newInstance(false, Crondroid.CHANGE_HEIGHT_REQ));
            }
        });

        nextText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNext();
            }
        });
    }

    /**
     * Shows the picker through the child fragment manager with the tag SIGNUP. show only schedules
     * the transaction, so executePendingTransactions forces it through and the dialog exists
     * before a listener is set. Setting the listener replaces the DialogFragment's own dismiss
     * handling, so the new listener forwards to fragment.onDismiss before it shows the Next bar.
     */
    private void launchDialogFragment(final DialogFragment fragment) {
        fragment.show(getChildFragmentManager(), "SIGNUP");

        try {
            getChildFragmentManager().executePendingTransactions();
            fragment.getDialog().setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    fragment.onDismiss(dialog);
                    nextBar.setVisibility(View.VISIBLE);
                }
            });
        } catch (Exception ex) {
            // If the dialog cannot be reached, the bar is shown at once rather than left hidden.
            nextBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Results from the child dialogs reach this fragment and are forwarded to the host activity's
     * onResult; the cast requires the host to be CreateAccountActivityV2.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        ((CreateAccountActivityV2) getHomeActivity()).onResult(requestCode, resultCode, data);
    }

    /**
     * Applies a picker result: stores the value in its field and in the current user's prefs,
     * updates the row text and recolours the rows. Request codes other than the three handled here
     * only show the Next bar again.
     */
    public void viewUpdate(int requestCode, Intent intent) {
        nextBar.setVisibility(View.VISIBLE);

        switch (requestCode) {
            case Crondroid.CHANGE_SEX_REQ:
                // Gender and status arrive as separate extras and both are kept, though only
                // gender is displayed.
                genderGender = intent.getStringExtra("gender");
                genderStatus = intent.getStringExtra("status");
                FenrovoApplication.get().getCurrentUser().addPref("status", genderStatus);
                FenrovoApplication.get().getCurrentUser().addPref("gender", genderGender);

                sexText.setText(genderGender);
                setIconColors();
                break;
            case Crondroid.CHANGE_WEIGHT_REQ:
                // The kilogram value and the unit both come from the dialog, so the unit
                // preference can change here. The display uses the same conversion as
                // onCreateView.
                weightInKG = intent.getStringExtra("weightInKG");
                weightUnitPref = intent.getStringExtra("weightUnit");
                FenrovoApplication.get().getCurrentUser().addPref("weightInKG", weightInKG);
                FenrovoApplication.get().getCurrentUser().addPref("weightUnit", weightUnitPref);
                double weight = FenrovoQuery.PrefferedWeightUnit.Kilograms.name().equals(weightUnitPref) ?
                        Double.valueOf(weightInKG) : Double.valueOf(weightInKG) / 0.45359237038;

                weightText.setText(String.format("%.1f %s", weight,
                        FenrovoQuery.PrefferedWeightUnit.Kilograms.name().equals(weightUnitPref) ? "kg" : "lbs"));

                setIconColors();
                break;
            case Crondroid.CHANGE_HEIGHT_REQ:
                heightInCM = intent.getStringExtra("heightInCM");
                heightUnitPref = intent.getStringExtra("heightUnit");
                FenrovoApplication.get().getCurrentUser().addPref("heightInCM", heightInCM);
                FenrovoApplication.get().getCurrentUser().addPref("heightUnit", heightUnitPref);

                // Centimetres are shown as received. Otherwise the value is rounded to whole
                // centimetres, so "172.9" is displayed as 173 cm in imperial form.
                heightText.setText(heightUnitPref.equals(FenrovoQuery.PrefferedHeightUnit.Centimeters.name()) ? heightInCM + " cm" :
                        Utils.getImperialHeightDisplay((int) Math.round(Double.parseDouble(heightInCM))));

                setIconColors();
                break;
        }
    }
}
