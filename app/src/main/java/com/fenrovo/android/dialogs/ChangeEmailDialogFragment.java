/*
 * Collects a new email twice and sends it to the server through FenrovoQuery.apiV2 using the
 * "change_email" call. One shared TextWatcher on both fields enables the orange change button only
 * while the trimmed entries match and the confirmation is longer than five characters. The request
 * runs on a background thread, and its outcome comes back through Utils.safeRunOnUIThread. That
 * callback closes the loading dialog and then either notifies the parent fragment and dismisses,
 * or shows the server's message in the error view.
 */
package com.fenrovo.android.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.fenrovo.android.Crondroid;
import com.fenrovo.android.R;
import com.fenrovo.android.utils.FenrovoQuery;
import com.fenrovo.android.utils.Utils;

import org.json.JSONObject;

public class ChangeEmailDialogFragment extends DialogFragment {

    /**
     * Copied from the arguments in onCreateDialog and passed back with RESULT_OK after a
     * successful change.
     */
    private int requestCode;

    public static ChangeEmailDialogFragment newInstance(int requestCode){

        Bundle bundle = new Bundle();
        bundle.putInt("requestCode", requestCode);

        ChangeEmailDialogFragment instance = new ChangeEmailDialogFragment();
        instance.setArguments(bundle);

        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void show(FragmentManager fragmentManager, String tag) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(this, tag);
        transaction.commitAllowingStateLoss();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog=super.onCreateDialog(savedInstanceState);
        requestCode=getArguments().getInt("requestCode");
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View newView = inflater.inflate(R.layout.dialog_change_email,container,false);

        final EditText newEmail = (EditText)newView.findViewById(R.id.txt_new_email);
        final EditText confirmEmail = (EditText)newView.findViewById(R.id.txt_confirm_email);
        final TextView emailError = (TextView)newView.findViewById(R.id.tv_email_error);
        final TextView changeEmail = (TextView)newView.findViewById(R.id.change_email_button);

        // The error view starts hidden and the button starts disabled; only the watcher enables
        // it.
        emailError.setVisibility(View.GONE);
        changeEmail.setEnabled(false);

        changeEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The activity is captured on the UI thread so the background thread and both
                // callbacks keep using the same reference.
                final Activity activity = getActivity();
                // The loading dialog is a local, not a field, so only the two UI callbacks below
                // dismiss it; both do.
                final ProgressDialog loadingDialog = ProgressDialog.show(activity,"", "Changing Email...", true);
                emailError.setVisibility(View.GONE);

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try{
                            FenrovoQuery.apiV2("change_email", new JSONObject().put("email", confirmEmail.getText().toString().trim()));

                            Utils.safeRunOnUIThread(activity, new Runnable() {
                                @Override
                                public void run() {
                                    Crondroid.dismiss(loadingDialog);
                                    // The parent fragment only gets a result after a successful
                                    // change, and only while this dialog is still attached. On
                                    // failure the dialog stays open and shows the error.
                                    if (isAdded()) {
                                        getParentFragment().onActivityResult(requestCode,Activity.RESULT_OK,activity.getIntent());
                                        dismiss();
                                    }
                                }
                            });

                        }catch(final Exception e){
                            Utils.safeRunOnUIThread(activity, new Runnable() {
                                @Override
                                public void run() {
                                    Crondroid.dismiss(loadingDialog);
                                    // The exception class prefix is stripped so the user sees only
                                    // the server's message; the dialog stays open for another try.
                                    emailError.setText(e.getMessage().replace("com.fenrovo.android.exceptions.QueryException: ", ""));
                                    emailError.setVisibility(View.VISIBLE);
                                }
                            });

                        }
                    }
                }).start();

            }
        });

        TextWatcher emailWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

                if(confirmEmail.getText().toString().trim().equals(newEmail.getText().toString().trim()) && confirmEmail.getText().toString().length() > 5){
                    changeEmail.setEnabled(true);
                    changeEmail.setBackgroundResource(R.drawable.ic_btn_orange_bg);
                }else{
                    changeEmail.setEnabled(false);
                    changeEmail.setBackgroundResource(R.drawable.ic_btn_gray_bg);
                }
            }
        };

        // The same watcher is on both fields, so editing either one re-evaluates the button.
        newEmail.addTextChangedListener(emailWatcher);
        confirmEmail.addTextChangedListener(emailWatcher);

        newView.findViewById(R.id.tv_email_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel dismisses without any request or result.
                dismiss();
            }
        });

        return newView;
    }
}
