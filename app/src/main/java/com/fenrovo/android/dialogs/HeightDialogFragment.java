/*
 * Lets the user enter a height either as feet and inches on two spinners or as centimetres in a
 * text field, starting from the stored height and the stored preferred unit. newInstance packs the
 * save mode and request code into arguments, and onCreateDialog copies them into the fields that
 * the save button reads. A radio group switches between the two input forms and converts the
 * current value across, so the visible form always holds the value that getHeight reads. In the
 * inline mode, saving writes the unit and height to preferences on a background thread behind a
 * progress dialog, then reports to the parent fragment. In the other mode, saving only returns the
 * choice in an Intent to the parent fragment's onActivityResult.
 */
package com.fenrovo.android.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.fenrovo.android.Crondroid;
import com.fenrovo.android.R;
import com.fenrovo.android.utils.FenrovoQuery;
import com.fenrovo.android.utils.Utils;

public class HeightDialogFragment extends DialogFragment
{

    /**
     * When true, the save button stores the height itself before reporting to the parent; when
     * false, it hands the unit and height back in an Intent. It is filled from the arguments in
     * onCreateDialog.
     */
    private boolean saveInline;
    /**
     * Passed back as the request code of the parent fragment's onActivityResult in both save
     * paths.
     */
    private int requestCode;

    public HeightDialogFragment()
    {
    }

