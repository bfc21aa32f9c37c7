/*
 * A dialog fragment for choosing gender and, for females, a status of Normal, Pregnant or
 * Lactating. newInstance stores inlineSave and requestCode, and onCreateDialog reads them back.
 * With inlineSave, the choice is saved locally and to the server on a worker thread, and the
 * parent fragment gets RESULT_OK with the activity's intent. Otherwise the choice goes straight to
 * the parent fragment as "gender" and "status" extras, without saving. Either way a parent
 * fragment is required. The progress dialog field is closed in onPause, onDetach and onDestroy.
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
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.fenrovo.android.Crondroid;
import com.fenrovo.android.FenrovoApplication;
import com.fenrovo.android.R;
import com.fenrovo.android.utils.FenrovoQuery;
import com.fenrovo.android.utils.Utils;

import org.json.JSONObject;

public class GenderDialogFragment extends DialogFragment {
    private boolean inlineSave;
    private ProgressDialog dialog;
    private int requestCode;


    public static GenderDialogFragment newInstance(boolean inlineSave, int requestCode) {
        Bundle args = new Bundle();
        args.putBoolean("inlineSave", inlineSave);
        args.putInt("requestCode", requestCode);
        GenderDialogFragment fragment = new GenderDialogFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses a frameless style with the app's dialog theme.
        setStyle(STYLE_NO_FRAME, R.style.normal_display_dialog);
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        FragmentTransaction ft = manager.beginTransaction();
        ft.add(this, tag);
        ft.commitAllowingStateLoss();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        inlineSave = getArguments().getBoolean("inlineSave");
        requestCode = getArguments().getInt("requestCode");

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_change_gender, container, false);
        final RadioButton maleRadio = (RadioButton) view.findViewById(R.id.maleRadio);
        final RadioButton femaleRadio = (RadioButton) view.findViewById(R.id.femaleRadio);
        final Spinner genderType = (Spinner) view.findViewById(R.id.gender_type_dropdown);
        Utils.setSpinnerDropDownColor(getContext(), genderType);
        // Spinner positions 0 to 2 must match these labels and the switch below. The saved status
        // is the label text itself.
        String[] items = {"Normal", "Pregnant", "Lactating"};
        genderType.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_dropdown_item, items));
        // A male user gets Normal with the spinner locked. A female user gets her saved status; a
        // missing or unknown value selects Normal.
        if (FenrovoQuery.isMale()) {
            maleRadio.setChecked(true);
            genderType.setSelection(0);
            genderType.setEnabled(false);
        } else {
            femaleRadio.setChecked(true);
            switch (FenrovoQuery.getPref("status", "Normal")){
                case "Pregnant":
                    genderType.setSelection(1);
                    break;
                case "Lactating":
                    genderType.setSelection(2);
                    break;
                default:
                    genderType.setSelection(0);
                    break;
            }
        }

        // Choosing female unlocks the spinner. Because the male branch has no braces, only the
        // reset to Normal depends on checked, and the spinner is disabled on every male click.
        View.OnClickListener radioClickListener = new View.OnClickListener() {
            public void onClick(View v) {
                boolean checked = ((RadioButton) v).isChecked();

                // Check which radio button was clicked
                switch (v.getId()) {
                    case R.id.femaleRadio:
                        if (checked)
                            genderType.setEnabled(true);
                        break;
                    case R.id.maleRadio:
                        if (checked)
                            genderType.setSelection(0);
                        genderType.setEnabled(false);
                        break;
                }
            }
        };

        maleRadio.setOnClickListener(radioClickListener);
        femaleRadio.setOnClickListener(radioClickListener);

        final TextView changeGender = (TextView) view.findViewById(R.id.change_gender_button);
        changeGender.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (inlineSave) {
                    // The button is disabled so a second tap cannot start a second save. Any
                    // earlier progress dialog is closed before a new one is opened.
                    changeGender.setEnabled(false);
                    Crondroid.dismiss(dialog);

                    dialog = ProgressDialog.show(getActivity(), "", "Saving..", true);
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // A male user always sends status Normal. For example, female with
                                // "Pregnant" selected sends gender "Female" and status "Pregnant".
                                JSONObject req = new JSONObject();
                                req.put("gender", maleRadio.isChecked() ? "Male" : "Female");
                                req.put("status", maleRadio.isChecked() ? "Normal" : genderType.getSelectedItem().toString());
                                // Local gender and status are updated before the api call, so they
                                // have already changed if that call throws.
                                FenrovoQuery.setGender(maleRadio.isChecked() ? "Male" : "Female");
                                FenrovoApplication.get().getCurrentUser().addPref("status", maleRadio.isChecked() ? "Normal" : genderType.getSelectedItem().toString());
                                FenrovoQuery.apiV2("edit_gender", req);
                                // Targets are re-suggested after the server records the new
                                // gender.
                                FenrovoQuery.suggestTargets();
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        changeGender.setEnabled(true);
                                        // The progress dialog is not closed here; the lifecycle
                                        // overrides close it once the fragment is dismissed.
                                        getParentFragment().onActivityResult(requestCode, Activity.RESULT_OK, getActivity().getIntent());
                                        dismissAllowingStateLoss();
                                    }
                                });
                            } catch (Exception e) {
                                e.printStackTrace();
                                // The failure is handled only if the fragment is still attached.
                                // It re-enables the button for a retry and shows no message.
                                Activity activity = getActivity();
                                if (activity != null) {
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Crondroid.dismiss(dialog);
                                            changeGender.setEnabled(true);
                                        }
                                    });
                                }
                            }
                        }
                    }).start();
                } else {
                    // Without inline saving, the parent fragment receives the values and is
                    // responsible for saving them.
                    dismiss();
                    Intent intent = new Intent();
                    intent.putExtra("gender", maleRadio.isChecked() ? "Male" : "Female");
                    intent.putExtra("status", maleRadio.isChecked() ? "Normal" : genderType.getSelectedItem().toString());
                    getParentFragment().onActivityResult(requestCode, Activity.RESULT_OK, intent);
                }
            }
        });

        view.findViewById(R.id.tv_gender_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Closing the progress dialog in onPause, onDetach and onDestroy makes sure it does not
        // outlive the fragment, whichever of these runs first.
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
