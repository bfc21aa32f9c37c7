/*
 * Lets the user either keep the BMR computed by FenrovoQuery.getBMRStJeor or enter a custom value.
 * A stored "bmr" preference means custom is active: the spinner opens on Custom with the field
 * editable; otherwise it opens on the equation with the field locked. Saving parses the field on
 * the UI thread, then, on a background thread, stores the number under "bmr" for Custom or writes
 * null for the equation. Back on the UI thread it reports RESULT_OK with the request code to the
 * parent fragment and dismisses. The progress dialog field is shared with the pause, detach and
 * destroy callbacks.
 */
package com.fenrovo.android.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.fenrovo.android.Crondroid;
import com.fenrovo.android.R;
import com.fenrovo.android.utils.FenrovoQuery;
import com.fenrovo.android.utils.Utils;

public class BMRDialogFragment extends DialogFragment {

    private int requestCode;
    private ProgressDialog dialog;

    /**
     * The request code is kept in the arguments and read back in onCreateDialog.
     */
    public static BMRDialogFragment newInstance(int requestCode){
        Bundle bundle = new Bundle();
        bundle.putInt("requestCode",requestCode);

        BMRDialogFragment bmrDialogFragment = new BMRDialogFragment();
        bmrDialogFragment.setArguments(bundle);

        return bmrDialogFragment;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void show(FragmentManager fragmentManager, String tag) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(this, tag);
        transaction.commitAllowingStateLoss();
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        requestCode= getArguments().getInt("requestCode");

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.dialog_change_bmr, container, false);

        // The stored BMR, or the equation value when none is stored, is truncated to an int for
        // display; for example, 1523.8 shows as 1523.
        int BMRID = (int)FenrovoQuery.getDoublePref("bmr", FenrovoQuery.getBMRStJeor());

        final EditText text = (EditText)v.findViewById(R.id.bmr_edt);
        final Spinner bmrDropDown = (Spinner) v.findViewById(R.id.bmr_dropdown);
        Utils.setSpinnerDropDownColor(getContext(),bmrDropDown);
        // Position 0 is the equation and position 1 is Custom; the listener and the save handler
        // both test these positions.
        String[] bmrLst = {"Mifflin St. Jeor Equation", "Custom"};

        final ArrayAdapter array = new ArrayAdapter(getContext(), android.R.layout.simple_spinner_dropdown_item, bmrLst);
        bmrDropDown.setAdapter(array);

        // Whether any "bmr" preference exists decides which mode the spinner opens in, regardless
        // of the number itself.
        if(FenrovoQuery.getPref("bmr", null) == null){
            bmrDropDown.setSelection(0);
            text.setEnabled(false);
        }else{
            bmrDropDown.setSelection(1);
            text.setEnabled(true);
        }

        text.setText("" + BMRID);

        // Picking the equation resets the text to the current equation value and locks the field.
        // Picking Custom only unlocks the field and keeps whatever number it already shows.
        bmrDropDown.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                if (position == 0) {
                    text.setText("" + (int) FenrovoQuery.getBMRStJeor());
                    text.setEnabled(false);
                } else {
                    text.setEnabled(true);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        final TextView changeBMR = (TextView)v.findViewById(R.id.change_bmr_button);
        changeBMR.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Not allow them to change again
                changeBMR.setEnabled(false);

                Crondroid.dismiss(dialog);

                dialog = ProgressDialog.show(getActivity(),"", "Saving..", true);

                try{
                    // The text is parsed as a double and then cast, so "1800.9" saves as 1800.
                    // Empty or non-numeric text throws NumberFormatException, which the outer
                    // catch handles before any thread starts.
                    int tempBMR;

                    if(bmrDropDown.getSelectedItemPosition() == 1){
                        tempBMR = (int) Double.parseDouble(text.getText().toString());
                    }else{
                        tempBMR = (int) FenrovoQuery.getBMRStJeor();
                    }

                    // tempBMR is assigned in two branches, so this final copy is what the inner
                    // Runnable can capture.
                    final int bmr = tempBMR;

                    new Thread(new Runnable(){
                        public void run() {
                            try{
                                // The spinner position is read again on the background thread to
                                // choose between storing the number and writing null.
                                if(bmrDropDown.getSelectedItemPosition() == 1){
                                    FenrovoQuery.setPref("bmr", bmr);
                                }else{
                                    // The equation choice writes null rather than the computed
                                    // value, so no fixed number is kept for that mode.
                                    FenrovoQuery.setPref("bmr", null);
                                }

                                getActivity().runOnUiThread( new Runnable() {
                                    public void run() {
                                        changeBMR.setEnabled(true);
                                        // As with the activity dialog, the result goes to
                                        // getParentFragment along with the activity's intent.
                                        getParentFragment().onActivityResult(requestCode, Activity.RESULT_OK, getActivity().getIntent());
                                        dismissAllowingStateLoss();
                                    }
                                });

                            }catch(Exception e){
                                e.printStackTrace();
                            }
                        }

                    }).start();
                }catch(Exception e){
                    e.printStackTrace();
                    // Invalid custom value: let the user correct it
                    Crondroid.dismiss(dialog);
                    changeBMR.setEnabled(true);
                }
            }
        });

        // Cancel closes the dialog without touching preferences or notifying the parent.
        v.findViewById(R.id.tv_bmr_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        return v;
    }

    @Override
    public void onPause(){
        super.onPause();
        Crondroid.dismiss(dialog);
    }

    @Override
    public void onDetach(){
        super.onDetach();
        Crondroid.dismiss(dialog);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Crondroid.dismiss(dialog);
    }
}
