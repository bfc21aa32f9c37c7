/*
 * Runs a three-step sign-up wizard inside one fragment container: a vitals screen, then a
 * weight-goal screen, then an email-and-password screen, each swapped in by a back-stack
 * transaction. The fragments call back into goToSetWeightGoal and
 * goToSetEmailAndPasswordTransaction. Those methods store each step's answers in the activity's
 * string fields before advancing, so the fields hold every earlier step's input.
 * allSetCreateAndLogin hands the collected fields and the final credentials to a background task
 * that creates the account, logs in and saves the session in shared preferences. The fields
 * survive recreation through onSaveInstanceState and init.
 */
package com.fenrovo.android.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.inputmethod.InputMethodManager;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.SignUpEvent;
import com.fenrovo.android.Crondroid;
import com.fenrovo.android.FenrovoApplication;
import com.fenrovo.android.R;
import com.fenrovo.android.fragments.SetEmailAndPasswordFragment;
import com.fenrovo.android.fragments.SetWeightGoalFragment;
import com.fenrovo.android.fragments.SignupVitalsEditorFragment;
import com.fenrovo.android.helpers.UIHelper;
import com.fenrovo.android.model.Day;
import com.fenrovo.android.utils.FenrovoQuery;
import com.fenrovo.android.utils.SharePref;
import com.fenrovo.android.utils.Utils;

import io.fabric.sdk.android.Fabric;

import java.util.List;

public class CreateAccountActivityV2 extends AppCompatActivity {

