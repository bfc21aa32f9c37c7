/*
 * Lets the user set a new password, and in forced mode skips asking for the current one.
 * newInstance stores the force flag in the arguments. onCreateDialog reads that flag, and the
 * support DialogFragment runs it before onCreateView, which uses the flag to hide the
 * current-password field. The change button checks the fields in a fixed order, then runs the
 * server call on a worker thread behind a progress dialog, and reports the result on the UI
 * thread. The progress dialog field is shared by the click handler, the worker and onPause.
 */
package com.fenrovo.android.dialogs;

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
import android.widget.TextView;

import com.fenrovo.android.Crondroid;
import com.fenrovo.android.R;
import com.fenrovo.android.helpers.UIHelper;
import com.fenrovo.android.utils.FenrovoQuery;
import com.google.common.base.Strings;

public class ChangePasswordDialog extends DialogFragment {

    EditText edtCurrentPassword, edtNewPassword, edtRepeatPassword;
    TextView tvCancelButton, tvChangePasswordbutton;
    TextView pwdError;
    private int requestCode;
    private ProgressDialog dialog;
    private boolean forceSet = false;

    public static ChangePasswordDialog newInstance(boolean force) {
        Bundle args = new Bundle();
        args.putBoolean("force", force);
        ChangePasswordDialog fragment = new ChangePasswordDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Committing with state loss allowed lets the dialog be shown even after the host has saved
     * its state, where a plain commit would throw. The catch is that the transaction can be lost
     * if that state is later restored.
     */
    @Override
    public void show(FragmentManager manager, String tag) {
        FragmentTransaction ft = manager.beginTransaction();
        ft.add(this, tag);
        ft.commitAllowingStateLoss();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The flag defaults to false when the key is absent. It must be set here, before
        // onCreateView reads it to decide whether the current-password row is shown.
        forceSet = getArguments().getBoolean("force", false);

        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_change_password, container, false);

        tvChangePasswordbutton = (TextView) view.findViewById(R.id.tv_change_password_button);

        tvCancelButton = (TextView) view.findViewById(R.id.tv_cancel_button);

        edtCurrentPassword = (EditText) view.findViewById(R.id.edt_current_password);

        // In forced mode the current-password field is hidden, so it stays empty. The validation
        // below skips it for the same reason.
        if (forceSet) {
            view.findViewById(R.id.current_password_label).setVisibility(View.GONE);
            edtCurrentPassword.setVisibility(View.GONE);
        }
        edtNewPassword = (EditText) view.findViewById(R.id.edt_new_password);
        edtRepeatPassword = (EditText) view.findViewById(R.id.edt_confirm_password);
        pwdError = (TextView) view.findViewById(R.id.pwdError);

        tvChangePasswordbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onChangePassword(v);
            }
        });

        tvCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });


        return view;
    }


    void onChangePassword(final View btn) {
        {

            final String newPwd = edtNewPassword.getText().toString();
            final String oldPwd = edtCurrentPassword.getText().toString();
            String repeatPwd = edtRepeatPassword.getText().toString();

            // Checks run in order and only the first failure is shown. For example, new "abc" with
            // repeat "abd" passes all three emptiness checks and stops at "Passwords do not
            // match".
            if (Strings.isNullOrEmpty(oldPwd) && !forceSet) {
                setError("Please enter current password.");
                return;
            }
            if (Strings.isNullOrEmpty(newPwd)) {
                setError("Please enter new password.");
                return;
            }
            if (Strings.isNullOrEmpty(repeatPwd)) {
                setError("Please confirm new password.");
                return;
            }

            if (!newPwd.equals(repeatPwd)) {
                setError("Passwords do not match");
                return;
            }

            // The progress dialog is kept in a field so that both the worker and onPause can close
            // it.
            dialog = ProgressDialog.show(getActivity(), "", "Changing Password ...");

            // The server call runs off the UI thread. In forced mode oldPwd is the empty string
            // from the hidden field.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        final boolean result = FenrovoQuery.changePassword(newPwd, oldPwd);
                        // The outcome dialogs are built on the UI thread. The password dialog is
                        // closed after either outcome.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Crondroid.dismiss(dialog);
                                if (result) {
                                    UIHelper.showMessageDialogWithIcon(getActivity(), getString(R.string.app_name), "Password changed successfully.", R.mipmap.ic_launcher);
                                } else {
                                    UIHelper.showErrorDialog(getActivity(), getString(R.string.app_name), "Change Password failed.");
                                }

                                dismiss();
                            }
                        });
                    } catch (Exception e) {
                        // On an exception the progress dialog is closed and the error goes to
                        // Crondroid.handleError, but this dialog stays open so the user can try
                        // again.
                        Crondroid.dismiss(dialog);
                        Crondroid.handleError(getActivity(), "", e);
                    }
                }
            }).start();
        }
    }

    /**
     * Shows the inline error label with the given message. Nothing hides the label again; a later
     * error simply replaces its text.
     */
    private void setError(String error) {
        pwdError.setVisibility(View.VISIBLE);
        pwdError.setText(error);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Closes any progress dialog still showing when the fragment pauses, so it does not
        // outlive its window.
        Crondroid.dismiss(dialog);
    }
}