    /**
     * The values go into a Bundle rather than straight into the fields, so a re-created fragment
     * still gets them from its arguments.
     */
    public static HeightDialogFragment newInstance(boolean saveInline, int requestCode)
    {
        Bundle args = new Bundle();
        args.putBoolean("saveInline", saveInline);
        args.putInt("requestCode", requestCode);
        HeightDialogFragment fragment = new HeightDialogFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    /**
     * Committing with state loss allowed means showing the dialog after the host has saved its
     * state does not throw. The cost is that the dialog may not be restored.
     */
    @Override
    public void show(FragmentManager manager, String tag)
    {
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.add(this, tag);
        transaction.commitAllowingStateLoss();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        // The no-title feature has to be requested before content is set on the window, which
        // happens later when the view from onCreateView is attached.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        saveInline = getArguments().getBoolean("saveInline");
        requestCode = getArguments().getInt("requestCode");
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.dialog_change_height, container, false);
        final Spinner inchDropdown = (Spinner) view.findViewById(R.id.inch_dropdown);
        Utils.setSpinnerDropDownColor(getContext(), inchDropdown);

        final Spinner feetDropdown = (Spinner) view.findViewById(R.id.feet_dropdown);
        Utils.setSpinnerDropDownColor(getContext(), feetDropdown);
        final EditText cmHeight = (EditText) view.findViewById(R.id.cm_edt);
        final LinearLayout lrtFeet = (LinearLayout) view.findViewById(R.id.lrtFeet);
        final LinearLayout lrtInches = (LinearLayout) view.findViewById(R.id.lrtInches);
        final LinearLayout lrtCenti = (LinearLayout) view.findViewById(R.id.lrtCenti);

        final RadioGroup units = (RadioGroup) view.findViewById(R.id.unitsGroup);

        // Stored centimetres times 0.393701 gives inches, which are split into whole feet and a
        // rounded inch remainder. For example, 178 cm is about 70.08 in, which gives feet = 5 and
        // inches = round(10.08) = 10.
        double height = FenrovoQuery.getHeightInCM() * 0.393701;
        int feet = (int) (height / 12);
        int inches = (int) Math.round(height % 12);
        // Rounding the remainder can reach 12 (11.6 rounds to 12), so it carries into the next
        // foot to keep the inch spinner index within 0..11.
        if (inches == 12)
        {
            inches = 0;
            feet++;
        }
        // The feet spinner only offers 1 to 8, so 9 ft and above is pinned to the largest choice,
        // 8 ft 11 in.
        if (feet >= 9)
        {
            feet = 8;
            inches = 11;
        }

        // For inches, spinner position equals the inch value, but a feet position is the value
        // minus one because the list starts at 1. Every read and write below keeps that offset.
        String[] feetOptions = new String[]{"1", "2", "3", "4", "5", "6", "7", "8"};
        feetDropdown.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_dropdown_item, feetOptions));
        String[] inchOptions = new String[]{"0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11",};
        inchDropdown.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_dropdown_item, inchOptions));

        inchDropdown.setSelection(inches);
        feetDropdown.setSelection(feet - 1);
        // The listener converts whatever the hidden form holds into the form being shown, so
        // switching units keeps the same height.
        units.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId)
            {
                if (checkedId == R.id.metric)
                {
                    lrtFeet.setVisibility(View.GONE);
                    lrtInches.setVisibility(View.GONE);
                    lrtCenti.setVisibility(View.VISIBLE);
                    // Total inches = inch position + (feet position + 1) × 12. For example, 5 ft
                    // 10 in is 70 in; times 2.54 that is about 177.8, which rounds to 178.
                    double inchHeight = inchDropdown.getSelectedItemPosition() + (feetDropdown.getSelectedItemPosition() + 1) * 12;
                    int cm = (int) Math.round(inchHeight * 2.53999996);
                    cmHeight.setText(cm + "");
                } else
                {
                    lrtFeet.setVisibility(View.VISIBLE);
                    lrtInches.setVisibility(View.VISIBLE);
                    lrtCenti.setVisibility(View.GONE);
                    // 30 is the fallback when the text does not parse. Parsed values are clamped
                    // to 30..272 cm before they are turned back into feet and inches.
                    double cm = 30;
                    try
                    {
                        cm = Double.parseDouble(cmHeight.getText().toString());
                        if (cm < 30)
                        {
                            cm = 30;
                        } else if (cm > 272)
                        {
                            cm = 272;

                        }


                    } catch (Exception e)
                    {
                    }

                    // This uses the same split and carry as the initial setup. 272 cm is about
                    // 107.09 in, which gives 8 ft 11 in, and 30 cm is 11.81 in, which rounds to 12
                    // and carries to 1 ft 0 in, so clamped values stay inside both spinners.
                    double inches = cm * 0.393701;
                    int feet = (int) (inches / 12);
                    int inch = (int) Math.round(inches % 12);
                    if (inch == 12)
                    {
                        inch = 0;
                        feet++;
                    }


                    inchDropdown.setSelection(inch);
                    feetDropdown.setSelection(feet - 1);


                }
            }
        });

        // Checking the metric button here fires the listener above for that stored unit code. The
        // listener hides the feet and inch rows and fills the centimetre field from the spinner
        // selection.
        if (FenrovoQuery.getPreferredHeightUnit() == 3)
        {
            ((RadioButton) units.findViewById(R.id.metric)).setChecked(true);
        }
        final TextView changeHeight = (TextView) view.findViewById(R.id.change_height_button);
        changeHeight.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Inline save: the button is disabled to block repeat taps, and the progress
                // dialog is kept in the field so the lifecycle methods below can close it.
                if (saveInline)
                {
                    changeHeight.setEnabled(false);
                    Crondroid.dismiss(dialog);
                    dialog = ProgressDialog.show(getActivity(), "", "Saving..", true);
                    // Preference writes and target suggestion run off the main thread. Only the
                    // parent callback and the dismissal are posted back to the UI thread.
                    new Thread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            try
                            {
                                if (units.getCheckedRadioButtonId() == R.id.metric)
                                {
                                    double cm = 30;
                                    try
                                    {
                                        cm = Double.parseDouble(cmHeight.getText().toString());
                                        if (cm < 30)
                                        {
                                            cm = 30;
                                        } else if (cm > 272)
                                        {
                                            cm = 272;

                                        }


                                    } catch (Exception e)
                                    {
                                    }
                                    FenrovoQuery.setPref("heightUnit", FenrovoQuery.PrefferedHeightUnit.Centimeters.name());
                                } else
                                {
                                    int inch = inchDropdown.getSelectedItemPosition();
                                    int feet = feetDropdown.getSelectedItemPosition() + 1;
                                    FenrovoQuery.setPref("heightUnit", FenrovoQuery.PrefferedHeightUnit.Inches.name());
                                }
                                // getHeight re-reads the widgets and applies the same clamp or
                                // conversion, so the stored centimetres match what the Intent path
                                // would return.
                                FenrovoQuery.setPref("heightInCM", getHeight(units, cmHeight, inchDropdown, feetDropdown));
                                FenrovoQuery.suggestTargets();

                                getActivity().runOnUiThread(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        changeHeight.setEnabled(true);
                                        // The parent gets the activity's own Intent, because the
                                        // values are already in preferences rather than in extras.
                                        getParentFragment().onActivityResult(requestCode, Activity.RESULT_OK, getActivity().getIntent());
                                        dismissAllowingStateLoss();
                                    }
                                });
                            } catch (Exception e)
                            {
                                e.printStackTrace();
                            }
                        }
                    }).start();
                } else
                {
                    // Intent path: nothing is stored here. The parent gets the unit name and the
                    // height in centimetres as a string extra.
                    dismiss();

                    Intent outIntent = new Intent();
                    outIntent.putExtra("heightUnit", units.getCheckedRadioButtonId() == R.id.metric ? FenrovoQuery.PrefferedHeightUnit.Centimeters.name() : FenrovoQuery.PrefferedHeightUnit.Inches.name());
                    outIntent.putExtra("heightInCM", String.valueOf(getHeight(units, cmHeight, inchDropdown, feetDropdown)));
                    getParentFragment().onActivityResult(requestCode, Activity.RESULT_OK, outIntent);

                }
            }
        });
        view.findViewById(R.id.tv_height_cancel).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dismiss();
            }
        });
        return view;
    }

    /**
     * Height in centimetres for the selected unit. In metric, the text is clamped to 30..272, and
     * text that is not a number gives 30. In imperial, total inches × 2.54 is rounded, as the unit
     * toggle does: 5 ft 10 in is 70 in, which is 177.8 and becomes 178.0.
     */
    public double getHeight(RadioGroup units, EditText cmHeight, Spinner inchDropdown, Spinner feetDropdown)
    {
        // The imperial result is always a whole number because of the int cast, while metric text
        // can still give a fraction, such as 175.5.
        double cm = 30;
        if (units.getCheckedRadioButtonId() == R.id.metric)
        {
            try
            {
                cm = Double.parseDouble(cmHeight.getText().toString());
                if (cm < 30)
                {
                    cm = 30;
                } else if (cm > 272)
                {
                    cm = 272;

                }


            } catch (Exception e)
            {
            }
        } else
        {
            int inch = inchDropdown.getSelectedItemPosition();
            int feet = feetDropdown.getSelectedItemPosition() + 1;
            int i = feet * 12 + inch;
            cm = (int) Math.round(((double) i) * 2.53999996);
        }
        return cm;
    }

    /**
     * Progress dialog for an inline save. It is a field so that onPause, onDetach and onDestroy
     * can each pass it to Crondroid.dismiss if the fragment goes away mid-save.
     */
    private ProgressDialog dialog;

    @Override
    public void onPause()
    {
        super.onPause();
        Crondroid.dismiss(dialog);
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        Crondroid.dismiss(dialog);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        Crondroid.dismiss(dialog);
    }
}