	/**
	 * Answers collected across the wizard steps. They are all strings so they fit both a Bundle
	 * and the task's varargs, and each stays null until its step has been passed.
	 */
	String gender, status, height, weight, birthday, weightUnit, heightUnit, weightGoal, password, confPassword, email;
	String TAG = "create";
    ProgressDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
        Crondroid.setScreenOrientation(this);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.create_account_layout);

		// On recreation the fragment manager restores the back stack by itself, so only the fields
		// are reloaded; calling vitalsTransaction here too would push a second vitals screen on
		// top.
		if (savedInstanceState != null) {
			init(savedInstanceState);
		} else {
			vitalsTransaction();
		}
	}

	/**
	 * Reads back each key written in onSaveInstanceState, so the key strings must match there; a
	 * missing key leaves its field null.
	 */
	private void init(Bundle savedInstanceState) {
		gender = savedInstanceState.getString("gender");
		status = savedInstanceState.getString("status");
		height = savedInstanceState.getString("height");
		weight = savedInstanceState.getString("weight");
		birthday = savedInstanceState.getString("birthday");
		weightUnit = savedInstanceState.getString("weightUnit");
		heightUnit = savedInstanceState.getString("heightUnit");
		weightGoal = savedInstanceState.getString("weightGoal");
		email = savedInstanceState.getString("email");
		password = savedInstanceState.getString("password");
		confPassword = savedInstanceState.getString("confPassword");
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		outState.putString("gender", gender);
		outState.putString("status", status);
		outState.putString("height", height);
		outState.putString("weight", weight);
		outState.putString("birthday", birthday);
		outState.putString("weightUnit", weightUnit);
		outState.putString("heightUnit", heightUnit);
		outState.putString("weightGoal", weightGoal);
		outState.putString("email", email);
		outState.putString("password", password);
		outState.putString("confPassword", confPassword);

	}

	/**
	 * getCurrentFocus returns null when no view has focus, and the resulting exception is caught
	 * here, so the keyboard is simply left as it is.
	 */
	private void hideKeyboard() {
		try {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Called from the weight-goal step with its chosen goal; the goal is stored before the
	 * credentials screen replaces that step.
	 */
	public void goToSetEmailAndPasswordTransaction(String weightGoal) {
		this.weightGoal = weightGoal;

		hideKeyboard();
		emailTransaction();
	}

	private void emailTransaction() {
		// create fragment
		SetEmailAndPasswordFragment fragment = new SetEmailAndPasswordFragment();
		// open transaction
		FragmentTransaction transaction = getSupportFragmentManager()
				.beginTransaction();
		// Every step is pushed, the first included, so the back-stack count equals the number of
		// screens shown; onBackPressed relies on this when it finishes at a count of 1.
		transaction.addToBackStack(TAG);
		// go to fragment
		transaction.replace(R.id.create_account_fragment_container, fragment);
		// close transaction
		transaction.commitAllowingStateLoss();

        // The commit runs at once, so the new fragment is attached before the caller returns.
        executeTransaction();
	}

    private void vitalsTransaction() {
        // create fragment
        SignupVitalsEditorFragment fragment = new SignupVitalsEditorFragment();
        // open transaction
        FragmentTransaction transaction = getSupportFragmentManager()
                .beginTransaction();
        transaction.addToBackStack(TAG);
        // go to fragment
        transaction.replace(R.id.create_account_fragment_container, fragment);
        // close transaction
        transaction.commitAllowingStateLoss();

        executeTransaction();
    }

    /**
     * executePendingTransactions on a destroyed activity's fragment manager throws, so the
     * synchronous run is skipped in that case.
     */
    private void executeTransaction() {
        if(!isDestroyed()) {
            getSupportFragmentManager().executePendingTransactions();
        }
    }

	/**
	 * Called from the vitals step with all of its values, which are stored before the weight-goal
	 * screen replaces it so that the final task can send them.
	 */
	public void goToSetWeightGoal(String gender, String status, String height,
			String weight, String birthday, String weightUnit,
			String heightUnit) {
		this.gender = gender;
		this.height = height;
		this.weight = weight;
		this.birthday = birthday;
		this.status = status;
		this.weightUnit = weightUnit;
		this.heightUnit = heightUnit;

		hideKeyboard();
		weightGoalTransaction();
	}

	private void weightGoalTransaction() {
		// create fragment
		SetWeightGoalFragment fragment = new SetWeightGoalFragment();
		// open transaction
		FragmentTransaction transaction = getSupportFragmentManager()
				.beginTransaction();
		transaction.addToBackStack(TAG);
		// go to fragment
		transaction.replace(R.id.create_account_fragment_container, fragment);
		// close transaction
		transaction.commitAllowingStateLoss();

        executeTransaction();
	}

	/**
	 * The varargs order is the index contract read by doInBackground: 0 email, 1 password, 2
	 * gender, 3 status, 4 birthday, 5 weight, 6 height, 7 weight goal, 8 weight unit, 9 height
	 * unit.
	 */
	public void allSetCreateAndLogin(String email, String password) {
        new CreateAccountTask(CreateAccountActivityV2.this).execute(email, password, gender, status, birthday, weight, height, weightGoal, weightUnit, heightUnit);
	}

	/**
	 * Inner non-static task: it writes the activity's dialog field and calls activity methods from
	 * its callbacks.
	 */
	class CreateAccountTask extends AsyncTask<String, Void, Boolean> {

		Context context;

		public CreateAccountTask(Context context) {
			this.context = context;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The progress dialog goes into the activity field so that onPostExecute and onDestroy
			// can dismiss it.
			dialog = ProgressDialog.show(context, "", "Creating Account...");
		}

		@Override
		protected Boolean doInBackground(String... params) {
			try {
				// Account creation and login run in order inside one try. An exception from either
				// is passed to Crondroid.handleError and the task returns false, so a created
				// account whose login fails still yields false.
				FenrovoQuery.createAccount(params[0], params[1], params[2],
						params[3], new Day(params[4]), params[5], params[6],
						params[7], params[8], params[9]);
				// login with new account
				FenrovoQuery.login(params[0], params[1]);
				// save credentials to shared preferences
				try {
					// The preference writes have their own try with an empty catch, so a failure
					// while saving the session never turns a completed sign-up into false.
					SharePref.putString(CreateAccountActivityV2.this, "username",
							params[0]);
					SharePref.putString(CreateAccountActivityV2.this, "pwd",
							LoginActivity.encrypt(params[1]));
					// the session, as LoginActivity.savePrefs keeps it (Splash and PollingService read it)
					SharePref.putInt(CreateAccountActivityV2.this, "uid", FenrovoApplication.get().getCurrentUser().getUserId());
					SharePref.putString(CreateAccountActivityV2.this, "authtoken", FenrovoApplication.get().getCurrentUser().getSessionKey());
				} catch (Exception e) {
				}
				return true;
			} catch (Exception e) {
				Crondroid.handleError(CreateAccountActivityV2.this, "", e);
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);

            // The dialog is dismissed on both outcomes. On failure nothing else is shown here, and
            // the user stays on the credentials step.
            Crondroid.dismiss(dialog);

			if (result) {
                // Both buttons run the same callback: a new progress dialog is stored in the
                // field, and then LoginActivity.showDiaryOrWizard chooses the next screen.
                UIHelper.showMessageDialogWithCallback(CreateAccountActivityV2.this, "YOU'RE ALL SET", "All your personalized nutrition targets have been configured. You can change any of these settings, and much more, on the Profile tab. You're ready to start tracking!", "OK", "", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        dialogInterface.dismiss();

                        dialog = Utils.safeStartProgressDialog(CreateAccountActivityV2.this);
                        LoginActivity.showDiaryOrWizard(CreateAccountActivityV2.this, dialog);

                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        dialogInterface.dismiss();

                        dialog = Utils.safeStartProgressDialog(CreateAccountActivityV2.this);
                        LoginActivity.showDiaryOrWizard(CreateAccountActivityV2.this, dialog);

                    }
                }, false);
			}
			// log signup, success or fail
			logSignup(result);
		}
	}

	@Override
	public void onBackPressed() {
		// With one entry left, the vitals screen is showing; popping it would leave an empty
		// container, so the activity finishes instead.
		if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
			// Each replace leaves one step attached to the container, and this code takes it as
			// the first entry of the list.
			Fragment fragment = getSupportFragmentManager().getFragments().get(0);
			if(fragment instanceof SetEmailAndPasswordFragment) {
				SetEmailAndPasswordFragment emailFragment = (SetEmailAndPasswordFragment) fragment;
				// The entries are copied into the fields before the pop, so they survive in the
				// saved instance state after the fragment is gone.
				email = emailFragment.getEmail();
				password = emailFragment.getPassword();
				confPassword = emailFragment.getConfirm();
			} else if(fragment instanceof SetWeightGoalFragment) {
				SetWeightGoalFragment weightGoalFragment = (SetWeightGoalFragment) fragment;
				weightGoal = weightGoalFragment.getWeightGoal();
			}
			getSupportFragmentManager().popBackStack();
		} else {
			finish();
		}
	}

	/**
	 * Records the sign-up outcome only when Fabric has been initialized; any error from the
	 * analytics call is logged and ignored so that it cannot break the flow.
	 */
	private void logSignup(boolean success) {
		try {
            if (Fabric.isInitialized()) {
                Answers.getInstance().logSignUp(
                        new SignUpEvent().putMethod("form").putSuccess(success));
            }
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    @Override
    protected void onDestroy() {
        // Dismisses whichever progress dialog the task or the result callback left open, so it
        // does not outlive the window.
        Crondroid.dismiss(dialog);
        super.onDestroy();
    }

	/**
	 * Results from the sex, weight and height pickers are forwarded to the attached vitals
	 * fragment; non-OK results and other request codes are ignored.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
				case Crondroid.CHANGE_SEX_REQ:
				case Crondroid.CHANGE_WEIGHT_REQ:
				case Crondroid.CHANGE_HEIGHT_REQ:
                    List<Fragment> list = getSupportFragmentManager().getFragments();
                    for(Fragment fragment : list) {
                        if(fragment instanceof SignupVitalsEditorFragment) {
                            SignupVitalsEditorFragment vitalsEditorFragment = (SignupVitalsEditorFragment) fragment;
                            vitalsEditorFragment.viewUpdate(requestCode, data);
                            break;
                        }
                    }
					break;
			}
		}
	}

    /**
     * A public entry point so that fragments can push a result through the same routing as
     * onActivityResult.
     */
    public void onResult(int requestCode, int resultCode, Intent data) {
        onActivityResult(requestCode, resultCode, data);
    }

}
