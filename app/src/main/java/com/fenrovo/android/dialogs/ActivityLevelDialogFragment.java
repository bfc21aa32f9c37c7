/*
 * Lets the user pick an activity level from six radio buttons, one of which is a custom entry, and
 * saves the choice as preferences. When the view is inflated, the stored "calories.activity" value
 * is matched against activityValues to pre-check a button. The group's listener then keeps
 * selection in step with whichever button is checked. The save button writes
 * activityValues[selection] and the custom text on a background thread, then, back on the UI
 * thread, reports RESULT_OK with the stored request code to the parent fragment and dismisses. The
 * progress dialog field is shared by the save handler and the pause, detach and destroy callbacks.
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
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.fenrovo.android.Crondroid;
import com.fenrovo.android.R;
import com.fenrovo.android.utils.FenrovoQuery;

public class ActivityLevelDialogFragment extends DialogFragment {

    private int requestCode;
    private ProgressDialog dialog;
    private int selection;
    private RadioButton customRadioButton;
    private EditText customActivity;

    /**
     * Index i here belongs with index i of activityValues, so both arrays must stay in the same
     * order and the same length of six.
     */
    private int[] activityIds = new int[] {
            R.id.activityNoneRadio,
            R.id.activitySedentaryRadio,
            R.id.activityLightRadio,
            R.id.activityModerateRadio,
            R.id.activityVeryRadio,
            R.id.activityCustomRadio
    };

    /**
     * The last entry, -1, stands for the custom button and is what gets written under
     * "calories.activity" when custom is chosen; the typed number is stored separately under
     * "calories.activity.custom".
     */
    public final static double[] activityValues = new double[] {
            0.0,
            0.2,
            0.375,
            0.5,
            0.9,
            -1
    };

    /**
     * The request code travels in the arguments so it survives fragment recreation; onCreateDialog
     * reads it back into the field.
     */
    public static  ActivityLevelDialogFragment newInstance(int requestCode){
        Bundle bundle = new Bundle();
        bundle.putInt("requestCode",requestCode);

        ActivityLevelDialogFragment activityLevelDialogFragment = new ActivityLevelDialogFragment();
        activityLevelDialogFragment.setArguments(bundle);

        return activityLevelDialogFragment;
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
        // requestCode is only set once the dialog has been created, and the save handler's result
        // call depends on it.
        requestCode= getArguments().getInt("requestCode");

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_activity_level,container,false);

        // The defaults of 0.2 and 0 apply when nothing is stored; 0.2 matches the Sedentary entry,
        // so a first-time user opens on that button.
        double activityLevel = FenrovoQuery.getDoublePref("calories.activity", 0.2);
        double customActivityValue = FenrovoQuery.getDoublePref("calories.activity.custom", 0);

        customActivity=(EditText)view.findViewById(R.id.editCustomActivity);
        customActivity.setText(String.valueOf(customActivityValue));
        customRadioButton=(RadioButton)view.findViewById(R.id.activityCustomRadio);

        view.findViewById(R.id.tv_activity_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        final TextView changeActivity = (TextView)view.findViewById(R.id.change_activity_button);
        view.findViewById(R.id.change_activity_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Disabling the button keeps a second tap from starting another save thread while
                // this one runs.
                changeActivity.setEnabled(false);
                Crondroid.dismiss(dialog);
                dialog = ProgressDialog.show(getActivity(),"", "Saving..", true);

                new Thread(new Runnable(){
                    public void run() {

                        try{
                            // This runs off the UI thread and reads selection and the EditText
                            // from there; for example, with Light checked, selection is 2 and
                            // "0.375" is stored.
                            FenrovoQuery.setPref("calories.activity", String.valueOf(activityValues[selection]));
                            FenrovoQuery.setPref("calories.activity.custom", customActivity.getText().toString());

                            getActivity().runOnUiThread( new Runnable() {
                                public void run() {
                                    changeActivity.setEnabled(true);
                                    // The result goes to getParentFragment, so the dialog is
                                    // expected to be shown through a fragment's child fragment
                                    // manager; the activity's own intent is passed as the data.
                                    getParentFragment().onActivityResult(requestCode, Activity.RESULT_OK, getActivity().getIntent());
                                    dismissAllowingStateLoss();
                                }
                            });

                        }catch(Exception e){
                            e.printStackTrace();
                        }
                    }

                }).start();

            }
        });
        ((RadioGroup)view.findViewById(R.id.activityRadioGroup)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // The checked id is turned back into its RadioButton so checkChanged can compare
                // it with customRadioButton.
                checkChanged((RadioButton)radioGroup.findViewById(i));
            }
        });

        // The stored level is matched with exact ==, so only a value equal to one of the constants
        // selects its button. For example, 0.5 picks index 3 (Moderate), while 0.3 matches nothing
        // and falls back to index 0. The listener is attached before check() is called on purpose,
        // so that call fires it, which sets selection and the custom field's visibility.
        int radioSelect = 0;
        for(int x = 0;x<activityValues.length;x++){
            if(activityValues[x] == activityLevel){
                radioSelect = x;
                break;
            }
        }

        ((RadioGroup)view.findViewById(R.id.activityRadioGroup)).check(activityIds[radioSelect]);

        return view;
    }

    /**
     * Maps the checked button to its index in activityValues; an id not listed leaves selection as
     * it was. Custom takes length - 1, which is 5.
     */
    private void checkChanged(RadioButton radioButton) {

        switch (radioButton.getId()){
            case R.id.activityNoneRadio:
                selection=0;
                break;
            case R.id.activitySedentaryRadio:
                selection=1;
                break;
            case R.id.activityLightRadio:
                selection=2;
                break;
            case R.id.activityModerateRadio:
                selection=3;
                break;
            case R.id.activityVeryRadio:
                selection=4;
                break;
            case R.id.activityCustomRadio:
                selection=activityValues.length - 1;
                break;
        }

        // The custom number field is visible only while the custom button is checked.
        if(radioButton==customRadioButton){
            customActivity.setVisibility(View.VISIBLE);
        }else{
            customActivity.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPause(){
        // The same progress dialog is handed to Crondroid.dismiss in onPause, onDetach and
        // onDestroy, so it is not left on screen whichever way the fragment goes away.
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
