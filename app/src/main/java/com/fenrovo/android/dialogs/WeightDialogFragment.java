/*
 * Asks for the user's weight with a kilograms or pounds choice, prefilled from the stored
 * preferred unit. It reports back through the parent fragment's onActivityResult with the request
 * code given to newInstance, so it has to be hosted as a child fragment. With saveInline true, it
 * saves the weight itself as a Biometric on a background thread and then requests new targets,
 * showing a progress dialog meanwhile. Otherwise it returns the weight in kilograms and the chosen
 * unit name in an Intent.
 */
package com.fenrovo.android.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.fenrovo.android.Crondroid;
import com.fenrovo.android.FenrovoApplication;
import com.fenrovo.android.R;
import com.fenrovo.android.helpers.UIHelper;
import com.fenrovo.android.model.Biometric;
import com.fenrovo.android.model.Day;
import com.fenrovo.android.model.DiaryGroup;
import com.fenrovo.android.utils.FenrovoQuery;
import com.fenrovo.android.utils.Utils;

public class WeightDialogFragment extends DialogFragment {

    private boolean saveInline;
    private int requestCode;
    private ProgressDialog dialog;

    /**
     * The arguments are kept in a Bundle so they survive recreation of the fragment.
     * onCreateDialog reads them back into the fields.
     */
    public static WeightDialogFragment newInstance(boolean saveInline, int requestCode) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("saveInline", saveInline);
        bundle.putInt("requestCode", requestCode);

        WeightDialogFragment f = new WeightDialogFragment();
        f.setArguments(bundle);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        FragmentTransaction ft = manager.beginTransaction();
        ft.add(this, tag);
        ft.commitAllowingStateLoss();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // This local is the fragment's own dialog, not the progress dialog field.
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        saveInline = getArguments().getBoolean("saveInline");
        requestCode = getArguments().getInt("requestCode");
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.dialog_change_weight, container, false);

        // Setup weight drop down
        final Spinner weightDropDown = view.findViewById(R.id.weight_type_dropdown);
        Utils.setSpinnerDropDownColor(getContext(), weightDropDown);
        // Order matters: position 0 means kilograms and position 1 means pounds. Both save paths
        // decide the unit from the selected position.
        String[] weightUnits = new String[] {"Kilograms","Pounds"};
        weightDropDown.setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_dropdown_item, weightUnits));

        final EditText weightEdt = view.findViewById(R.id.weight_edt);
        if (FenrovoQuery.getPreferredWeightUnit() == FenrovoQuery.PrefferedWeightUnit.Kilograms) {
            weightEdt.setText("" + FenrovoQuery.getWeightInKg());
            weightDropDown.setSelection(0);
        } else {
            weightEdt.setText("" + FenrovoQuery.getWeightInPounds());
            weightDropDown.setSelection(1);
        }

        final TextView weightButton = view.findViewById(R.id.change_weight_button);
        final Activity activity = getActivity();
        weightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only parseability is checked. For example, " 72.5 " is trimmed and accepted,
                // while an empty field or "abc" throws and shows the message.
                boolean valid = false;
                try {
                    Double.parseDouble(weightEdt.getText().toString().trim());
                    valid = true;
                } catch (Exception e) {
                    // Not a number; valid stays false
                }
                if (valid) {
                    if (saveInline) {
                        // Disabled so a second tap cannot start another save while the thread is
                        // running. It is re-enabled once the save finishes or fails.
                        weightButton.setEnabled(false);
                        // Any earlier progress dialog is closed before the field is replaced by a
                        // new one.
                        Crondroid.dismiss(dialog);
                        dialog = ProgressDialog.show(getActivity(), "", "Saving..", true);
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    Biometric w = new Biometric();
                                    // Position 0 (kilograms) maps to unit id 1, and any other
                                    // position maps to 2.
                                    if (weightDropDown.getSelectedItemPosition() == 0)
                                        w.setUnitId(1);
                                    else
                                        w.setUnitId(2);
                                    w.setAmount(Double.parseDouble(weightEdt.getText().toString().trim()));
                                    w.setDay(new Day(System.currentTimeMillis()));
                                    w.setUserId(FenrovoApplication.get().getCurrentUser().getUserId());
                                    w.setMetricId(1);
                                    // The order is set only when a diary with groups is loaded.
                                    // Otherwise the Biometric keeps whatever order it starts with.
                                    if (FenrovoApplication.getDiary() != null && FenrovoApplication.getDiary().getDiaryGroups() != null)
                                        w.setOrder(DiaryGroup.toOrder(FenrovoApplication.getDiary().getActiveGroupId(), 0));

                                    FenrovoQuery.addBiometric(w);
                                    FenrovoQuery.suggestTargets();
                                    // Uses the activity captured before the thread started,
                                    // because getActivity may return null once the fragment is
                                    // detached.
                                    Utils.safeRunOnUIThread(activity, new Runnable() {
                                        @Override
                                        public void run() {
                                            weightButton.setEnabled(true);
                                            // The parent is notified only while the activity is
                                            // valid, and receives the activity's own intent rather
                                            // than weight data. The progress dialog is not closed
                                            // here; the lifecycle overrides close it when the
                                            // fragment goes away.
                                            if (Utils.isValidActivity(getActivity()))
                                                getParentFragment().onActivityResult(requestCode, Activity.RESULT_OK, getActivity().getIntent());
                                            dismissAllowingStateLoss();
                                        }
                                    });
                                } catch (Exception e) {
                                    // On failure, the error is reported, the progress dialog is
                                    // closed and the button is re-enabled. The fragment stays open
                                    // for a retry.
                                    Crondroid.handleError(activity, "", e);
                                    Utils.safeRunOnUIThread(activity, new Runnable() {
                                        @Override
                                        public void run() {
                                            Crondroid.dismiss(dialog);
                                            weightButton.setEnabled(true);
                                        }
                                    });
                                }
                            }
                        }).start();
                    } else {
                        // Without an inline save, the fragment closes before handing the result to
                        // the parent.
                        dismiss();
                        Intent data = new Intent();

                        // In kilograms mode the trimmed text is passed through unchanged. In
                        // pounds mode it is parsed, converted with poundsToKg, and turned back
                        // into a string. The unit travels as the enum name, "Kilograms" or
                        // "Pounds".
                        data.putExtra("weightInKG", weightDropDown.getSelectedItemPosition() == 0 ? weightEdt.getText().toString().trim() : "" + FenrovoQuery.poundsToKg(Double.parseDouble(weightEdt.getText().toString().trim())));
                        data.putExtra("weightUnit", (weightDropDown.getSelectedItemPosition() == 0 ? FenrovoQuery.PrefferedWeightUnit.Kilograms : FenrovoQuery.PrefferedWeightUnit.Pounds).name());
                        getParentFragment().onActivityResult(requestCode, Activity.RESULT_OK, data);
                    }
                } else {
                    UIHelper.showMessageDialog(getContext(), "Enter a valid weight");
                }

            }
        });
        view.findViewById(R.id.tv_weight_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return view;
    }

    @Override
    public void onPause() {
        // Pause, detach and destroy each close the progress dialog so it does not outlive the
        // fragment.
        super.onPause();
        Crondroid.dismiss(dialog);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Crondroid.dismiss(dialog);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Crondroid.dismiss(dialog);
    }
}
